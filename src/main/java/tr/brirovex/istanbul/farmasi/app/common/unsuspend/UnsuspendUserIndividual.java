/*
 * Shows the individual unsuspend request screen and sends that request when the user taps the
 * second label. Its texts come from the third [---] section of the mainPart3 extra, which holds
 * two [--] parts split on [-]: the first pair is shown before sending and the second pair after
 * success. UnsuspendRequestTask posts session and country values, parses the XML reply into status
 * and message, and onPostExecute sends the user to log in, switches the screen to its finished
 * state, or shows the server message or a generic error. After success, canSendRequest turns the
 * same label into a way back to Main.
 */
package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import androidx.core.util.Pair;
import app.network.ApiClient;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class UnsuspendUserIndividual extends BaseFragmentActivity {

    public TextView titleView1, titleView2;

    /**
     * Stays true until a request succeeds; after that a tap on titleView2 goes to Main instead of
     * sending again. Only onPostExecute changes it, on the main thread.
     */
    public boolean canSendRequest = true;

    /**
     * firstSections holds the texts shown before sending and secondSections the texts shown after
     * success; index 0 goes to titleView1 as HTML and index 1 to titleView2.
     */
    public String[] firstSections, secondSections;

    /**
     * Filled from the reply's part1 and part2; status decides the outcome, and message is shown
     * when status is FAIL.
     */
    public String status, message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String mainPart3 = getIntent().getStringExtra("mainPart3");
        final String[] sections = mainPart3.split("\\[---\\]");

        setContentView(R.layout.z_layout_unsuspend_user_individual);

        ViewStub viewStub = (ViewStub) findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_img_img);
        viewStub.inflate();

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

        ImageView imgCenter = (ImageView) findViewById(R.id.img_center);
        imgCenter.setImageResource(R.drawable.logo_top);

        /*///////////////////////////////////////////////////////////////////////////////////////
         * Create Items
         */
        String items = sections.length > 2 ? sections[2] : "";
        // Example: a third section of X[-]Y[--]P[-]Q gives firstSections {X, Y} and secondSections
        // {P, Q}; with no [--], secondSections is a single empty string, so both after-success
        // texts are empty.
        String[] sc = items.split("\\[--\\]");
        firstSections = sc[0].split("\\[-\\]");
        secondSections = (sc.length > 1 ? sc[1] : "").split("\\[-\\]");

        titleView1 = (TextView) findViewById(R.id.title1);

        titleView2 = (TextView) findViewById(R.id.title2);
        titleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog shown here is dismissed in onPostExecute whatever the result.
                if (canSendRequest) {
                    loadingDialog.show();
                    new UnsuspendRequestTask().execute();
                } else {
                    final Intent mIntent = new Intent(activity, Main.class);
                    // After success this label returns to Main, clearing the activities above it,
                    // and finishes this screen.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(mIntent);
                    finish();
                }
            }
        });

        titleView1.setText(Html.fromHtml(firstSections.length > 0 ? firstSections[0] : ""));
        titleView2.setText(firstSections.length > 1 ? firstSections[1] : "");
    }

    /**
     * Runs the request in the background and maps the reply to login, true, error or false for
     * onPostExecute.
     */
    public class UnsuspendRequestTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            String response, token = "", return_status = "false";

            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            // No identity number or phone number is sent here: param2 carries the user's timeout
            // value, and param3 and param4 are encrypted empty strings.
            nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairs.add(new Pair<>("param2", APP.encrypt(APP.currentUser != null ? APP.currentUser.getTimeout() : "")));
            nameValuePairs.add(new Pair<>("param3", APP.encrypt("")));
            nameValuePairs.add(new Pair<>("param4", APP.encrypt("")));
            nameValuePairs.add(new Pair<>("param5", APP.encrypt(APP.country.pathId)));
            nameValuePairs.add(new Pair<>("param6", APP.encrypt(APP.country.getCode())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param7", APP.encrypt("A")));

            // cagri parametreleri hazir. cagri yapilir.
            response = ApiClient.postRequest(builder, "https://service.example/app/mobil", "/send_unsuspend_individual_request.php", nameValuePairs);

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
                        // As in the lookup task, the values are read from the whole document once
                        // per row element; with no row, status keeps its earlier value, which is
                        // null on the first run.
                        status = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        message = APP.decrypt(APP.getXmlValue(doc, "part2"));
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

                        // OK means the request was accepted and FAIL means the server refused it
                        // and sent a message; any other status keeps false, as does a null status,
                        // which makes this call throw into the catch.
                        if (status.contentEquals("OK")) {
                            return_status = "true";
                        } else if (status.contentEquals("FAIL")) {
                            return_status = "error";
                        }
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

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent mIntent = new Intent(activity, Main.class);
                mIntent.putExtra("call_type", "login");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(mIntent);
            } else if (result.contentEquals("true")) {
                // From here the screen is in its finished state: both labels take the
                // secondSections texts and new styling, and the next tap on titleView2 goes to
                // Main.
                canSendRequest = false;

                titleView1.setText(Html.fromHtml(secondSections.length > 0 ? secondSections[0] : ""));
                titleView1.setBackgroundResource(R.drawable.but_rnd_sub5);
                titleView1.setTextColor(getResources().getColor(R.drawable.text_black));

                titleView2.setText(secondSections.length > 1 ? secondSections[1] : "");
                titleView2.setBackgroundResource(R.drawable.but_rnd_sub5);
                titleView2.setTextColor(getResources().getColor(R.drawable.text_black));
            } else if (result.contentEquals("error")) {
                // Status type 2 shows the server's own message.
                APP.showStatus(activity, 2, message);
            } else {
                // Type 1 with the generic connection error covers false, meaning a failed call, a
                // parse error or an unrecognised status.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
