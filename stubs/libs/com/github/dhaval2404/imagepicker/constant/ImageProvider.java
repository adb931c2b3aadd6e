// stand-in for library ImagePicker (com.github.dhaval2404:imagepicker 1.7), not served
package com.github.dhaval2404.imagepicker.constant;

public enum ImageProvider {
    GALLERY, CAMERA, BOTH
}
