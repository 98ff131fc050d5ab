// Replacement for the image cropper library (not served): builds the intent that opens a CropImageActivity on an image, and reads the cropped image's uri from its result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri mSource;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** An intent for the given CropImageActivity (or subclass) showing the source image. */
        public Intent getIntent(Context context, Class<?> cls) {
            return new Intent(context, cls).setData(mSource);
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;

        private ActivityResult(Uri uri) {
            mUri = uri;
        }

        /** The cropped image, a JPEG file in the app's cache. */
        public Uri getUri() {
            return mUri;
        }
    }
}
