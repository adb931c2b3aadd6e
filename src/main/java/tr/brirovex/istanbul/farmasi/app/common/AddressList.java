/*
 * Shows the user's saved addresses of one type in a list and returns the tapped one to the caller
 * as an AddressInfo extra under "selected_item" with RESULT_OK. Each onResume starts
 * LoadAddressesTask, which posts encrypted parameters to the address-list endpoint and parses the
 * XML reply off the main thread. Its onPostExecute then places the loaded records in the addresses
 * field that AddressAdapter reads. A delete tap stores the row's id in addressId before
 * DeleteAddressTask runs, and a successful delete starts a fresh load. Both tasks treat a "LOGOUT"
 * token as an ended session and send the user to Main to log in, while any other non-empty token
 * is saved onto the current user.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import app.network.ApiClient;
import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.data.AddressInfo;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class AddressList extends BaseFragmentActivity {
    /**
     * DeleteAddressTask writes this from the reply's part1 on the background thread and compares
     * it with "OK" or "FAIL". resultMessage comes from part2 and is shown to the user in
     * onPostExecute.
     */
    public String resultStatus;
    public String resultMessage;
    /**
     * Holds the id of the address whose delete button was tapped. DeleteAddressTask reads it, so
     * it must be set before that task starts.
     */
    public String addressId;
    /**
     * Comes from the launching intent. It is sent with the list request and stamped on every
     * loaded AddressInfo, and the value "1" hides the add button.
     */
    public String addressType;
    public JazzyListView listView;
    /**
     * Stays null until the first successful load; AddressAdapter reads it directly and is only
     * created after it is assigned.
     */
    public ArrayList<AddressInfo> addresses;
    public Intent resultIntent;
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.z_layout_listview2);
        resultIntent = new Intent();
        // A cancelled result is set up front so that leaving through the back button or system
        // back reports RESULT_CANCELED with no selection.
        setResult(RESULT_CANCELED, resultIntent);
        String title = getIntent().getStringExtra("title");
        addressType = getIntent().getStringExtra("address_type");
        // The header row is inflated into the stub at runtime, so the header views below can only
        // be looked up after inflate().
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();
        ImageView backIcon = findViewById(R.id.img_left);
        backIcon.setImageResource(R.drawable.b_ic_prew_white);
        backIcon.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout backButton = findViewById(R.id.top_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
               AddressList.this.finish();
            }
        });
        ImageView addIcon = findViewById(R.id.img_right);
        LinearLayout addButton = findViewById(R.id.top_right);
        if(!addressType.contentEquals("1"))
        {
            addIcon.setImageResource(R.drawable.b_ic_plus);
            ((TextView) findViewById(R.id.tv_right_label)).setText(R.string.s_add);
            addIcon.setColorFilter(getResources().getColor(R.color.a_black11));
            addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView)
                {
                   // NewAddress is started plainly, not for a result; a newly added address still
                   // appears because onResume reloads the list when this screen comes back to the
                   // front.
                   AddressList.this.startActivity(new Intent(AddressList.this.activity, NewAddress.class).putExtra("title", AddressList.this.getString(R.string.s_add_address)).putExtra("address_type", AddressList.this.addressType));
                }
            });
        }
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setTextColor(getResources().getColor(R.color.a_black11));
        titleText.setText(title);
        listView = findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        // A transparent divider with a 5dp height leaves a gap between rows instead of a drawn
        // line.
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dp5));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }
    public void onResume()
    {
        super.onResume();
        // This runs on every return to the screen, including after NewAddress, so the list is
        // reloaded from the server each time. The dialog is dismissed in the task's onPostExecute.
        loadingDialog.show();
        new LoadAddressesTask().execute();
    }
    public class LoadAddressesTask extends AsyncTask<String, Void, String>
    {
        /**
         * Filled off the main thread and only handed to the activity in onPostExecute, so the
         * adapter never sees a half-built list.
         */
        ArrayList<AddressInfo> loaded;
        protected String doInBackground(String[] args)
        {
            String responseText = "";
            loaded = new ArrayList();
            ArrayList params = new ArrayList();
            // Without a logged-in user, the token is sent as an empty string and the host value as
            // "0".
            params.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair(APP.defaultText1, APP.defaultText2));
            params.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "0")));
            params.add(new Pair("param2", APP.encrypt(APP.country.pathId)));
            params.add(new Pair("param3", APP.encrypt(APP.country.getCode())));
            params.add(new Pair("param4", APP.encrypt("A")));
            // param5 goes through addParamAndCreateBuilder instead of straight into the list; the
            // builder it returns is passed to postRequest together with params.
            StringBuilder urlString = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param5", APP.encrypt(addressType)));
            String response = ApiClient.postRequest(urlString, "https://service.example/mobil", "/cart_controls/get_address_list.php", params);
            // A null, empty or "fail" reply skips parsing and ends as "false", which shows the
            // connection error.
            if(response != null && !response.contentEquals("") && !response.contentEquals("fail"))
            {
                try
                {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));
                    String[] items = new String[0];
                    // The token and part1 are read from the whole document, not from the current
                    // row, so every pass reads the same values.
                    for(int i = 0; i < doc.getElementsByTagName("row").getLength(); ++i)
                    {
                        responseText = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // records are separated by [##], their fields by [#]
                        items = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }
                    // This returns before any token is saved, so onPostExecute can reset the
                    // session and open the login screen.
                    if(responseText.contentEquals("LOGOUT"))
                    {
                        return"login";
                    }
                    else
                    {
                        // A non-empty token replaces the current user's stored one and is
                        // persisted through updateUserSession(false).
                        if(!responseText.contentEquals(""))
                        {
                            if(APP.currentUser != null)
                            {
                                APP.currentUser.setSuffix(responseText);
                            }
                            APP.updateUserSession(false);
                        }
                        // Splitting an empty part1 gives [""], so an empty first record means the
                        // server sent no addresses. In that case loaded stays empty but the result
                        // is still "true", and an empty list is shown.
                        if(!items[0].contentEquals(""))
                        {
                            for(int i = 0; i < items.length; ++i)
                            {
                                String[] cat = items[i].split("\\[#\\]");
                                // Missing trailing fields become empty strings. For example,
                                // "a[#]b[#]c" fills the first three arguments and passes "" for
                                // the next six, and any field past the ninth is dropped.
                                AddressInfo address = new AddressInfo(cat.length > 0 ? cat[0] : "", cat.length > 1 ? cat[1] : "", cat.length > 2 ? cat[2] : "", cat.length > 3 ? cat[3] : "", cat.length > 4 ? cat[4] : "", cat.length > 5 ? cat[5] : "", cat.length > 6 ? cat[6] : "", cat.length > 7 ? cat[7] : "", cat.length > 8 ? cat[8] : "", addressType);
                                loaded.add(address);
                            }
                        }
                        return "true";
                    }
                }
                catch(Exception e)
                {
                    // Parse or decode errors fall through to "false".
                    e.printStackTrace();
                }
            }
            return "false";
        }
        protected void onPostExecute(String result)
        {
            if(loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            // The session is reset with true, and Main is brought to the front with call_type
            // "login", clearing the screens above it.
            if(result.contentEquals("login"))
            {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if(result.contentEquals("true"))
            {
                // Each successful load sets a new adapter, which reads the addresses field that
                // now points at this load's list.
                addresses = loaded;
                AddressAdapter adapter = new AddressAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else
            {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    public class AddressAdapter extends BaseAdapter
    {
        LayoutInflater inflater = null;
        public AddressAdapter()
        {
            inflater = LayoutInflater.from(AddressList.this.activity);
        }
        @Override
        public int getCount()
        {
            return addresses.size();
        }
        @Override
        public Object getItem(int position)
        {
            return addresses.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final AddressInfo info = addresses.get(position);
            AddressHolder holder = null;
            // Rows are recycled. A view is inflated and its holder cached in the tag only when
            // none is passed in; otherwise the cached holder is reused.
            if(convertView == null)
            {
                holder = new AddressHolder();
                convertView = inflater.inflate(R.layout.c_item_address_list, (ViewGroup)null);
                holder.title = convertView.findViewById(R.id.title);
                holder.content = convertView.findViewById(R.id.content);
                holder.deleteButton = convertView.findViewById(R.id.img_delete);
                convertView.setTag(holder);
            }
            else
            {
                holder = (AddressHolder)convertView.getTag();
            }
            String contentText = info.address + " " + info.city;
            holder.title.setText(info.title);
            holder.content.setText(contentText);
            // Listeners are reattached on every bind, so a recycled row acts on the address it now
            // shows and not the one it first held.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                   // addressId is a shared field, so the delete task works on whichever row was
                   // tapped last.
                   AddressList.this.addressId = info.id;
                    AddressList.this.loadingDialog.show();
                    new AddressList.DeleteAddressTask().execute();
                }
            });
            // Addresses flagged "1" get no delete button. Visibility is set in both branches
            // because a recycled row may still carry the other state.
            if(info.defaultFlag.contentEquals("1"))
            {
                holder.deleteButton.setVisibility(View.GONE);
            }
            else
            {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            // The label copies the button's visibility, so the two always appear or hide together.
            convertView.findViewById(R.id.tv_delete_label).setVisibility(holder.deleteButton.getVisibility());
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                   // Picking a row returns it with RESULT_OK, replacing the cancelled result set
                   // in onCreate.
                   AddressList.this.resultIntent = new Intent();
                    AddressList.this.resultIntent.putExtra("selected_item", info);
                    AddressList.this.setResult(RESULT_OK, AddressList.this.resultIntent);
                    AddressList.this.finish();
                }
            });
            return convertView;
        }
        /**
         * Caches the row's subviews so findViewById runs only once per inflated row.
         */
        class AddressHolder
        {
            TextView title;
            TextView content;
            ImageView deleteButton;
        }
    }
    /**
     * Sends a delete request for addressId and maps the reply to "login", "true", "error" or
     * "false" for onPostExecute.
     */
    public class DeleteAddressTask extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String[] args)
        {
            ArrayList params = new ArrayList();
            params.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair(APP.defaultText1, APP.defaultText2));
            params.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "0")));
            params.add(new Pair("param2", APP.encrypt(addressId)));
            params.add(new Pair("param3", APP.encrypt(APP.country.pathId)));
            params.add(new Pair("param4", APP.encrypt(APP.country.getCode())));
            StringBuilder urlString = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param5", APP.encrypt("A")));
            String response = ApiClient.postRequest(urlString, "https://service.example/mobil", "/cart_controls/delete_address_request.php", params);
            if(response != null && !response.contentEquals("") && !response.contentEquals("fail"))
            {
                try
                {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));
                    String items = "";
                    // As in the load task, the values come from the whole document. resultStatus
                    // and resultMessage are written here on the background thread and read later
                    // in onPostExecute.
                    for(int i = 0; i < doc.getElementsByTagName("row").getLength(); ++i)
                    {
                        items = APP.decrypt(APP.getXmlValue(doc, "token"));
                        resultStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        resultMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if(items.contentEquals("LOGOUT"))
                    {
                        return"login";
                    }
                    else
                    {
                        if(!items.contentEquals(""))
                        {
                            if(APP.currentUser != null)
                            {
                                APP.currentUser.setSuffix(items);
                            }
                            APP.updateUserSession(false);
                        }
                        // Only "OK" and "FAIL" are mapped; any other status falls through to
                        // "false" and the generic connection error.
                        if(AddressList.this.resultStatus.contentEquals("OK"))
                        {
                            return "true";
                        }
                        else if(AddressList.this.resultStatus.contentEquals("FAIL"))
                        {
                            return "error";
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            return "false";
        }
        protected void onPostExecute(String result)
        {
            if(result.contentEquals("login"))
            {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if(result.contentEquals("true"))
            {
                // The loading dialog stays open on success because the reload started next
                // dismisses it when it finishes.
                APP.showStatus(activity, 3, resultMessage);
                new LoadAddressesTask().execute();
            }
            else if(result.contentEquals("error"))
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                APP.showStatus(activity, 2, resultMessage);
            }
            else
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
