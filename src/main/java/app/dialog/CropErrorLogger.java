package app.dialog;

import android.graphics.Bitmap;

import com.isseiaoki.simplecropview.callback.CropCallback;

public class CropErrorLogger implements CropCallback {

    public final CropClickListener listener;
    public CropErrorLogger(CropClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Bitmap cropped) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

}
