// stand-in for library AndroidPdfViewer (com.github.barteksc:android-pdf-viewer 2.8), not served
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
