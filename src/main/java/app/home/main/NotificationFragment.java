/*
 * Shows the current user's notifications in a pull-to-refresh list and lets the user delete them
 * one at a time. onResume and each pull-down start LoadNotificationsTask. That task posts
 * encrypted parameters to the notifications service, parses the XML reply and, on the main thread,
 * puts a new NotificationAdapter into the list. The header's edit text toggles editMode, which the
 * adapter reads to show a remove control on each row. Tapping that control runs
 * RemoveNotificationTask, which starts a new load when it succeeds. Both tasks store a new session
 * token from the reply, and send the user to Main to log in when the token is LOGOUT.
 */
package app.home.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.Event;
import app.network.ApiClient;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class NotificationFragment extends Fragment {
    /**
     * Backs the current adapter. A successful load replaces this list with a new one rather than
     * clearing it, so the adapter and this field always point at the same list.
     */
    public ArrayList<app.data.Event> notifications = new ArrayList<>();
    public RefreshLayout refreshLayout; public LoadingDialog loadingDialog;
    public JazzyListView listView; public Activity activity;
    public NotificationAdapter adapter;
    /**
     * Set by RemoveNotificationTask on its background thread from the reply and read later in
     * onPostExecute; message is shown to the user only when status is FAIL.
     */
    public String message, status;
    /**
     * Reply text split on the [##] separator; one entry per notification.
     */
    public String[] notificationRows;
    /**
     * Id sent to the removal request. It is set from the tapped row's eventName just before
     * RemoveNotificationTask starts.
     */
    public String selectedNotificationId = "";
    public boolean editMode = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        loadingDialog = new LoadingDialog(activity, true);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        final String title = getArguments().getString("title", "");

        // optional editable right component
        ViewStub stub = (ViewStub) view.findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();
        // set right edit functionality
        final AppCompatTextView rightText = (AppCompatTextView) view.findViewById(R.id.tv_right);
        rightText.setText(getString(R.string.s_edit));
        rightText.setTextColor(getResources().getColorStateList(R.drawable.text_black));
        // The list is only non-empty after a successful load, and that load also creates the
        // adapter, so the size check also keeps adapter from being null here.
        rightText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (notifications.size() > 0) {
                    // The label is chosen from the old editMode before it flips: entering edit
                    // mode shows Cancel and leaving it shows Edit.
                    rightText.setText((editMode) ? getString(R.string.s_edit) : getString(R.string.s_cancel));
                    editMode = !editMode;
                    // Redraws the rows so getView shows or hides the remove controls for the new
                    // mode.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // set top texts
        TextView txtTop = (TextView) view.findViewById(R.id.tv_title);
        txtTop.setTextColor(getResources().getColor(R.color.a_black11));
        txtTop.setText(title);
        ImageView imgLeft = (ImageView) view.findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        ((LinearLayout) view.findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // With an empty back stack the tap does nothing.
                if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
            }
        });
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // onPostExecute calls finishRefresh, which ends the pull-down animation whatever
                // the result.
                new LoadNotificationsTask().execute();
            }
        });

        listView = (JazzyListView) view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        // The empty view is shown while the adapter has no rows, including before the first load
        // finishes.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.z_layout_listview3, container, false);
        return rootView;
    }

    public class NotificationAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public ArrayList<app.data.Event> items;

        public NotificationAdapter(ArrayList<app.data.Event> items) {
            this.items=items;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        public View getView(int position, View vi, ViewGroup parent) {
            ViewHolder holder;
            final Event item = items.get(position);
            // Rows are recycled: only a new row is inflated and given a ViewHolder, and a reused
            // row gets its holder back from its tag.
            if (vi == null) {
                holder=new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_notificaiton, null);
                holder.titleView = vi.findViewById(R.id.text);
                holder.dateView = vi.findViewById(R.id.date);
                holder.removeView = vi.findViewById(R.id.img_remove);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            holder.titleView.setText(item.venue);
            holder.removeView.setVisibility((editMode) ? View.VISIBLE : View.GONE);
            // The label is looked up on every call because ViewHolder does not cache it.
            vi.findViewById(R.id.tv_remove_label).setVisibility((editMode) ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind because a recycled row may now show a
            // different item.
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedNotificationId = item.eventName;
                    loadingDialog.show();
                    new RemoveNotificationTask().execute("");
                }
            });
            holder.dateView.setText(item.eventDate);

            return vi;
        }

        public class ViewHolder {
            public TextView titleView, dateView;
            public ImageView removeView;
        }
    }

    public class RemoveNotificationTask extends AsyncTask<String, String, Object> {
        public Object doInBackground(String... urls) {

            String xml;
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            // With no current user, an empty token and an empty encrypted host are sent.
            params.add(new Pair<>("access_token", (APP.currentUser != null) ? APP.currentUser.getSuffix() : "" ));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2 ));
            params.add(new Pair<>("param1", APP.encrypt((APP.currentUser != null) ? APP.currentUser.getHost() : "" )));
            params.add(new Pair<>("param2", APP.encrypt(selectedNotificationId)));
            params.add(new Pair<>("param3", APP.encrypt(APP.languageId)));
            StringBuilder requestBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param4", APP.encrypt("A")));
            xml = ApiClient.postRequest(requestBuilder, "https://service.example/mobil", "/notifications/send_remove_notification_request.php", params);
            // Parsing is skipped when there is no reply or the reply is the literal fail, and the
            // task then returns false.
            if ( (xml != null) && !xml.contentEquals("fail")) {
                try{
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
                    String suffix = "";

                    NodeList nl = doc.getElementsByTagName("row");
                    // The values are only read when at least one row element exists. Each pass
                    // calls getXmlValue on the whole document rather than on the row node.
                    for (int s = 0; s < nl.getLength(); s++) {
                        suffix = APP.decrypt(APP.getXmlValue(doc, "token"));
                        status = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        message = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    // LOGOUT ends the task at once; onPostExecute then sends the user to the login
                    // screen.
                    if (suffix.contentEquals("LOGOUT")) return "login";
                    // A non-empty token is stored on the user and the session is updated; an empty
                    // token leaves both as they are.
                    if (!suffix.contentEquals("")) {
                        if (APP.currentUser != null) APP.currentUser.setSuffix(suffix);
                        APP.updateUserSession(false);
                    }

                    if (status.contentEquals("OK")) return "true";
                    // FAIL maps to error, which shows the server's message; any other status maps
                    // to hata, which gets the generic error.
                    return (status.contentEquals("FAIL")) ? "error" : "hata";
                }
                catch (Exception e) { e.printStackTrace(); }
            }
            // Also reached when parsing throws, because the catch only prints the trace.
            return "false";
        }

        public void onPostExecute(Object obj) {
            String result = (String) obj;
            // The dialog is dismissed before the isAdded check, so it still closes if the fragment
            // has left its activity.
            if (loadingDialog != null) loadingDialog.dismiss();
            if (!isAdded()) return;

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if (result.contentEquals("true"))
                new LoadNotificationsTask().execute("");
            else if (result.contentEquals("error"))
                APP.showStatus(activity, 2, message);
            else APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    // loads the notification list
    public class LoadNotificationsTask extends AsyncTask<String, String, Object> {
        /**
         * Filled on the background thread and only handed to the adapter in onPostExecute, so the
         * list on screen is never changed mid-load.
         */
        public ArrayList<app.data.Event> loaded = new ArrayList<app.data.Event>();

        public Object doInBackground(String... urls) {
            String xml;
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("access_token", (APP.currentUser != null) ? APP.currentUser.getSuffix() : "" ));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            params.add(new Pair<>("param1", APP.encrypt((APP.currentUser != null) ? APP.currentUser.getHost() : "" )));
            params.add(new Pair<>("param2", APP.encrypt(APP.languageId)));
            StringBuilder requestBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param3", APP.encrypt("A")));
            xml = ApiClient.postRequest(requestBuilder, "https://service.example/mobil", "/notifications/get_notifications.php", params);
            if ( (xml != null) && !xml.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
                    String suffix = "";

                    NodeList nl = doc.getElementsByTagName("row");
                    for (int s = 0; s < nl.getLength(); s++) {
                        suffix = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // Keeps the last row's value. The text is split on [##] into notification
                        // rows.
                        notificationRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }
                    if (suffix.contentEquals("LOGOUT")) return "login";
                    if (!suffix.contentEquals("")) {
                        if (APP.currentUser != null) APP.currentUser.setSuffix(suffix);
                        APP.updateUserSession(false);
                    }

                    // read related properties
                    if (!notificationRows[0].contentEquals(""))
                        for (int i = 0; i < notificationRows.length; i++) {
                            // Each row is split on [#] into columns; a missing column becomes an
                            // empty string. For example, a[#]b[##]c gives two Events, built from
                            // (a, b, "", "", "") and (c, "", "", "", "").
                            String[] cols = notificationRows[i].split("\\[#\\]");
                            Event item = new Event( (cols.length > 0) ? cols[0] : "", (cols.length > 1) ? cols[1] : "", (cols.length > 2) ? cols[2] : "", (cols.length > 3) ? cols[3] : "", (cols.length > 4) ? cols[4] : "" );
                            loaded.add(item);
                        }

                    return "true";
                }
                catch (Exception e) { e.printStackTrace(); }
            }
            return "false";
        }

        public void onPostExecute(Object obj) {
            String result = (String) obj;
            if (loadingDialog != null) loadingDialog.dismiss();
            // Ends the pull-down animation whether or not the load started from a pull.
            if (refreshLayout != null) refreshLayout.finishRefresh();
            if (!isAdded()) return;
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Returns early so the generic error below is not shown on the login path.
                startActivity(intent); return;
            }

            if (result.contentEquals("true")) {
                // Both a false result and a hata result fall through to the generic error; an
                // empty successful reply still installs an empty adapter, so the empty view shows.
                notifications = loaded;
                adapter = new NotificationAdapter(notifications);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();     // notify adapter on change
            }
            else APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // LoadNotificationsTask dismisses this dialog when it finishes, so every return to the
        // screen shows it until the reload completes.
        loadingDialog.show();
        new LoadNotificationsTask().execute();
    }

}
