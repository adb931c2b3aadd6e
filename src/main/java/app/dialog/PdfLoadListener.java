package app.dialog;

public class PdfLoadListener implements h.e.b.a.i.c {

    public final PdfDialog.PdfLoadTask task;

    public PdfLoadListener(PdfDialog.PdfLoadTask task) {

        this.task = task;
    }
}
