// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker, not served by any registry).
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

/** Picks a picture from the gallery through ImagePickerActivity; the result carries the saved file's path. */
public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final String EXTRA_FILE_PATH = "extra.file_path";
    static final String EXTRA_MAX_SIZE = "extra.image_max_size", EXTRA_MAX_WIDTH = "extra.max_width", EXTRA_MAX_HEIGHT = "extra.max_height";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {
        final Activity activity;
        long maxSize;
        int maxWidth, maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder galleryOnly() {
            return this;
        }

        /** The real library opens a crop screen here; the stand-in has none (the app crops in its own dialog). */
        public Builder crop() {
            return this;
        }

        /** Largest file, in KB. */
        public Builder compress(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            start(REQUEST_CODE);
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_MAX_SIZE, maxSize).putExtra(EXTRA_MAX_WIDTH, maxWidth).putExtra(EXTRA_MAX_HEIGHT, maxHeight), requestCode);
        }
    }
}
