// Stand-in for ImagePicker (com.github.dhaval2404:imagepicker, not served by any registry).
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Asks the camera (which writes the picture to the file it is given) or the gallery for a picture, crops it to the
 *  asked ratio, scales it into the max size, compresses it under the max file size into the app's files, and answers
 *  with the file (data Uri and extra.file_path). */
public class ImagePickerActivity extends Activity {
    static final int GALLERY = 4281, CAMERA = 4282;
    File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraFile = new File(getCacheDir(), "camera.jpg");
        if (savedInstanceState == null) {
            if ("CAMERA".equals(getIntent().getStringExtra(ImagePicker.EXTRA_IMAGE_PROVIDER))) {
                cameraFile.delete();
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), CAMERA);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), GALLERY);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GALLERY && requestCode != CAMERA) return;
        if (requestCode == CAMERA && resultCode == RESULT_OK && cameraFile.length() > 0) data = new Intent().setData(Uri.fromFile(cameraFile));
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try (InputStream in = "file".equals(data.getData().getScheme()) ? new FileInputStream(data.getData().getPath()) : getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            float cropX = getIntent().getFloatExtra(ImagePicker.EXTRA_CROP_X, 0), cropY = getIntent().getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0);
            if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CROP, false) && cropX > 0 && cropY > 0) {
                int w = Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * cropX / cropY)), h = Math.round(w * cropY / cropX);
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            }
            int maxW = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0), maxH = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
            if (maxW > 0 && maxH > 0 && (bitmap.getWidth() > maxW || bitmap.getHeight() > maxH)) {
                float s = Math.min(maxW / (float) bitmap.getWidth(), maxH / (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * s)), Math.max(1, Math.round(bitmap.getHeight() * s)), true);
            }
            long maxBytes = getIntent().getLongExtra(ImagePicker.EXTRA_MAX_SIZE, 0) * 1024;
            ByteArrayOutputStream bytes;
            int quality = 100;
            do {
                bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                quality -= 10;
            } while (maxBytes > 0 && bytes.size() > maxBytes && quality > 10);
            File dir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "Camera");
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bytes.writeTo(out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)).putExtra(ImagePicker.EXTRA_FILE_PATH, file.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
