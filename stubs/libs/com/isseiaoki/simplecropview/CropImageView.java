// stand-in for library SimpleCropView (com.isseiaoki:simplecropview 1.1.8), not served
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

/** Shows a picture with a centred crop frame (square, or the whole picture) and crops, rotates, scales and saves it. */
public class CropImageView extends AppCompatImageView {

    public enum CropMode { FIT_IMAGE, SQUARE, FREE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270), ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);
        private final int value;

        RotateDegrees(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100, outputMaxWidth, outputMaxHeight, angle;
    private float initialFrameScale = 1f;
    private CropMode cropMode = CropMode.SQUARE;
    private Bitmap source;

    public CropImageView(Context context) { this(context, null); }

    public CropImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCompressFormat(Bitmap.CompressFormat format) { compressFormat = format; }

    public void setCompressQuality(int quality) { compressQuality = quality; }

    public void setOutputMaxSize(int width, int height) { outputMaxWidth = width; outputMaxHeight = height; }

    public void setInitialFrameScale(float scale) { initialFrameScale = scale > 0.01f && scale <= 1f ? scale : 1f; }

    public void setFrameColor(int color) { }

    public void setHandleColor(int color) { }

    public void setGuideColor(int color) { }

    public void setCropMode(CropMode mode) { cropMode = mode; }

    public void rotateImage(RotateDegrees degrees) {
        angle = (angle + degrees.getValue() + 360) % 360;
        setRotation(angle);
    }

    public LoadRequest load(Uri uri) { return new LoadRequest(uri); }

    public CropRequest crop(Uri uri) { return new CropRequest(uri); }

    public SaveRequest save(Bitmap bitmap) { return new SaveRequest(bitmap); }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath()) : getContext().getContentResolver().openInputStream(uri)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) throw new IllegalArgumentException("not a picture: " + uri);
            return b;
        }
    }

    // The frame: centred, a square of the shorter side (or the whole picture), times the initial frame scale.
    private Bitmap cropped(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int fw = cropMode == CropMode.SQUARE ? Math.min(w, h) : w, fh = cropMode == CropMode.SQUARE ? Math.min(w, h) : h;
        fw = Math.max(1, Math.round(fw * initialFrameScale));
        fh = Math.max(1, Math.round(fh * initialFrameScale));
        Matrix m = new Matrix();
        m.postRotate(angle);
        float scale = 1f;
        if (outputMaxWidth > 0 && outputMaxHeight > 0) scale = Math.min(1f, Math.min((float) outputMaxWidth / fw, (float) outputMaxHeight / fh));
        m.postScale(scale, scale);
        return Bitmap.createBitmap(b, (w - fw) / 2, (h - fh) / 2, fw, fh, m, true);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) { this.uri = uri; }

        public LoadRequest initialFrameScale(float scale) { setInitialFrameScale(scale); return this; }

        public void execute(LoadCallback callback) {
            try {
                source = decode(uri);
                setImageBitmap(source);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) { this.uri = uri; }

        public void execute(CropCallback callback) {
            try {
                callback.onSuccess(cropped(source != null ? source : decode(uri)));
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public class SaveRequest {
        private final Bitmap bitmap;

        SaveRequest(Bitmap bitmap) { this.bitmap = bitmap; }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) { compressFormat = format; return this; }

        public SaveRequest compressQuality(int quality) { compressQuality = quality; return this; }

        public void execute(Uri saveUri, SaveCallback callback) {
            try (OutputStream out = "file".equals(saveUri.getScheme()) ? new java.io.FileOutputStream(saveUri.getPath()) : getContext().getContentResolver().openOutputStream(saveUri)) {
                bitmap.compress(compressFormat, compressQuality, out);
                callback.onSuccess(saveUri);
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }
}
