/*
 * Looks up a suspended team member from an identity number and phone number, then opens the next
 * unsuspend step with what the server returns. onCreate builds the header from a stub and hands
 * this activity to UnsuspendButtonListener on the done button. MemberDetailsTask posts
 * identityNumber and phoneNumber with session and country values, parses the XML reply and stores
 * part1 and part2 on the activity. Its result string then picks one of three outcomes: a return to
 * Main for login, UnsuspendEntrepreneur2 with both parts, or a connection error.
 */
package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import androidx.core.util.Pair;
import app.network.ApiClient;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.unsuspend.listeners.UnsuspendButtonListener;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class UnsuspendEntrepreneur extends BaseFragmentActivity {

    /**
     * title comes from the intent and is passed on to the next step; identityNumber and
     * phoneNumber start empty and are sent as they stand when the task runs; part1 and part2 are
     * written by the task.
     */
    public String title, identityNumber = "", phoneNumber = "", part1, part2;

    public EditText identityInput, phoneInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("title");

        setContentView(R.layout.z_layout_unsuspend_entrepreneur);

        // The stub is pointed at the header layout before it is inflated, and the title and back
        // views looked up below exist only after that inflate.
        ViewStub viewStub = (ViewStub) findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_txt_emp);
        viewStub.inflate();

        TextView topTitle = (TextView) findViewById(R.id.tv_title);
        topTitle.setTextColor(getResources().getColor(R.color.a_black11));
        topTitle.setText(title);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout linLeft = (LinearLayout) findViewById(R.id.top_left);
        linLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        identityInput = (EditText) findViewById(R.id.et_identity);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        TextView tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setOnClickListener(new UnsuspendButtonListener(UnsuspendEntrepreneur.this));
    }

    /**
     * Returns login, true or false to onPostExecute; part1 and part2 are set on the activity in
     * the background step and read back on the main thread.
     */
    public class MemberDetailsTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            String response, token = "", return_status = "false";

            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            // When APP.currentUser is null, an empty string is sent for the access token and for
            // the host.
            nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairs.add(new Pair<>("param2", APP.encrypt(identityNumber)));
            nameValuePairs.add(new Pair<>("param3", APP.encrypt(phoneNumber)));
            nameValuePairs.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
            nameValuePairs.add(new Pair<>("param5", APP.encrypt(APP.country.getCode())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param6", APP.encrypt("A")));

            // cagri parametreleri hazir. cagri yapilir.
            response = ApiClient.postRequest(builder, "https://service.example/app/mobil", "/get_selected_suspended_team_member_details.php", nameValuePairs);

            // A null, empty or fail response skips parsing, so the task returns false.
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    // yanit xml ise. parse islemi yapilir
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));

                    // XML dosyasindaki tum odelere gezilir
                    for (int temp = 0; temp < doc.getElementsByTagName("row").getLength(); temp++) {
                        // xml'deki degerler alinir
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // getXmlValue gets the whole document and no row index, so each row
                        // repeats the same reads; with no row element nothing is assigned and
                        // token stays empty.
                        part1 = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        part2 = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }

                    // session gecerli mi degil mi ya da daha hic login olunmadi mi?
                    if (token.contentEquals("LOGOUT")) {
                        // kullanici cikis yapmali
                        return_status = "login";
                    } else {
                        // degerler alinir.
                        if (!token.contentEquals("")) {
                            // session da bir degisiklik var. yeniden session bilgisi set edilir.
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            // session bilgileri guncellenir.
                            APP.updateUserSession(false);
                        }

                        // An empty part1 keeps false; if no row was read and part1 is still null,
                        // this call throws and the catch also leaves false.
                        if (!part1.contentEquals(""))
                            return_status = "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return return_status;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            // login calls updateUserSession with true, unlike the false used when only the token
            // changes, and starts Main in login mode with flags that bring an existing Main
            // forward and close the activities above it.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent mIntent = new Intent(activity, Main.class);
                mIntent.putExtra("call_type", "login");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(mIntent);
            } else if (result.contentEquals("true")) {
                startActivity(new Intent(activity, UnsuspendEntrepreneur2.class).putExtra("title", title).putExtra("part1", part1).putExtra("part2", part2));
            } else {
                // Any other result, whether from a failed call, a parse error or an empty part1,
                // shows status type 1 with the connection error text.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
