/*
 * Shows a full-screen dialog that loads an image from a URI into a square crop view. All four
 * buttons share one click listener, which is built from this dialog. If loading fails, the error
 * appears as a toast and the dialog closes. When a save succeeds, the resulting URI goes into
 * resultUri and both the progress dialog and this dialog close. When a save fails, only the
 * progress dialog closes and the error is shown as a toast.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;

import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.R;

public class ImagePreviewDialog extends Dialog {

    public Activity activity;
    public LoadingDialog progressDialog;
    public Uri imageUri = null;
    public Uri sourceUri = null;
    // the saved crop (null until Done saved it); its file path is outputPath
    public Uri resultUri = null;

    /**
     * Success needs no action. Only a load error closes the dialog, so a failed load never leaves
     * an empty cropper on screen.
     */
    public final LoadCallback cropCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override public void onError(Throwable e) {
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();

            dismiss();
        }
    };
    /**
     * Receives this dialog as its argument, and one instance serves Done, Close and both rotate
     * buttons.
     */
    public final View.OnClickListener clickListener = new CropClickListener(this);


    /**
     * Used as the save callback. Success records the URI and closes both dialogs, while an error
     * hides only the progress dialog and keeps the crop dialog open.
     */
    public final SaveCallback errorCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri uri) {
            // Set before dismiss() so anything run on dismissal already sees the saved URI.
            resultUri = uri;
            if (progressDialog != null)
                progressDialog.dismiss();
            dismiss();
        }

        @Override
        public void onError(Throwable e) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    public final CropImageView cropView;

    public String outputPath = "";
    /**
     * This is not applied to cropView here; the constructor sets JPEG on the view directly.
     */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public ImagePreviewDialog(Activity activity, Uri imageUri) {

        // This theme gives a full-screen window with no title, whose background is then made
        // transparent.
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        this.imageUri = imageUri;
        this.activity = activity;
        this.progressDialog = new LoadingDialog(activity, true);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(R.layout.a_dialog_crop_image);

        this.cropView = (CropImageView) this.findViewById(R.id.cropImageView);
        this.cropView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        this.cropView.setCompressQuality(90);
        // Together with SQUARE crop mode, a saved image is at most 144 by 144 pixels, written as
        // JPEG at quality 90.
        this.cropView.setOutputMaxSize(144, 144);
        this.cropView.setInitialFrameScale(0.9f);
        this.cropView.setFrameColor(activity.getResources().getColor(R.color.a_main11));
        this.cropView.setHandleColor(activity.getResources().getColor(R.color.a_main11));
        this.cropView.setGuideColor(activity.getResources().getColor(R.color.a_main11));
        this.cropView.setCropMode(CropImageView.CropMode.SQUARE);

        this.findViewById(R.id.buttonDone).setOnClickListener(this.clickListener);
        this.findViewById(R.id.buttonClose).setOnClickListener(this.clickListener);
        this.findViewById(R.id.buttonRotateLeft).setOnClickListener(this.clickListener);
        this.findViewById(R.id.buttonRotateRight).setOnClickListener(this.clickListener);


        // Loading starts in the constructor, before show(), and its result arrives through
        // cropCallback.
        this.cropView.load(imageUri).initialFrameScale(0.0f).execute(cropCallback);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * JPEG maps to "jpeg", while PNG and any other format fall through to "png". The input is
     * logged only when the library's Logger is enabled.
     */
    public String getMimeType(Bitmap.CompressFormat compressFormat) {
        String message = "getMimeType CompressFormat = " + compressFormat;
        if (Logger.enabled) Log.i("SimpleCropView", message);
        switch (compressFormat) {
            case JPEG:
                return "jpeg";
            case PNG:
            default:
                return "png";
        }
    }


}
