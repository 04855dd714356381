// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): no server; objects are files
// on this machine under <java.io.tmpdir>/firebase-storage-standin.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
