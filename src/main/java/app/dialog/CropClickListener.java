/*
 * Handles clicks from the image preview dialog's buttons by view id. Done starts an asynchronous
 * crop of the dialog's image, close dismisses the dialog, and the two rotate buttons turn the crop
 * view 90 degrees one way or the other.
 */
package app.dialog;

import android.net.Uri;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;

import tr.brirovex.istanbul.farmasi.R;

public class CropClickListener implements View.OnClickListener {
    public final ImagePreviewDialog dialog;
    public CropClickListener(ImagePreviewDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonDone:
                // Shown before the crop starts. CropErrorLogger.onError dismisses it if the crop
                // fails.
                dialog.progressDialog.show();

                CropImageView crop = dialog.cropView;
                Uri imageUri = dialog.imageUri;

                // The crop runs asynchronously and reports to CropErrorLogger, which gets this
                // listener so it can reach the dialog.
                crop.crop(imageUri).execute(new CropErrorLogger(this));
                break;
            case R.id.buttonClose:
                dialog.dismiss();
                break;
            case R.id.buttonRotateLeft:
                dialog.cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                dialog.cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }
}
