// stand-in for library ImagePicker (com.github.dhaval2404:imagepicker 1.7), not served
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.github.dhaval2404.imagepicker.listener.ResultListener;

import unnamed.SourcePickerClickListener;

/**
 * Asks the phone's camera or gallery for a picture. Camera and gallery are the phone's: the request goes out as
 * {@link #ACTION_PICK} for result {@link #REQUEST_CODE}, and the picked picture comes back as the result intent with the
 * file in {@link #EXTRA_FILE_PATH}, as the library's own picker activity returns it.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_FILE_PATH = "extra.file_path";
    /** the request to the phone's camera or gallery (the library's picker activity here) */
    public static final String ACTION_PICK = "com.github.dhaval2404.imagepicker.PICK";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private ImageProvider imageProvider = ImageProvider.BOTH;
        private float cropX, cropY;
        private boolean crop;
        private long maxSize;
        private int maxWidth, maxHeight;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder provider(ImageProvider provider) {
            imageProvider = provider;
            return this;
        }

        public Builder cameraOnly() {
            return provider(ImageProvider.CAMERA);
        }

        public Builder galleryOnly() {
            return provider(ImageProvider.GALLERY);
        }

        public Builder crop() {
            crop = true;
            return this;
        }

        public Builder crop(float x, float y) {
            cropX = x;
            cropY = y;
            return crop();
        }

        public Builder compress(int maxSize) {
            this.maxSize = maxSize * 1024L;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            if (imageProvider == ImageProvider.BOTH) {
                showChooser(provider -> {
                    imageProvider = provider;
                    start();
                });
                return;
            }
            Intent intent = new Intent(ACTION_PICK)
                    .putExtra("extra.image_provider", imageProvider.name())
                    .putExtra("extra.crop", crop).putExtra("extra.crop_x", cropX).putExtra("extra.crop_y", cropY)
                    .putExtra("extra.image_max_size", maxSize)
                    .putExtra("extra.max_width", maxWidth).putExtra("extra.max_height", maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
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
