// Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Shows a picture and crops it: a centred frame (square in SQUARE mode) of the initial frame scale, after the rotations;
 *  the result is scaled down to the output max size and saved in the compress format. Work runs on the caller's thread. */
public class CropImageView extends ImageView {

    public enum CropMode { SQUARE, FREE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270), ROTATE_M90D(-90), ROTATE_M180D(-180), ROTATE_M270D(-270);

        final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Bitmap source;
    private int degrees;
    private float frameScale = 1f;
    private CropMode cropMode = CropMode.SQUARE;
    private int outputMaxWidth, outputMaxHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    /** 0.01..1 of the picture; other values mean 1. */
    public void setInitialFrameScale(float scale) {
        frameScale = scale < 0.01f || scale > 1f ? 1f : scale;
    }

    public void setFrameColor(int color) {
    }

    public void setHandleColor(int color) {
    }

    public void setGuideColor(int color) {
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void rotateImage(RotateDegrees rotate) {
        degrees = (degrees + rotate.value + 360) % 360;
        setRotation(degrees);
    }

    InputStream open(Uri uri) throws java.io.IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContext().getContentResolver().openInputStream(uri);
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    public class LoadRequest {
        final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest initialFrameScale(float scale) {
            setInitialFrameScale(scale);
            return this;
        }

        public void execute(LoadCallback callback) {
            try (InputStream in = open(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IllegalArgumentException("not a picture: " + uri);
                source = bitmap;
                degrees = 0;
                setRotation(0);
                setImageBitmap(bitmap);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        CropRequest(Uri uri) {
        }

        public void execute(CropCallback callback) {
            if (source == null) {
                callback.onError(new IllegalStateException("no picture loaded"));
                return;
            }
            Matrix m = new Matrix();
            m.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
            int w = Math.max(1, Math.round(rotated.getWidth() * frameScale)), h = Math.max(1, Math.round(rotated.getHeight() * frameScale));
            if (cropMode == CropMode.SQUARE) w = h = Math.min(w, h);
            Bitmap cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - w) / 2, (rotated.getHeight() - h) / 2, w, h);
            if (outputMaxWidth > 0 && outputMaxHeight > 0 && (w > outputMaxWidth || h > outputMaxHeight)) {
                float s = Math.min(outputMaxWidth / (float) w, outputMaxHeight / (float) h);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
            }
            callback.onSuccess(cropped);
        }
    }

    public class SaveRequest {
        final Bitmap bitmap;

        SaveRequest(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            setCompressFormat(format);
            return this;
        }

        public void execute(Uri saveUri, SaveCallback callback) {
            try (OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath()) : getContext().getContentResolver().openOutputStream(saveUri)) {
                bitmap.compress(compressFormat, compressQuality, out);
                callback.onSuccess(saveUri);
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }
}
