/*
 * Handles a tap on one of two image-source choices. It passes the chosen ImageProvider to the
 * ResultListener held in picker, then closes the AlertDialog held in dialog.
 */
package com.github.dhaval2404.imagepicker;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.github.dhaval2404.imagepicker.listener.ResultListener;

public final class SourcePickerClickListener implements View.OnClickListener {

    // 0 picks the camera, 1 the gallery
    public final int kind;

    /**
     * Both fields are cast on every click, so picker must be a ResultListener and dialog must be
     * an AlertDialog.
     */
    public final Object picker;
    public final Object dialog;

    public SourcePickerClickListener(int kind, Object picker, Object dialog) {
        this.kind = kind;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((ResultListener<ImageProvider>) this.picker).onResult(ImageProvider.CAMERA);
                ((AlertDialog) this.dialog).dismiss();
                break;
            case 1:
                ((ResultListener<ImageProvider>) this.picker).onResult(ImageProvider.GALLERY);
                ((AlertDialog) this.dialog).dismiss();
                break;
            default:
                // A kind other than 0 or 1 raises a NullPointerException.
                throw null;
        }
    }
}
