/*
 * Shows a call-center chat screen: it loads the conversation from the backend, shows it as a list
 * of message bubbles with day headers between them, and sends new messages typed by the user. Each
 * network call runs in its own AsyncTask, which posts form parameters, parses an XML reply and
 * hands a result string of "true", "login", "error" or "false" to onPostExecute on the UI thread.
 * Every reply may carry a new access token, which is written back into APP.currentUser and sent
 * with the next request. The background work and the UI share outer fields such as messageRows,
 * chatItems, sendResult and errorMessage. onResume starts a full load and installs a static
 * handler that plays a sound and triggers a refresh.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.network.ApiClient;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import androidx.core.util.Pair;

import app.data.Invoice;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class CallCenter extends BaseActivity {
    /**
     * pendingMessage holds the trimmed text captured when send is tapped, and SendMessageTask
     * reads it on its worker thread; title and contactName are filled by LoadChatTask and shown in
     * its onPostExecute.
     */
    public String pendingMessage, title, contactName, errorMessage;
    /**
     * Set by both load tasks from the server's row list split on "[##]"; each entry is one message
     * whose fields are split on "[#]".
     */
    public String[] messageRows;
    public TextView nameView, titleView;
    /**
     * Static so code outside this activity can post to it; onResume replaces it each time, so it
     * is bound to the most recently resumed instance.
     */
    public static Handler messageHandler;
    public LinearLayout composeLayout;
    public ListView messageList;
    public EditText messageInput;
    public ImageView sendButton;

    /**
     * ChatAdapter reads chatItems directly, so the tasks swap in a new list and then call
     * notifyDataSetChanged on the UI thread.
     */
    public ChatAdapter adapter;
    public ArrayList<Invoice> chatItems;
    /**
     * Self reference used as the Context from inner task and adapter classes.
     */
    public CallCenter activity3;
    /**
     * sendResult and errorMessage are written by SendMessageTask in the background and
     * errorMessage is read later in its onPostExecute.
     */
    public String sendResult;
    public LoadingDialog loadingDialog2;
    /**
     * Static flag that is true between onResume and onPause.
     */
    public static boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity3 = this;
        // Created once here; it is shown on every resume and dismissed by whichever task finishes.
        this.loadingDialog2 = new LoadingDialog(this.activity3, true);
        this.setContentView(R.layout.z_chat_messages);

        // Replaces the standard action bar with a custom layout whose left area acts as a back
        // button.
        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getActionBar().setDisplayShowCustomEnabled(true);
        this.getActionBar().setCustomView(R.layout.b_top_call_center);
        View homeWindow = this.getActionBar().getCustomView();
        LinearLayout left_btn = ((LinearLayout) homeWindow.findViewById(R.id.top_left));
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen and returns to whatever started it.
                finish();
            }
        });
        ((ImageView) homeWindow.findViewById(R.id.img_left)).setImageResource(R.drawable.b_ic_prew_black);

        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.nameView = (TextView)this.findViewById(R.id.tv_name);

        composeLayout = (LinearLayout) findViewById(R.id.lay_compose);
        messageList = (ListView) findViewById(R.id.list);

        sendButton = (ImageView) findViewById(R.id.img_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before it is stored, so leading and trailing spaces are
                // never sent.
                pendingMessage = messageInput.getText().toString().trim();
                if (pendingMessage.trim().length() > 0){
                    // The compose area and send button stay disabled until SendMessageTask's
                    // onPostExecute enables them again, which blocks a second send while one is in
                    // flight.
                    composeLayout.setEnabled(false);
                    sendButton.setEnabled(false);
                    composeLayout.setAlpha((float)0.5);
                    new SendMessageTask().execute("");
                }
            }
        });

        messageInput = (EditText)this.findViewById(R.id.et_message);
        // Keeps the send button enabled only while the input holds non-blank text; for example "
        // " disables it and fades it to 0.3 alpha.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0){
                    sendButton.setEnabled(false);
                    sendButton.setAlpha((float)0.3);
                }else{
                    sendButton.setEnabled(true);
                    sendButton.setAlpha((float)1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The input starts empty, so the button starts in the same disabled state the watcher
        // would give it.
        sendButton.setEnabled(false);
        sendButton.setAlpha((float)0.3);

        // Must be non-null before the adapter is attached, because getCount calls chatItems.size()
        // as soon as the list asks for rows.
        chatItems = new ArrayList<Invoice>();
        adapter = new ChatAdapter();
        messageList.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        // Clearing the flag here pairs with setting it in onResume.
        this.resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        // The no-argument Handler binds to the looper of the thread running onResume, which is the
        // main thread, so handleMessage may start an AsyncTask. Any message, whatever its content,
        // plays the sound and reloads the chat.
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                MediaPlayer music = MediaPlayer.create(getApplicationContext(), R.raw.right);
                music.start();
                new RefreshChatTask().execute("");
            }
        };

        // The dialog is dismissed in onPostExecute of whichever task completes, whether it
        // succeeds or fails.
        this.loadingDialog2.show();
        // The whole conversation is fetched again on every resume, not only when the screen is
        // first created.
        new LoadChatTask().execute("");
    }

    public class LoadChatTask extends AsyncTask {
        /**
         * Built on the worker thread and assigned to chatItems only in onPostExecute, so the
         * adapter never sees a half-filled list.
         */
        public ArrayList<Invoice> loaded = new ArrayList<Invoice>();

        @Override
        public Object doInBackground(Object[] params) {

            String result = "false";
            ArrayList<Pair<String, String>> nameNalueParams = new ArrayList<Pair<String, String>>();
            // The token comes from the user's stored suffix, which each reply may replace further
            // down, so the next request carries the newest token.
            nameNalueParams.add(new Pair<>("access_token", (APP.currentUser != null ? APP.currentUser.getSuffix() : "")));
            nameNalueParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameNalueParams.add(new Pair<>("param1", APP.encrypt(APP.deviceId)));
            nameNalueParams.add(new Pair<>("param2", APP.encrypt(APP.regId)));
            nameNalueParams.add(new Pair<>("param3", APP.encrypt((APP.currentUser != null ? APP.currentUser.getHost() : ""))));
            nameNalueParams.add(new Pair<>("param4", APP.encrypt("A")));

            // The language parameter is passed separately as param5 when the request body is
            // built.
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameNalueParams, new Pair<>("param5", APP.encrypt(APP.languageId)));
            String data = ApiClient.postRequest(builder, "https://backend.example/mobil", "/call_center/get_chat_messages.php", nameNalueParams);

            // A null reply or the literal "fail" skips parsing and leaves result as "false", which
            // shows the generic connection error.
            if (data != null && !data.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(data.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");
                    String updatedSuffix = "";
                    // Each pass reads the same tags from the whole document rather than from the
                    // current row node, so the loop only makes the reads depend on at least one
                    // "row" element being present.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        updatedSuffix = APP.decrypt(APP.getXmlValue(doc, "token"));
                        messageRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        contactName = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        title = APP.decrypt(APP.getXmlValue(doc, "part3"));
                    }
                    // The "LOGOUT" token means the server ended the session; it takes priority
                    // over any message data.
                    if (updatedSuffix.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        // A non-empty token is a replacement access token that is stored on the
                        // user and saved through updateUserSession(false).
                        if (!updatedSuffix.contentEquals("")) {
                            if(APP.currentUser != null){
                                APP.currentUser.setSuffix(updatedSuffix);
                            }
                            APP.updateUserSession(false);
                        }

                        // Splitting an empty list yields one empty element, so this check builds
                        // no items but still returns "true", which clears the list on screen.
                        if (!messageRows[0].contentEquals("")){
                            for (int i = 0; i < messageRows.length; i++){
                                // Field 0 is the row kind that the adapter reads as amount ("1"
                                // right bubble, "2" left bubble), field 1 is the timestamp "day
                                // time", field 2 is the text, and field 3 is passed through.
                                String[] messageFields = messageRows[i].split("\\[#\\]");
                                Invoice nItem;

                                // a date header goes before the first message and whenever the day changes
                                if (i == 0){
                                    // The header item uses kind "0", which makes the adapter
                                    // render a date row, and carries the message's timestamp so
                                    // that row can show its day.
                                    Invoice nTemp = new Invoice(
                                            "0",
                                            "",
                                            (messageFields.length > 1 ? messageFields[1] : ""),
                                            ""
                                    );
                                    loaded.add(nTemp);
                                    // The text is decrypted twice, mirroring SendMessageTask,
                                    // which encrypts the outgoing text twice.
                                    nItem = new Invoice(
                                            (messageFields.length > 0 ? messageFields[0] : ""),
                                            (messageFields.length > 1 ? messageFields[1] : ""),
                                            APP.decrypt(APP.decrypt((messageFields.length > 2 ? messageFields[2] : ""))),
                                            (messageFields.length > 3 ? messageFields[3] : "")
                                    );
                                }else{
                                    // Compares only the part before the first space, for example
                                    // "D1 23:59:10" against "D2 00:00:05" gives D1 vs D2, so a
                                    // header is added; two messages on D1 share one header.
                                    String[] previousMessageDateField = messageRows[i-1].split("\\[#\\]")[1].split(" ");
                                    String[] currentMessageDateField = messageFields[1].split(" ");
                                    if (!previousMessageDateField[0].contentEquals(currentMessageDateField[0])){
                                        Invoice nTemp = new Invoice(
                                                "0",
                                                "",
                                                (messageFields.length > 1 ? messageFields[1] : ""),
                                                ""
                                        );
                                        loaded.add(nTemp);
                                    }
                                    nItem = new Invoice(
                                            (messageFields.length > 0 ? messageFields[0] : ""),
                                            (messageFields.length > 1 ? messageFields[1] : ""),
                                            APP.decrypt(APP.decrypt((messageFields.length > 2 ? messageFields[2] : ""))),
                                            (messageFields.length > 3 ? messageFields[3] : "")
                                    );
                                }
                                loaded.add(nItem);
                            }
                        }
                        // Reached only if parsing and item building finished without throwing.
                        result = "true";
                    }
                } catch (Exception e) {
                    // Any parse, split or index error lands here and leaves result as "false".
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(final Object isSuccess) {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
            }
            // Marks the session as ended and sends the user to Main with call_type "login".
            if (((String) isSuccess).contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity3, Main.class);
                intent.putExtra("call_type", "login");
                // CLEAR_TOP removes activities above Main, including this chat screen, when Main
                // is already on the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }else if(((String) isSuccess).contentEquals("true")){
                nameView.setText(contactName);
                titleView.setText(title);
                // Replaces the list rather than appending, so the screen always mirrors the
                // server's full conversation.
                chatItems = loaded;
                adapter.notifyDataSetChanged();
            }else{
                // Status kind 1 is used for the generic connection error, kind 2 for a message
                // from the server.
                APP.showStatus(activity3, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the same request as LoadChatTask but takes only the token and message list from the
     * reply, so the header name and title keep their current values.
     */
    public class RefreshChatTask extends AsyncTask {
        public ArrayList<Invoice> loaded = new ArrayList<Invoice>();

        @Override
        public Object doInBackground(Object[] params) {

            String result = "false";
            ArrayList<Pair<String, String>> nameNalueParams = new ArrayList<Pair<String, String>>();
            nameNalueParams.add(new Pair<>("access_token", (APP.currentUser != null ? APP.currentUser.getSuffix() : "")));

            nameNalueParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameNalueParams.add(new Pair<>("param1", APP.encrypt(APP.deviceId)));
            nameNalueParams.add(new Pair<>("param2", APP.encrypt(APP.regId)));
            nameNalueParams.add(new Pair<>("param3", APP.encrypt((APP.currentUser != null ? APP.currentUser.getHost() : ""))));
            nameNalueParams.add(new Pair<>("param4", APP.encrypt("A")));

            StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameNalueParams, new Pair<>("param5", APP.encrypt(APP.languageId)));
            String data = ApiClient.postRequest(builder, "https://backend.example/mobil", "/call_center/get_chat_messages.php", nameNalueParams);

            if (data != null && !data.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(data.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");
                    String updatedSuffix = "";
                    // part2 and part3 are not read here, so contactName and title remain as
                    // LoadChatTask last set them.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        updatedSuffix = APP.decrypt(APP.getXmlValue(doc, "token"));
                        messageRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }

                    if (updatedSuffix.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!updatedSuffix.contentEquals("")) {
                            if(APP.currentUser != null){
                                APP.currentUser.setSuffix(updatedSuffix);
                            }
                            APP.updateUserSession(false);
                        }
                        if (!messageRows[0].contentEquals("")){
                            for (int i = 0; i < messageRows.length; i++){
                                String[] messageFields = messageRows[i].split("\\[#\\]");
                                Invoice nItem;

                                if (i == 0){
                                    Invoice nTemp = new Invoice(
                                            "0",
                                            "",
                                            (messageFields.length > 1 ? messageFields[1] : ""),
                                            ""
                                    );
                                    loaded.add(nTemp);
                                    nItem = new Invoice(
                                            (messageFields.length > 0 ? messageFields[0] : ""),
                                            (messageFields.length > 1 ? messageFields[1] : ""),
                                            APP.decrypt(APP.decrypt((messageFields.length > 2 ? messageFields[2] : ""))),
                                            (messageFields.length > 3 ? messageFields[3] : "")
                                    );
                                }else{
                                    String[] previousMessageDateField = messageRows[i-1].split("\\[#\\]")[1].split(" ");
                                    String[] currentMessageDateField = messageFields[1].split(" ");
                                    if (!previousMessageDateField[0].contentEquals(currentMessageDateField[0])){
                                        Invoice nTemp = new Invoice(
                                                "0",
                                                "",
                                                (messageFields.length > 1 ? messageFields[1] : ""),
                                                ""
                                        );
                                        loaded.add(nTemp);
                                    }
                                    nItem = new Invoice(
                                            (messageFields.length > 0 ? messageFields[0] : ""),
                                            (messageFields.length > 1 ? messageFields[1] : ""),
                                            APP.decrypt(APP.decrypt((messageFields.length > 2 ? messageFields[2] : ""))),
                                            (messageFields.length > 3 ? messageFields[3] : "")
                                    );
                                }
                                loaded.add(nItem);
                            }
                        }
                        result = "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(final Object isSuccess) {
            // The dialog is dismissed here as well, which covers a refresh that finishes while the
            // dialog from onResume is still showing.
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
            }
            if (((String) isSuccess).contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity3, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }else if(((String) isSuccess).contentEquals("true")){
                // Only the list is swapped; nameView and titleView are left unchanged.
                chatItems = loaded;
                adapter.notifyDataSetChanged();
            }else{
                APP.showStatus(activity3, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Posts the pending text to the send endpoint; on success it clears the input and reloads the
     * conversation with RefreshChatTask.
     */
    public class SendMessageTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String result;
            ArrayList<Pair<String, String>> nameNalueParams = new ArrayList<Pair<String, String>>();
            nameNalueParams.add(new Pair<>("access_token", (APP.currentUser != null ? APP.currentUser.getSuffix() : "")));
            nameNalueParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameNalueParams.add(new Pair<>("param1", APP.encrypt(APP.deviceId)));
            nameNalueParams.add(new Pair<>("param2", APP.encrypt(APP.regId)));
            // The message text is encrypted twice and inserted as param3, which shifts the host
            // and the "A" flag to param4 and param5 compared with the load request.
            nameNalueParams.add(new Pair<>("param3", APP.encrypt(APP.encrypt(pendingMessage))));
            nameNalueParams.add(new Pair<>("param4", APP.encrypt((APP.currentUser != null ? APP.currentUser.getHost() : ""))));
            nameNalueParams.add(new Pair<>("param5", APP.encrypt("A")));

            // Because of that shift, the language goes in param6 here instead of param5.
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameNalueParams, new Pair<>("param6", APP.encrypt(APP.languageId)));
            String data = ApiClient.postRequest(builder, "https://backend.example/mobil", "/call_center/send_chat_message.php", nameNalueParams);

            result = "false";
            if (data != null && !data.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(data.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");

                    String updatedSuffix = "";
                    for (int i = 0; i < nodes.getLength(); i++) {
                        updatedSuffix = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // part1 is the status word and part2 is a message to show the user when
                        // the status is "FAIL".
                        sendResult = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        errorMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }

                    if (updatedSuffix.contentEquals("LOGOUT")) {
                        result = "login";
                    }else{
                        if (!updatedSuffix.contentEquals("")) {
                            if(APP.currentUser != null){
                                APP.currentUser.setSuffix(updatedSuffix);
                            }
                            APP.updateUserSession(false);
                        }
                        // "OK" maps to "true" and "FAIL" to "error"; any other status, including a
                        // missing one, leaves "false".
                        if (sendResult != null && sendResult.contentEquals("OK")) {
                            result = "true";
                        }else if(sendResult != null && sendResult.contentEquals("FAIL")){
                            result = "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(final Object isSuccess) {
            // Runs before the outcome checks, so the compose area is usable again after every
            // result, including failures.
            composeLayout.setEnabled(true);
            sendButton.setEnabled(true);
            composeLayout.setAlpha((float)1);
            if (((String) isSuccess).contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity3, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }else if(((String) isSuccess).contentEquals("true")){
                // Clearing the text fires the TextWatcher, which disables the send button that was
                // just enabled two lines above.
                messageInput.setText(Html.fromHtml(""));
                // The refresh brings the sent message into the list from the server instead of
                // adding it locally.
                new RefreshChatTask().execute("");
            }else if(((String) isSuccess).contentEquals("error")){
                // A send never shows the dialog itself; dismissing it here only closes one still
                // open from onResume.
                if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                }
                // Shows the server-supplied errorMessage with status kind 2 and leaves the typed
                // text in place so it can be sent again.
                APP.showStatus(activity3, 2, errorMessage);
            }else{
                if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                }
                APP.showStatus(activity3, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Turns a "yyyy-MM-dd" string into the localized "today" or "yesterday" label, or returns the
     * input unchanged for any other day; it throws ParseException if the text does not match the
     * pattern.
     */
    public String formatDateLabel(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date today = format.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 day lets Calendar cross month and year boundaries, which is why the year is
        // compared as well as the day of year.
        yesterday.add(Calendar.DATE, -1);

        if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return getResources().getString(R.string.s_today);
        } else if (cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return getResources().getString(R.string.s_yesterday);
        } else {
            // The caller compares the returned value with the today and yesterday strings and
            // formats other dates itself.
            return date;
        }
    }

    /**
     * Renders chatItems as message bubbles and day headers, with the layout chosen by each item's
     * amount value.
     */
    public class ChatAdapter extends BaseAdapter {

        public ChatAdapter() {
            LayoutInflater.from(activity3);
        }

        public int getCount() {
            return chatItems.size();
        }

        public Object getItem(int position) {
            return chatItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new view is inflated on every call and convertView is not reused, because the three
         * row kinds use different layouts.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Invoice currentItem = chatItems.get(position);
            LayoutInflater mInflater = (LayoutInflater) activity3.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View currentView;

            // "1" selects the right-side bubble, "2" the left-side bubble, and any other value
            // selects the date-header layout.
            if (currentItem.amount.contentEquals("1")) {
                currentView = mInflater.inflate(R.layout.c_item_call_center_right, null);
            } else if (currentItem.amount.contentEquals("2")) {
                currentView = mInflater.inflate(R.layout.c_item_call_center_left, null);
            } else {
                currentView = mInflater.inflate(R.layout.c_item_call_center_date, null);
            }

            TextView tv_date = (TextView)currentView.findViewById(R.id.date);
            TextView tv_text = (TextView)currentView.findViewById(R.id.text);

            // if it's a date currentItem
            if (currentItem.amount.contentEquals("0")){
                // The timestamp must contain a space followed by a time with at least one colon,
                // because strParts[1] and timeParts[1] are read without length checks.
                String[] strParts = currentItem.issueDate.split(" ");
                String[] timeParts = strParts[1].split(":");
                String txtDate = timeParts[0];
                String txtTime = timeParts[1];
                try {
                    // formatDateLabel runs again in the else-if branch; both calls parse the same
                    // day string.
                    if (formatDateLabel(strParts[0]).contentEquals(getResources().getString(R.string.s_today))) {
                        tv_text.setText(getResources().getString(R.string.s_today));
                    }else if(formatDateLabel(strParts[0]).contentEquals(getResources().getString(R.string.s_yesterday))){
                        tv_text.setText(getResources().getString(R.string.s_yesterday));
                    }else{
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = fmt.parse(strParts[0]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A day that is neither today nor yesterday is shown as day, short month
                        // name and year in the device's default locale.
                        SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
                        String outDate = fmtOut.format(date);
                        tv_text.setText(outDate);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // For message rows the timestamp is split on the space, and the time part is shown
                // with its last three characters removed.
                String[] bufferInvoiceNumber = currentItem.invoiceNumber.split(" ");
                // For example "D1 09:05:30" gives "09:05:30" after the split, and cutting three
                // characters leaves "09:05".
                tv_date.setText(bufferInvoiceNumber[1].substring(0, bufferInvoiceNumber[1].length() - 3));
                tv_text.setText(currentItem.issueDate);
            }

            return currentView;
        }
    }
}
