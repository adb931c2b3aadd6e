/*
 * Collects a phone number in a dialog and sends it to a server as a consultant-number recovery
 * request. The flag image and input mask come from the first sponsor option. The send button and
 * the left picker area are wired to ConfirmClickListener and PickerClickListener, which receive
 * this dialog and the input view. SendRecoveryTask reads the shared userNumber and progressDialog
 * fields, posts encrypted parameters, and opens a ResultDialog when it finishes. Only a successful
 * reply closes this dialog; on failure it stays open so the user can try again.
 */
package app.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;

import app.data.Option;
import app.network.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.fet.FormattedEditText;

import org.json.JSONObject;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class ConsultantNumberDialog extends Dialog {

    public AppCompatActivity activity;
    public LoadingDialog progressDialog;
    /**
     * Must contain at least one option, because the constructor reads index 0 for the image, the
     * length cap and the format. An empty list throws here.
     */
    public List<Option> sponsors = new ArrayList<>();

    /**
     * The number SendRecoveryTask sends, encrypted, as param1. It starts empty.
     */
    public String userNumber = "";

    public ConsultantNumberDialog(AppCompatActivity activity, String title, String description, List<Option> sponsors) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);

        this.activity = activity;
        // SendRecoveryTask.onPostExecute dismisses this progress dialog when the request ends.
        this.progressDialog = new LoadingDialog(activity, true);
        this.sponsors = sponsors;

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.a_my_forget_sponsor_dialog);

        TextView dialogTitle = this.findViewById(R.id.tvTitle);
        dialogTitle.setText(title);

        TextView dialogDesc = this.findViewById(R.id.tvDesc);
        dialogDesc.setText(description);

        SimpleDraweeView leftImg = this.findViewById(R.id.leftImage);
        FormattedEditText inputPhone = this.findViewById(R.id.inputPhone);

        ImageView cancelButton = this.findViewById(R.id.imgCLose);
        cancelButton.setOnClickListener(this::onCloseClicked);

        AppCompatTextView sendButton = this.findViewById(R.id.tvSend);
        sendButton.setOnClickListener(new ConfirmClickListener(this, inputPhone));

        leftImg.setImageURI(this.sponsors.get(0).optionValue);
        inputPhone.setText("");
        // The length cap equals the hint's length, so the formatted text cannot be longer than the
        // mask, separators included. For example, a 14-character hint allows 14 characters.
        inputPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.sponsors.get(0).optionHint.length())});
        // setMark makes "#" the placeholder character in the format style string set on the next
        // line.
        inputPhone.setMark("#");
        inputPhone.setFormatStyle(this.sponsors.get(0).optionHint);

        LinearLayout layLeft = this.findViewById(R.id.layLeft);
        // PickerClickListener receives both the flag image and the input view, not just the
        // clicked layout.
        layLeft.setOnClickListener(new PickerClickListener(this, leftImg, inputPhone));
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
     * Closes the dialog through Dialog.dismiss. SendRecoveryTask calls it from its inner class to
     * close the outer dialog on success.
     */
    public void hideDialog() {
        super.dismiss();
    }

    public class SendRecoveryTask extends AsyncTask<String, String, String> {
        public String recoveryInfo = "";

        /**
         * Runs off the UI thread and returns one of three strings. It returns "true" when the
         * server's part1 is "OK" and "error" when it is "FAIL". It returns "false" for anything
         * else, including a null, empty or "fail" response, malformed JSON, or any other part1
         * value.
         */
        @Override
        public String doInBackground(String... params) {
            String result = "false";

            List<Pair<String, String>> qparams = new ArrayList<>();
            // When no user is signed in, the access token is sent as an empty string.
            qparams.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            qparams.add(new Pair(APP.defaultText1, APP.defaultText2));

            // Every value passes through APP.encrypt before posting. The reply passes through
            // APP.decrypt before it is checked and parsed.
            qparams.add(new Pair("param1", APP.encrypt(userNumber)));
            qparams.add(new Pair("param2", APP.encrypt(APP.country.pathId)));
            qparams.add(new Pair("param3", APP.encrypt(APP.country.getTitle())));
            qparams.add(new Pair("param4", APP.encrypt("A")));

            String baseUrl = "https://portal.example/SHOP/mobil";
            String queryString = baseUrl + "/account_panel/send_recovery_consultant_number_request.php";

            String _oKey = APP.defaultText1;
            String response = APP.postForm(qparams, queryString);

            response = APP.decrypt(response);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    JSONObject row = new JSONObject(response);
                    String msgType = row.getString("part1");
                    String msgText = row.getString("part2");

                    // part2 is stored before part1 is checked, so onPostExecute can show the
                    // server's own message for both OK and FAIL.
                    recoveryInfo = msgText;
                    if (msgType.contentEquals("OK")) {
                        result = "true";
                    } else if (msgType.contentEquals("FAIL")) {
                        result = "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // "true" hides this dialog and shows the server text as a success. "error" shows the
            // server text as a failure. "false" shows the generic connection-error string.
            if (result.contentEquals("true")) {
                ConsultantNumberDialog.this.hideDialog();
                new ResultDialog(activity, true, recoveryInfo);
            } else if (result.contentEquals("error")) {
                new ResultDialog(activity, false, recoveryInfo);
            } else {
                new ResultDialog(activity, false, activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Bound to the close icon through a method reference in the constructor.
     */
    public void onCloseClicked(View view) {
        super.dismiss();
    }
}
