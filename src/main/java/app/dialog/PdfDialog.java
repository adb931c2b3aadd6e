/*
 * Shows a full-screen dialog that downloads a PDF from a URL in the background and displays it in
 * a PDFView. The constructor builds a top bar with a close button and, optionally, a share button.
 * It then shows the dialog and a loading indicator and starts PdfLoadTask with the path. The task
 * opens an HTTP connection on a worker thread and returns a buffered stream only for a 200
 * response. Back on the UI thread, it either hides the indicator and reports an error, or hands
 * the stream to the PDF view.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.network.LoadingDialog;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class PdfDialog extends Dialog  {
    public final LoadingDialog pdfHelper;
    public    Context      context;
    public   LinearLayout leftLayout, rightLayout;
    public   ImageView    leftIconView, rightIconView;
    public   TextView     titleView;
    public PDFView pdfView;


    public PdfDialog(Context context, String title, String path, boolean showRight) {
        // The black no-title theme makes the dialog fill the screen without a title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar);

        this.context = context;

        pdfHelper=new LoadingDialog(context,true);
        setContentView(R.layout.a_my_pdf_dialog);

        // The stub is inflated before any lookups below, so the top bar views it provides are in
        // the hierarchy when findViewById runs.
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();


        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setTextColor(this.context.getResources().getColor(R.color.a_white11));


        leftIconView = (ImageView) findViewById(R.id.img_left);
        leftIconView.setImageResource(R.drawable.b_ic_close_black);
        ((TextView) findViewById(R.id.tv_left_label)).setText(R.string.s_close);

        leftLayout = (LinearLayout) findViewById(R.id.top_left);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // When showRight is false the right area's click listener is cleared, so tapping it does
        // nothing; its icon and label keep whatever the layout defines.
        if (showRight){
            rightIconView = (ImageView) findViewById(R.id.img_right);
            rightIconView.setImageResource(R.drawable.b_ic_send_mail_white);
            ((TextView) findViewById(R.id.tv_right_label)).setText(R.string.s_share);
            rightLayout  = (LinearLayout) findViewById(R.id.top_right);
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else{
            rightLayout  = (LinearLayout) findViewById(R.id.top_right);
            rightLayout.setOnClickListener(null);
        }







         pdfView = (PDFView) findViewById(R.id.pdfView);

        // The dialog is shown first so the loading indicator's window is added above it.
        super.show();
        pdfHelper.show();

        // The path must be a full URL, because doInBackground passes it straight to new URL.
        PdfLoadTask task = new PdfLoadTask();
        task.execute(path);

    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * As a non-static inner class it reaches the enclosing dialog's pdfHelper, pdfView and
     * context.
     */
    public class PdfLoadTask extends AsyncTask<String, Integer, InputStream> {
        public final PdfDialog dialog = PdfDialog.this;

        /**
         * The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute()
         */
        @Override
        public InputStream doInBackground(String... urls) {
            InputStream inputStream = null;
            // Any IOException lands in the empty catch and leaves inputStream null, which
            // onPostExecute treats as a failed download; this includes a malformed path, since
            // MalformedURLException is an IOException.
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                // Only status 200 yields a stream; any other code, such as 404, disconnects and
                // returns null.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {

            }
            return inputStream;


        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        @Override
        public void onPostExecute(InputStream result) {
            // not downloaded: end the loading and say so
            if (result == null) {
                // The context is cast to Activity here, so this error path needs the dialog to
                // have been built with an Activity.
                pdfHelper.dismiss();
                APP.showStatus((Activity) context, 1, context.getString(R.string.s_unexpected_connection_error_has_occured));
                return;
            }
            // The view reads the downloaded stream itself; with swipeHorizontal false, pages
            // scroll vertically with no gap, and the load listener receives this task.
            pdfView.fromStream(result)
                    .onLoad(new PdfLoadListener(this))
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .enableAntialiasing(true)
                    .spacing(0) // in dp
                    .load();
        }
    }
}
