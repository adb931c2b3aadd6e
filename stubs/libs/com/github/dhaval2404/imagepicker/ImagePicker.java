// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker, not served by any registry).
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.github.dhaval2404.imagepicker.listener.ResultListener;

/** Picks a picture from the camera or the gallery through ImagePickerActivity (asking which one first when the caller
 *  named neither); the result carries the saved file's path. */
public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final String EXTRA_FILE_PATH = "extra.file_path";
    static final String EXTRA_MAX_SIZE = "extra.image_max_size", EXTRA_MAX_WIDTH = "extra.max_width", EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_IMAGE_PROVIDER = "extra.image_provider", EXTRA_CROP = "extra.crop", EXTRA_CROP_X = "extra.crop_x",
            EXTRA_CROP_Y = "extra.crop_y";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {
        final Activity activity;
        ImageProvider imageProvider = ImageProvider.BOTH;
        boolean crop;
        float cropX, cropY;
        long maxSize;
        int maxWidth, maxHeight;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder provider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder cameraOnly() {
            return provider(ImageProvider.CAMERA);
        }

        public Builder galleryOnly() {
            return provider(ImageProvider.GALLERY);
        }

        /** The real library opens its crop screen here; the stand-in crops only to a ratio given with crop(x, y). */
        public Builder crop() {
            crop = true;
            return this;
        }

        /** Crops the picture to the ratio x:y (around its centre). */
        public Builder crop(float x, float y) {
            cropX = x;
            cropY = y;
            return crop();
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

        public void start(final int requestCode) {
            if (imageProvider == ImageProvider.BOTH) {
                showChooser(new ResultListener<ImageProvider>() {
                    @Override
                    public void onResult(ImageProvider provider) {
                        imageProvider = provider;
                        start(requestCode);
                    }
                });
                return;
            }
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_IMAGE_PROVIDER, imageProvider.name())
                    .putExtra(EXTRA_CROP, crop).putExtra(EXTRA_CROP_X, cropX).putExtra(EXTRA_CROP_Y, cropY)
                    .putExtra(EXTRA_MAX_SIZE, maxSize).putExtra(EXTRA_MAX_WIDTH, maxWidth).putExtra(EXTRA_MAX_HEIGHT, maxHeight), requestCode);
        }

        // The camera / gallery chooser.
        private void showChooser(ResultListener<ImageProvider> listener) {
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView camera = new TextView(activity), gallery = new TextView(activity);
            camera.setText("Camera");
            gallery.setText("Gallery");
            view.addView(camera);
            view.addView(gallery);
            AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
            camera.setOnClickListener(new SourcePickerClickListener(0, listener, dialog));
            gallery.setOnClickListener(new SourcePickerClickListener(1, listener, dialog));
            dialog.show();
        }
    }
}
