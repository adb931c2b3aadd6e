// stand-in for library SimpleCropView (com.isseiaoki:simplecropview 1.1.8), not served
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
