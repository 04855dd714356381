// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage): an object is the file
// <java.io.tmpdir>/firebase-storage-standin/<path>, and its download URL is that file's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Joined as given; Firebase trims and collapses extra slashes in child paths.
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    private File file() {
        return new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin"), path);
    }

    /** The real client returns an UploadTask; the app only chains on it, so a plain Task stands in. */
    public Task<Void> putBytes(byte[] bytes) {
        // Writes synchronously on the calling thread, whereas Firebase uploads in the background.
        File file = file();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file))
                : Tasks.forException(new Exception("Object does not exist at location: " + path));
    }
}
