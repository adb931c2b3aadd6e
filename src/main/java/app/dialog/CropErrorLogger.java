package app.dialog;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import com.isseiaoki.simplecropview.callback.CropCallback;

public class CropErrorLogger implements CropCallback {

    public final CropClickListener listener;
    public CropErrorLogger(CropClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Bitmap cropped) {
        // the crop is saved to a file of the app's own; the save callback closes the dialog
        ImagePreviewDialog dialog = listener.dialog;
        File file = new File(dialog.activity.getCacheDir(), "crop_" + System.currentTimeMillis() + "." + dialog.getMimeType(dialog.compressFormat));
        dialog.outputPath = file.getPath();
        dialog.cropView.save(cropped).compressFormat(dialog.compressFormat).execute(Uri.fromFile(file), dialog.errorCallback);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

}
