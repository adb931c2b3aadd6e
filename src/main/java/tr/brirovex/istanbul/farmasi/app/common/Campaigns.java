/*
 * Lists campaigns fetched from the server, showing each record's receiptNumber as one line of
 * text. LoadCampaignsTask runs once from onCreate and again on every pull-to-refresh. It posts
 * encrypted parameters, parses the XML reply into Receipt objects off the main thread, and its
 * onPostExecute places them in the campaigns field read by CampaignAdapter. A "LOGOUT" token sends
 * the user to Main to log in, while any other non-empty token is stored on the current user. The
 * loading dialog and the refresh header are both closed after every load, whatever its outcome.
 */
package tr.brirovex.istanbul.farmasi.app.common;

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

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import androidx.core.util.Pair;
import app.network.ApiClient;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.data.Receipt;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class Campaigns extends BaseFragmentActivity {
    /**
     * Holds the raw records of the last reply. It is reset to {""} before each parse, so a reply
     * without row elements leaves one empty record, which the check below treats as no campaigns.
     */
    public String[] campaignRows;
    /**
     * Stays null until the first successful load; the adapter is only created after it is
     * assigned.
     */
    public ArrayList<Receipt> campaigns;
    public CampaignAdapter adapter;
    public JazzyListView listView;
    public RefreshLayout refreshLayout;
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        // activity and loadingDialog are inherited fields. They are assigned here because the task
        // callbacks and the adapter use them.
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);
        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_listview);
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setTextColor(getResources().getColor(R.color.a_black11));
        titleText.setText(title);
        ImageView backIcon = findViewById(R.id.img_left);
        backIcon.setImageResource(R.drawable.b_ic_prew_white);
        backIcon.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout backButton = findViewById(R.id.top_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
               Campaigns.this.finish();
            }
        });
        // Pulling down reloads without the loading dialog; the refresh header is closed in
        // onPostExecute.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshLayout layout)
            {
               new Campaigns.LoadCampaignsTask().execute();
            }
        });
        listView = findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        // The empty view shows while the list has no adapter or an empty one, including after a
        // load that returned no campaigns.
        listView.setEmptyView(findViewById(android.R.id.empty));
        loadingDialog.show();
        // This is the first load; later ones come only from pull-to-refresh, since there is no
        // reload in onResume.
        new LoadCampaignsTask().execute();
    }
    public class LoadCampaignsTask extends AsyncTask<String, Void, String>
    {
        /**
         * Built in the background and published in onPostExecute, so the adapter never sees a
         * partial list.
         */
        ArrayList<Receipt> loaded;
        protected String doInBackground(String[] args)
        {
            String responseText = "";
            loaded = new ArrayList();
            ArrayList params = new ArrayList();
            params.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair(APP.defaultText1, APP.defaultText2));
            // Without a logged-in user, the token is sent as an empty string and the host value as
            // "0".
            params.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "0")));
            params.add(new Pair("param2", APP.encrypt(APP.country.pathId)));
            params.add(new Pair("param3", APP.encrypt(APP.languageId)));
            // param4 is added through addParamAndCreateBuilder, whose returned builder goes to
            // postRequest along with params.
            StringBuilder urlString = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param4", APP.encrypt("A")));
            String response = ApiClient.postRequest(urlString, "https://service.example/mobil", "/get_campaing_data_list.php", params);
            // A null, empty or "fail" reply skips parsing and ends as "false", which shows the
            // connection error.
            if(response != null && !response.contentEquals("") && !response.contentEquals("fail"))
            {
                try
                {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));
                    campaignRows = new String[]{""};
                    // The token and part1 are read from the whole document, so each pass over the
                    // rows reads the same values.
                    for(int i = 0; i < doc.getElementsByTagName("row").getLength(); ++i)
                    {
                        responseText = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // records are separated by [##], their fields by [#]
                        campaignRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }
                    // This returns before the token is saved, so onPostExecute can reset the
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
                        // An empty first record means no campaigns. The result is still "true" and
                        // an empty list is shown.
                        if(!campaignRows[0].contentEquals(""))
                        {
                            for(int i = 0; i < campaignRows.length; ++i)
                            {
                                String[] cat = campaignRows[i].split("\\[#\\]");
                                // Missing trailing fields default to "". For example, a two-field
                                // record fills the first two arguments and passes "" for the other
                                // seven, and fields past the ninth are ignored.
                                Receipt campaign = new Receipt(cat.length > 0 ? cat[0] : "", cat.length > 1 ? cat[1] : "", cat.length > 2 ? cat[2] : "", cat.length > 3 ? cat[3] : "", cat.length > 4 ? cat[4] : "", cat.length > 5 ? cat[5] : "", cat.length > 6 ? cat[6] : "", cat.length > 7 ? cat[7] : "", cat.length > 8 ? cat[8] : "");
                                loaded.add(campaign);
                            }
                        }
                        return "true";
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
            if(loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            // The refresh is finished in every outcome, so the pull-to-refresh header closes even
            // after a failed load.
            if(refreshLayout != null)
            {
               refreshLayout.finishRefresh();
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
               // Each successful load replaces the adapter with one reading the newly assigned
               // campaigns list.
               campaigns = loaded;
               adapter = new CampaignAdapter();
               listView.setAdapter(adapter);
               adapter.notifyDataSetChanged();
            }
            else
            {
               APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    public class CampaignAdapter extends BaseAdapter
    {
        LayoutInflater inflater = null;
        public CampaignAdapter()
        {
            inflater = LayoutInflater.from(Campaigns.this.activity);
        }
        @Override
        public int getCount()
        {
            return campaigns.size();
        }
        @Override
        public Object getItem(int position)
        {
            return campaigns.get(position);
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Receipt info = campaigns.get(position);
            CampaignHolder holder = null;
            // Rows are recycled: only a fresh view is inflated and its holder cached in the tag,
            // and later binds reuse that holder.
            if(convertView == null)
            {
               holder = new CampaignHolder();
               convertView = inflater.inflate(R.layout.c_item_faq_list, (ViewGroup)null);
               holder.title = (TextView)convertView.findViewById(R.id.title);
               convertView.setTag(holder);
            }
            else
            {
               holder = (CampaignHolder)convertView.getTag();
            }
            // Only the receiptNumber of each Receipt is displayed.
            holder.title.setText(info.receiptNumber);
            return convertView;
        }
        class CampaignHolder
        {
            TextView title;
        }
    }
}
