/*
 * Shows the signed-in user's notifications in a list, with pull-to-refresh and an edit mode that
 * adds a remove button to each row. Each onResume shows the loading dialog and starts
 * FetchNotificationsTask, which posts a form, parses the XML reply, splits the decoded text into
 * rows and fields, and fills the shared notifications list that a new adapter then binds. Tapping
 * a row's remove button stores its id in selectedId and runs RemoveNotificationTask, which reloads
 * the list on success. Both tasks save a non-empty token from the reply as the user's suffix, and
 * on "LOGOUT" send the user to Main to log in again.
 */
package tr.brirovex.istanbul.farmasi.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import app.network.LoadingDialog;
import app.data.Event;
import app.data.User;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.dialog.StatusDialog;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class Notifications extends BaseFragmentActivity {
    /**
     * Holds the serialized user under the "USER" key; onCreate reads it once.
     */
    public SharedPreferences prefs;
    public User user;
    /**
     * Form value for the language: onResume sets "2" when the device language is English and "1"
     * otherwise, before each fetch.
     */
    public String language = "1";

    public RefreshLayout refreshLayout;
    public JazzyListView listView;
    /**
     * Raw row strings from the last fetch, split on "[##]"; written on the background thread and
     * read right after in the same task.
     */
    public String[] rows;
    /**
     * Replaced with a fresh list at the start of every fetch; the header edit button reads its
     * size to decide whether toggling is allowed.
     */
    public ArrayList<Event> notifications;
    public NotificationsAdapter adapter;

    /**
     * Id of the row whose remove button was tapped last; RemoveNotificationTask sends it as
     * param2.
     */
    public String selectedId = "";
    /**
     * Read by the adapter on every bind to show or hide the remove controls; toggled by the header
     * button and reset in onResume.
     */
    public boolean editMode = false;

    /**
     * Filled by RemoveNotificationTask from the reply's part1 and part2; errorMessage is shown
     * only when status is "FAIL".
     */
    public String status, errorMessage;

    /**
     * Taken from the "call_type" intent extra; "1" makes closing this screen also bring Main to
     * the front.
     */
    public String callType = "0";

    /**
     * Fetches a notification list from the remote server via XML/HTTP.
     */
    public class FetchNotificationsTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // A new list on every run, so a refresh replaces the rows instead of appending to
            // them.
            notifications = new ArrayList<Event>();

            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            // An empty string stands in when there is no current user, because postForm throws on
            // null values.
            nameValuePairs.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<String, String>("param1", encodeBase64(user != null ? user.getHost() : "0")));
            nameValuePairs.add(new Pair<String, String>("param2", encodeBase64(language)));
            nameValuePairs.add(new Pair<String, String>("param3", encodeBase64("A")));
            String url = "https://api.retail-backend.example/mobil" + "/notifications/get_notifications.php";
            // postForm returns "fail" on any request error; that skips parsing and the task ends
            // with "false".
            String response = postForm(nameValuePairs, url);
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    Document xmlDocument = builder.parse(new ByteArrayInputStream(response.getBytes()));
                    String rowsText = "";
                    NodeList nodeList = null;
                    nodeList = xmlDocument.getElementsByTagName("row");
                    String token = "";
                    // Every pass reads the document's first token and part1, so the count of row
                    // elements only decides whether they are read at all; with no row element the
                    // token stays empty and rows is not reassigned.
                    for (int i = 0; i < nodeList.getLength(); ++i) {
                        token = APP.decrypt(APP.getXmlValue(xmlDocument, "token"));

                        rowsText = decodeBase64(getTagText(xmlDocument, "part1"));

                        // For example "a[##]b" gives two rows; an empty part1 gives a one-element
                        // array holding "".
                        rows = rowsText.split("\\[##\\]");
                    }
                    // "LOGOUT" ends the task as "login"; any other non-empty token becomes the
                    // user's new suffix and the session is saved with updateUserSession(false).
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    } else if (!token.contentEquals("")) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix(token);
                        }
                        APP.updateUserSession(false);
                    }
                    // Checking the first row catches the empty-reply case, where split still
                    // returns one empty string, and leaves the list empty.
                    if (!rows[0].contentEquals("")) {
                        String[] elements = null;

                        int row_size = rows.length;
                        for (int row = 0; row < row_size; ++row) {
                            elements = rows[row].split("\\[#\\]");

                            // Missing fields default to "": "7[#]Hi" gives id "7", title "Hi" and
                            // empty text, date and sender. Split also drops trailing empty fields,
                            // so "7[#]Hi[#][#]" yields the same two elements.
                            String id = elements.length > 0 ? elements[0] : "";
                            String title = elements.length > 1 ? elements[1] : "";
                            String text = elements.length > 2 ? elements[2] : "";
                            String date = elements.length > 3 ? elements[3] : "";
                            String sender = elements.length > 4 ? elements[4] : "";

                            // The adapter later reads venue as the title, eventDate as the date
                            // and eventName as the id to remove.
                            Event msg = new Event(id, title, text, date, sender);
                            notifications.add(msg);
                        }
                    }
                    // Reported as success even when the list is empty; the list's empty view then
                    // shows.
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        public void onPostExecute(String result) {

            // Runs on the UI thread; the dialog and the refresh animation are stopped in every
            // outcome before branching.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (result.contentEquals("login")) {
                // Marks the session as logged out, then opens Main with call_type "login",
                // clearing the activities above it.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // A new adapter wraps the list built in the background, so rows from the previous
                // fetch are dropped.
                adapter = new NotificationsAdapter(notifications);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                // Covers both "false" and any other result with the generic connection error,
                // dialog type 1.
                showMessage(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }

    }

    /**
     * Sends a request to remove the selected notification.
     */
    public class RemoveNotificationTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            nameValuePairs.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            // user is set here, since the list and its remove buttons exist only when onCreate
            // found a stored user.
            nameValuePairs.add(new Pair<String, String>("param1", encodeBase64(user.getHost())));
            nameValuePairs.add(new Pair<String, String>("param2", encodeBase64(selectedId)));
            nameValuePairs.add(new Pair<String, String>("param3", encodeBase64(language)));
            nameValuePairs.add(new Pair<String, String>("param4", encodeBase64("A")));
            String url = "https://api.retail-backend.example/mobil" + "/notifications/send_remove_notification_request.php";
            String response = postForm(nameValuePairs, url);

            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    Document xmlDocument = builder.parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nodeList = null;
                    nodeList = xmlDocument.getElementsByTagName("row");
                    String token = "";
                    // As in the fetch, each pass reads the first token, part1 and part2 of the
                    // whole document.
                    for (int i = 0; i < nodeList.getLength(); ++i) {
                        token = APP.decrypt(APP.getXmlValue(xmlDocument, "token"));

                        status = decodeBase64(getTagText(xmlDocument, "part1"));
                        errorMessage = decodeBase64(getTagText(xmlDocument, "part2"));
                    }
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    } else if (!token.contentEquals("")) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix(token);
                        }
                        APP.updateUserSession(false);
                    }
                    // "OK" maps to "true" and "FAIL" to "error"; any other status returns "hata",
                    // which onPostExecute treats like "false".
                    if (status.contentEquals("OK")) {
                        return "true";
                    } else if (status.contentEquals("FAIL")) {
                        return "error";
                    } else {
                        return "hata";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            // close progress dialog
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // Success reloads the whole list from the server instead of removing the row
                // locally; the loading dialog is not shown again for this reload.
                new FetchNotificationsTask().execute("");
            } else if (result.contentEquals("error")) {
                // Type 2 shows the message the server sent in part2.
                showMessage(activity, 2, errorMessage);
            } else {
                showMessage(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * List adapter that shows each notification's title, date and, in edit mode, a remove button.
     */
    public class NotificationsAdapter extends BaseAdapter {
        /**
         * The same list object that the fetch task built, not a copy.
         */
        public ArrayList<Event> items;
        public LayoutInflater inflater = null;

        public NotificationsAdapter(ArrayList<Event> items) {
            this.items = items;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            final Event event = items.get(position);
            // A new row view is inflated only when there is none to recycle; otherwise its cached
            // holder is reused, avoiding repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.c_item_notificaiton, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.text);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                viewHolder.removeView = (ImageView) convertView.findViewById(R.id.img_remove);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(event.venue);
            // Visibility of the icon and the label is set on every bind, because a recycled row
            // may keep its state from another position or mode.
            viewHolder.removeView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.tv_remove_label).setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind so a recycled row removes the event it now
            // shows, not an earlier one.
            viewHolder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // eventName carries the row id that the server expects for removal.
                    selectedId = event.eventName;
                    // The dialog is dismissed in RemoveNotificationTask.onPostExecute.
                    loadingDialog.show();
                    new RemoveNotificationTask().execute("");
                }
            });
            viewHolder.dateView.setText(event.eventDate);
            return convertView;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView dateView;
            public ImageView removeView;
        }
    }

    /**
     * Initializes this notifications screen: loads the stored user, prepares the header buttons,
     * the list and the pull-to-refresh layout. Without a stored user the screen is closed.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tasks and the adapter use this field as the context for intents, dialogs and the
        // inflater.
        activity = this;

        prefs = getApplicationContext().getSharedPreferences("myPrefs", getApplicationContext().MODE_PRIVATE);
        prefs.edit();
        Gson jsonSerializer = new Gson();
        String userJson = prefs.getString("USER", null);
        // Read before the user check so the closing branch below can also act on it.
        if (getIntent().hasExtra("call_type")) {
            callType = getIntent().getStringExtra("call_type");
        }
        // Without a stored user the screen closes at once and none of the views below are set up.
        if (userJson != null) {
            user = jsonSerializer.fromJson(userJson, User.class);

            // Created only here; onResume and row clicks call show() on it.
            loadingDialog = new LoadingDialog(Notifications.this, true);

            setContentView(R.layout.z_layout_listview3);

            // header: back, title, edit
            ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
            stub.setLayoutResource(R.layout.b_top_img_txt_txt);
            stub.inflate();

            // edit button toggles remove mode
            final AppCompatTextView editText = (AppCompatTextView) findViewById(R.id.tv_right);
            editText.setText(getString(R.string.s_edit));
            editText.setTextColor(getResources().getColorStateList(R.drawable.text_black));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the list is empty; the label is set from the old mode
                    // before flipping, so it reads edit outside edit mode and cancel inside it.
                    if (notifications.size() > 0) {
                        editText.setText(editMode ? getString(R.string.s_edit) : getString(R.string.s_cancel));
                        editMode = !editMode;
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // header title
            final TextView headerTitle = (TextView) findViewById(R.id.tv_title);
            headerTitle.setText(getString(R.string.s_notifications));

            // back button
            ImageView menuIcon = (ImageView) findViewById(R.id.img_left);
            menuIcon.setImageResource(R.drawable.b_ic_prew_white);
            menuIcon.setColorFilter(getResources().getColor(R.color.a_black11));
            LinearLayout leftMenuButton = (LinearLayout) findViewById(R.id.top_left);
            leftMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With call type "1" Main is brought to the front before this screen finishes;
                    // otherwise it just finishes.
                    if (callType.contentEquals("1")) {
                        Intent intent = new Intent(activity, Main.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            // initialize listview
            listView = (JazzyListView) findViewById(R.id.list);
            listView.setDividerHeight(0);
            listView.setTransitionEffect(JazzyHelper.STANDARD);
            // The empty view is shown automatically whenever the adapter has no rows.
            listView.setEmptyView(findViewById(android.R.id.empty));

            refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

            // pull-to-refresh reloads the list
            refreshLayout.setRefreshHeader(new ClassicsHeader(this));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // A pull-to-refresh reload shows no loading dialog; the fetch's onPostExecute
                    // stops the refresh animation.
                    new FetchNotificationsTask().execute("");
                }
            });

        } else {
            // Finishes first, then with call type "1" opens Main, without the new-task flag used
            // in the other branches.
            finish();
            if (callType.contentEquals("1")) {
                Intent intent = new Intent(activity, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    /**
     * Leaves edit mode, picks the language code and reloads the notifications.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen leaves edit mode before the list reloads.
        editMode = false;
        // set language
        language = Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage()) ? "2" : "1";

        // The dialog stays up until the fetch task's onPostExecute dismisses it.
        loadingDialog.show();
        new FetchNotificationsTask().execute("");
    }

    /**
     * Encodes a string to base64 with UTF-8.
     */
    public String encodeBase64(String data) {
        // UTF-8 bytes of the text; with NO_WRAP the result has no line breaks, so "A" becomes
        // "QQ==" as one form value.
        byte[] ba = null;
        try {
            ba = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(ba, Base64.NO_WRAP);
    }

    /**
     * Decodes an encoded base64 string with UTF-8.
     */
    public String decodeBase64(String data) {

        // DEFAULT accepts input with line breaks; malformed base64 throws here, and the callers'
        // catch blocks turn that into "false".
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // Stays "fail" only if UTF-8 is reported unsupported.
        String text = "fail";
        try {
            text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Sends a form-encoded POST request.
     *
     * @param keys HTTP key names with name-values.
     * @param url  URL to make the request.
     * @return response data, or "fail" on error.
     */
    public String postForm(List<Pair<String, String>> keys, String url) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Pair<String, String> nv : keys) {
                String n = nv.first;
                String v = nv.second;
                // A null name or value throws, and the outer catch turns it into "fail".
                if (n == null)
                    throw new NullPointerException("name == null");
                if (v == null)
                    throw new NullPointerException("value == null");
                form.add(n, v);
            }
            FormBody body = form.build();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("POST", body);
            Request request = builder.build();
            String data = "";
            // A new client is built for every request.
            OkHttpClient client = new OkHttpClient();
            try {
                // The body is returned for any HTTP status; only an IOException gives "fail".
                data = client.newCall(request).execute().body().string();

            } catch (IOException e) {
                data = "fail";
            }
            return data;
        } catch (Exception e) {
            return "fail";
        }
    }

    /**
     * Returns the text of the first element with the given tag name, or an empty string.
     *
     * @param xml     The XML document.
     * @param TagName The tag name.
     * @return The tag text content.
     */
    public String getTagText(Document xml, String TagName) {
        // Text of the first match, including nested text; a missing tag gives "", which decodes to
        // an empty string.
        return xml.getElementsByTagName(TagName).getLength() > 0 ? xml.getElementsByTagName(TagName).item(0).getTextContent() : "";
    }

    /**
     * Shows a status dialog with the given type and message.
     *
     * @param activity The activity the dialog belongs to.
     * @param type     Determines the type of the message.
     * @param message  The text to show.
     */
    public void showMessage(Activity activity, int type, String message) {
        // A new dialog is built and shown on each call.
        Dialog dy = new StatusDialog(activity, activity, type, message);
        dy.show();
    }
}
