// stand-in for library SimpleCropView (com.isseiaoki:simplecropview 1.1.8), not served
package com.isseiaoki.simplecropview.callback;

public interface CropCallback {
    void onSuccess(android.graphics.Bitmap cropped);

    void onError(Throwable e);
}
