/*
 * Receives the result of the crop that CropClickListener starts. On success it saves the bitmap to
 * a timestamped file in the activity's cache directory and records that path on the dialog. On
 * failure it logs the error and hides the progress dialog.
 */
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
        // save the crop beside the app's cache; the dialog closes when it is saved
        ImagePreviewDialog dialog = listener.dialog;
        // The file name combines a millisecond timestamp with the extension that getMimeType gives
        // for the dialog's compress format.
        File file = new File(dialog.activity.getCacheDir(), "crop_" + System.currentTimeMillis() + "." + dialog.getMimeType(dialog.compressFormat));
        dialog.outputPath = file.getAbsolutePath();
        // outputPath is set before saving starts. The save reports to dialog.errorCallback.
        dialog.cropView.save(cropped).compressFormat(dialog.compressFormat).execute(Uri.fromFile(file), dialog.errorCallback);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (listener.dialog.progressDialog != null)
            listener.dialog.progressDialog.dismiss();
    }

}
