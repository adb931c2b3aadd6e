/*
 * Once the PDF viewer reports loading complete, dismisses the pdfHelper held by the dialog of the
 * given PdfDialog.PdfLoadTask.
 */
package app.dialog;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

public class PdfLoadListener implements OnLoadCompleteListener {

    public final PdfDialog.PdfLoadTask task;

    public PdfLoadListener(PdfDialog.PdfLoadTask task) {

        this.task = task;
    }

    @Override
    public void loadComplete(int nbPages) {
        task.dialog.pdfHelper.dismiss();
    }
}
