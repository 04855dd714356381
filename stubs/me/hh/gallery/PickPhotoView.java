// Stand-in for the gallery library's PickPhotoView: hands picking to the system image picker.
package me.hh.gallery;

import android.app.Activity;
import android.content.Intent;

public class PickPhotoView {
    public static final int PICK_PHOTO_REQUEST = 10607;

    public static class Builder {
        private final Activity activity;
        private int pickPhotoSize = 1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPickPhotoSize(int size) {
            pickPhotoSize = size;
            return this;
        }

        /**
         * Ignores its argument, as do the three setters below; the library applies these options
         * to its own picker, while start() only opens the system one.
         */
        public Builder setShowCamera(boolean showCamera) { return this; }

        public Builder setSpanCount(int spanCount) { return this; }

        public Builder setLightStatusBar(boolean light) { return this; }

        public Builder setShowGif(boolean showGif) { return this; }

        public void start() {
            Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
            if (pickPhotoSize > 1) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(pick, PICK_PHOTO_REQUEST);
        }
    }
}
