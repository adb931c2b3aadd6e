/*
 * Shows a title and a pinch-zoomable image in a dialog that closes by its close button, by back,
 * or by a touch outside. The numeric argument chooses whether the image comes from a remote URL, a
 * local file path, or nothing. A remote image is fetched by the inner ImageDownloadTask off the
 * main thread and set on the view when the task finishes.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tr.brirovex.extras.TouchImageView;
import tr.brirovex.istanbul.farmasi.R;

public class ZoomImageDialog extends Dialog {
    public LinearLayout closeLayout;

    public TouchImageView imageView;

    public TextView titleView;

    public ZoomImageDialog(Activity contextActivity, String title, String URL, Bitmap bitmap, int numeric) {
        super(contextActivity, android.R.style.Theme_Black_NoTitleBar);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Colour 0 is fully transparent ARGB, so only the dialog layout's own content is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.a_my_zoom_image_dialog);
        this.closeLayout = (LinearLayout) findViewById(R.id.lay_close);
        this.closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog.this.dismiss();
            }
        });
        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(title);
        this.imageView = (TouchImageView) findViewById(R.id.img);
        // 1: remote URL, 0: no image, 2: local file path
        if (numeric == 1) {
            new ImageDownloadTask().execute(URL);
        } else if (numeric == 0) {
            this.imageView.setImageBitmap(null);
        } else if (numeric == 2) {
            this.imageView.setImageURI(Uri.fromFile(new File(URL)));
        }
        this.imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                ZoomImageDialog.this.imageView.getScrollPosition();
                ZoomImageDialog.this.imageView.getZoomedRect();
                ZoomImageDialog.this.imageView.getCurrentZoom();
                float scale = ZoomImageDialog.this.imageView.scale;
            }
        });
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
     * Takes the URL as its first argument and yields a Bitmap, or null, typed as Object.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Object> {
        @Override
        public Object doInBackground(String... strArr) {
            HttpURLConnection httpURLConnection;
            String str = strArr[0];
            Bitmap bitmap = null;
            try {
                // Any IOException from opening, connecting or reading is caught below, leaving the
                // result null.
                httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                try (InputStream inputStream = httpURLConnection.getInputStream()) {
                    // decodeStream returns null when the response is not a decodable image.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // Disconnects in finally, after the stream has been closed, whether decoding
                    // succeeded or not.
                    httpURLConnection.disconnect();
                }
            } catch (IOException iOException) {
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object bitmap) {
            Bitmap bitmap2 = (Bitmap) bitmap;
            // Runs on the UI thread, and a null result keeps whatever image the view already
            // shows.
            if (bitmap2 != null) {
                ZoomImageDialog.this.imageView.setImageBitmap(bitmap2);
            }
        }
    }
}
