/*
 * Shows HTML text in a full-screen dialog with a top bar whose left button closes it. When visible
 * is true, the right button saves a snapshot of the web content and opens a share chooser carrying
 * that image plus the app name and title. The constructor builds the whole view. The title is kept
 * in shareText and the WebView in webView, and the share listener reads both only when clicked. By
 * then the constructor has assigned webView, even though the listener is created before it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tr.brirovex.istanbul.farmasi.R;

public class WebViewDialog extends Dialog {
    public Context context;
    public ImageView shareIcon;
    public String shareText;
    public LinearLayout shareLayout;
    public WebView webView;

    public WebViewDialog(Context context, String title, String text, boolean visible) {
        // Full-screen theme with no title bar, so the inflated top bar acts as the dialog's
        // header.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
        setContentView(R.layout.a_my_webview_dialog);
        this.shareText = title;
        // The stub gets its layout set before inflate, and tv_title, img_left and the
        // top_left/top_right views are looked up only after it is inflated.
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setTextColor(this.context.getResources().getColor(R.color.a_black11));
        textView.setText(title);
        ImageView imageView = (ImageView) findViewById(R.id.img_left);
        imageView.setImageResource(R.drawable.b_ic_prew_white);
        imageView.setColorFilter(this.context.getResources().getColor(R.color.a_black11));
        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewDialog.this.dismiss();
            }
        });
        // Stays null when visible is false, so top_right is given no share action in that case.
        View.OnClickListener onClickListener = null;
        if (visible) {
            this.shareIcon = (ImageView) findViewById(R.id.img_right);
            this.shareIcon.setImageResource(R.drawable.b_ic_send_mail_white);
            ((TextView) findViewById(R.id.tv_right_label)).setText(R.string.s_share);
            this.shareLayout = (LinearLayout) findViewById(R.id.top_right);
            // Shares a snapshot of the web content together with the title
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileOutputStream fileOutputStream;
                    // Fixed path at the external storage root, so each share rewrites the same
                    // temp.jpg.
                    String str = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString())).append("/").append("temp.jpg").toString();
                    WebView webView = WebViewDialog.this.webView;
                    // The drawing cache is switched on just long enough to take the bitmap of what
                    // the WebView currently shows.
                    webView.setDrawingCacheEnabled(true);
                    Bitmap createBitmap = Bitmap.createBitmap(webView.getDrawingCache());
                    webView.setDrawingCacheEnabled(false);
                    File file = new File(str);
                    try (FileOutputStream fileOutputStream2 = new FileOutputStream(file)) {
                        createBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream2);
                        OutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        createBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        // Adds the bitmap to the media store, using the file path as its title,
                        // and shares the content URI it returns.
                        Uri parse = Uri.parse(MediaStore.Images.Media.insertImage(WebViewDialog.this.context.getContentResolver(), createBitmap, str, null));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, parse);
                        // Shared text is the app name, a newline, then the dialog title, e.g.
                        // "AppName\nSpring Catalog".
                        intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(WebViewDialog.this.context.getString(R.string.app_name))).append("\n").append(WebViewDialog.this.shareText).toString());
                        intent.setType("text/plain");
                        intent.setType("image/*");
                        WebViewDialog.this.context.startActivity(Intent.createChooser(intent, WebViewDialog.this.context.getString(R.string.s_share)));
                        fileOutputStream = fileOutputStream2;
                        fileOutputStream2.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        // Failures are printed and shown to the user as a short toast with the
                        // exception text, and no chooser opens.
                        e.printStackTrace();
                        Toast.makeText(WebViewDialog.this.context, e.toString(), Toast.LENGTH_SHORT).show();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        Toast.makeText(WebViewDialog.this.context, e2.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        } else {
            this.shareLayout = (LinearLayout) findViewById(R.id.top_right);
        }
        // Applied on both branches: the share listener when visible, otherwise null.
        this.shareLayout.setOnClickListener(onClickListener);
        this.webView = (WebView) findViewById(R.id.mWebView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Loads the HTML string directly with an empty base URL and UTF-8 encoding; JavaScript was
        // enabled on the line before.
        this.webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
