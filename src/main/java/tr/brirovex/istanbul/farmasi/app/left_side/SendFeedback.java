/*
 * A screen that lets the user send feedback with a subject, a message and an optional gallery
 * image, and posts it to a server in the background. The add button starts a cropping image
 * picker, and its result comes back through onActivityResult. There a preview dialog opens, and
 * its dismiss handler stores the chosen image in fields that the upload reads later. The send
 * button checks both text fields, shows a loading dialog and runs SubmitFeedbackTask. That task
 * parses the XML reply into the status and message fields and returns a code string, which
 * onPostExecute turns into a login redirect or a status message.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.permission.helper.PermissionCallback;

import app.dialog.ImagePreviewDialog;
import app.network.MultipartClient;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * The public fields are shared between the UI handlers and the inner task; subject and comment are
 * copied from the inputs on the UI thread before the task starts, so the background code never
 * touches the views.
 */
public class SendFeedback extends BaseFragmentActivity {
    public SimpleDraweeView photoView;
    public EditText subjectInput;
    public EditText commentInput;
    public String status;
    public String message;
    public Uri imageUri;
    public String mimeType = "";
    public String fileName = "";
    public String subject;
    public String comment;

    @Override
    public void onActivityResult(int i, final int i2, final Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 != Activity.RESULT_OK) {
            return;
        }
        final String dataString = intent.getDataString();
        String stringExtra = intent.getStringExtra("extra.file_path");
        Uri fromFile = Uri.fromFile(new File(stringExtra));
        final ImagePreviewDialog dialog = new ImagePreviewDialog(activity, fromFile);
        // The attachment fields change only when the dialog produced a resultUri; dismissing it
        // without one keeps any earlier attachment.
        dialog.setOnDismissListener((DialogInterface.OnDismissListener) dialogInterface -> {
            if (dialog.resultUri != null) {
                photoView.setImageURI(dialog.resultUri);
                photoView.setVisibility(View.VISIBLE);
                imageUri = dialog.resultUri;
                mimeType = dataString;
                fileName = dialog.outputPath;
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before the LoadingDialog and the lambdas and task below use it.
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);
        Intent comingData = getIntent();
        String title = comingData.getStringExtra("title");

        setContentView(R.layout.z_layout_info_support);
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(R.color.a_black11));
        tvTitle.setText(title);

        ImageView imgLeft = findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout lLeft = findViewById(R.id.top_left);
        lLeft.setOnClickListener(view -> finish());

        photoView = findViewById(R.id.img);
        subjectInput = findViewById(R.id.et_subject);
        commentInput = findViewById(R.id.et_comment);

        TextView t = findViewById(R.id.tv_mail);
        TextView t2 = findViewById(R.id.tv_name);

        t.setText(APP.decrypt(APP.currentUser.password));
        t2.setText(APP.currentUser.getPort());

        TextView add = findViewById(R.id.tv_add);
        add.setOnClickListener(v -> {

            // gallery-only picker, max size 1024, result limited to 1080x1080
            ImagePicker.Companion.with(activity).galleryOnly().crop().compress(1024).maxResultSize(1080, 1080).start();

        });
        TextView send = findViewById(R.id.tv_send);
        // The subject is checked before the comment, so if both are blank only the subject prompt
        // shows. Trimming makes whitespace-only input count as empty: "   " trims to length 0.
        send.setOnClickListener(view -> {
            subject = subjectInput.getText().toString();
            comment = commentInput.getText().toString();
            if (subject.trim().length() > 0) {
                if (comment.trim().length() > 0) {
                    // The loading dialog shown here is dismissed in onPostExecute, whatever the
                    // task returns.
                    loadingDialog.show();
                    new SubmitFeedbackTask().execute();
                } else {
                    APP.showStatus(activity, 2, getString(R.string.s_please_enter_x, getString(R.string.s_your_message)));
                }
            } else {
                APP.showStatus(activity, 2, getString(R.string.s_please_enter_x, getString(R.string.s_subject)));
            }
        });

        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
            public void onDenied() {
            }

            public void onGranted() {

            }

            public void onPermanentlyDenied() {
            }
        });

    }

    /**
     * As an inner class, the task reads the activity's subject, comment, imageUri, fileName and
     * mimeType. It writes status and message for onPostExecute to display.
     */
    public class SubmitFeedbackTask extends AsyncTask<String, String, String> {
        public String doInBackground(String... strs) {
            // "false" stays the result when there is no response, the response is "fail", parsing
            // throws, or status is neither OK nor FAIL. onPostExecute shows the connection error
            // for it.
            String result = "false";

            MultipartClient multipart = new MultipartClient(activity);

            multipart.addBytesPart(APP.defaultText1, APP.defaultText2);
            // Without a current user, the token and host parts are sent as empty strings.
            multipart.addBytesPart("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "");

            multipart.addBytesPart("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : ""));
            multipart.addBytesPart("param2", APP.encrypt(subject));
            multipart.addBytesPart("param3", APP.encrypt(comment));
            multipart.addBytesPart("param4", APP.encrypt(""));
            multipart.addBytesPart("param5", APP.encrypt(APP.languageId));
            multipart.addBytesPart("param6", APP.encrypt("A"));
            if (imageUri != null) {
                // The image part is added only after the preview dialog set imageUri. It uploads
                // the path stored in fileName.
                multipart.addImagePart("file", fileName, mimeType);
            }
            String url = "https://service.example/shop/mobil" + "/send_comment.php";
            String response = multipart.sendPost(url);
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document userDoc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    String token = "";
                    NodeList nodes = userDoc.getElementsByTagName("row");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // Each pass reads the same document-wide values, so the loop count only
                        // decides whether they are read at all. With no row elements, token stays
                        // empty and status keeps its earlier value. On a first send that value is
                        // null, and the resulting exception is caught below, leaving "false".
                        token = APP.decrypt(APP.getXmlValue(userDoc, "token"));

                        status = APP.decrypt(APP.getXmlValue(userDoc, "part1"));

                        message = APP.decrypt(APP.getXmlValue(userDoc, "part2"));
                    }
                    // A LOGOUT token returns "login" straight away, without looking at status.
                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        // A non-empty token replaces the user's suffix, so the next request sends
                        // it as access_token.
                        if (!token.contentEquals("")) {
                            // set next token to current user
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // check status part1
                        if (status.contentEquals("OK")) {
                            result = "true";

                        } else if (status.contentEquals("FAIL")) {
                            result = "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // return result
            return result;
        }

        /**
         * The parameter status hides the outer field of the same name. The message field filled in
         * the background is what the success and error branches show.
         */
        public void onPostExecute(String status) {
            if (loadingDialog != null) loadingDialog.dismiss();
            if (status.contentEquals("login")) {
                // updateUserSession(true) runs before Main opens with call_type "login". CLEAR_TOP
                // removes the activities above an existing Main.
                APP.updateUserSession(true);
                Intent loginCall = new Intent(activity, Main.class);
                loginCall.putExtra("call_type", "login");
                loginCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(loginCall);
            } else if (status.contentEquals("true")) {
                // BASARILI
                APP.showStatus(activity, 0, message);
            } else if (status.contentEquals("error")) {
                // HATA
                APP.showStatus(activity, 2, message);
            } else {
                // This branch handles the "false" result and any other code string.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
