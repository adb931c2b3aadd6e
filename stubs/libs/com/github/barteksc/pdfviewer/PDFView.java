// stand-in for library AndroidPdfViewer (com.github.barteksc:android-pdf-viewer 2.8), not served
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A plain PDF view: it reads the document and counts its pages; drawing them (pdfium) is not done here. */
public class PDFView extends RelativeLayout {
    private int pageCount;
    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    public byte[] getDocument() {
        return document;
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoad;

        Configurator(InputStream stream) { this.stream = stream; }

        public Configurator onLoad(OnLoadCompleteListener listener) { onLoad = listener; return this; }

        public Configurator enableSwipe(boolean enable) { return this; }

        public Configurator swipeHorizontal(boolean horizontal) { return this; }

        public Configurator enableDoubletap(boolean enable) { return this; }

        public Configurator enableAntialiasing(boolean enable) { return this; }

        public Configurator spacing(int spacing) { return this; }

        public void load() {
            try (InputStream in = stream) {
                byte[] bytes = in.readAllBytes();
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF")) throw new IllegalArgumentException("not a PDF document");
                int pages = 0;
                Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
                while (m.find()) pages++;
                document = bytes;
                pageCount = pages;
                if (onLoad != null) onLoad.loadComplete(pages);
            } catch (Exception e) {
                android.util.Log.e("PDFView", "load error", e);
            }
        }
    }
}
