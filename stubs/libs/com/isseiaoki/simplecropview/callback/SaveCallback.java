// stand-in for library SimpleCropView (com.isseiaoki:simplecropview 1.1.8), not served
package com.isseiaoki.simplecropview.callback;

public interface SaveCallback {
    void onSuccess(android.net.Uri uri);

    void onError(Throwable e);
}
