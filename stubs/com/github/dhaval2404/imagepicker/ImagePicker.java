// Stand-in for com.github.dhaval2404:imagepicker (ImagePicker), which Maven Central does not serve:
// the calls the app makes. The builder starts ImagePickerActivity (camera or gallery, then the crop
// path, then the size limit); its result carries the saved file's path, or an error with result code
// RESULT_ERROR, read back through the Companion as in the library.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int RESULT_ERROR = 64;
    static final String EXTRA_FILE_PATH = "extra.file_path";
    static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_CROP_SQUARE = "extra.crop_square";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_MIME_TYPES = "extra.mime_types";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }

        public String getFilePath(Intent data) {
            return data == null ? null : data.getStringExtra(EXTRA_FILE_PATH);
        }

        public String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error != null ? error : "Unknown Error";
        }
    }

    public static final class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, ImagePickerActivity.class);
        }

        public Builder cropSquare() {
            intent.putExtra(EXTRA_CROP_SQUARE, true);
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
