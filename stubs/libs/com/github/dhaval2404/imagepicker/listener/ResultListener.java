// stand-in for library ImagePicker (com.github.dhaval2404:imagepicker 1.7), not served
package com.github.dhaval2404.imagepicker.listener;

public interface ResultListener<T> {
    void onResult(T t);
}
