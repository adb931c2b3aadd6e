// Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry).
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback extends Callback {
    void onSuccess(Bitmap cropped);
}
