// Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {
    void onSuccess();
}
