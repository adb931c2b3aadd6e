package tr.brirovex.istanbul.farmasi.app;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.core.screen.common.ui.CountryDismissListener;
import app.data.Card;
import app.data.MenuEntry;
import app.data.Path;
import app.dialog.CountryDialog;
import app.network.ApiClient;

import app.core.screen.common.ui.MainTabChangeListener;
import app.core.screen.common.ui.ReclickableTabHostListener;
import app.network.LoadingDialog;

import app.core.screen.common.ui.MenuItemClickListener;
import app.dialog.SlideMenuDialog;
import tr.brirovex.extras.ReclickableTabHost;
import tr.brirovex.istanbul.farmasi.app.tab.menu.PARENT_MENU;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.tab.cart.PARENT_CART;
import tr.brirovex.istanbul.farmasi.app.tab.category.PARENT_CATEGORY;
import tr.brirovex.istanbul.farmasi.app.tab.order.PARENT_ORDER;
import tr.brirovex.istanbul.farmasi.app.tab.quick.PARENT_QUICK;

// The main screen: five tabs (home, categories, cart in the centre button, quick order, my orders) with their badges.
public class Main extends AppCompatActivity {

    public static Main context;
    public static LoadingDialog loadingDialog;
    public static AppCompatTextView mainBadge;
    public static String launchData = "";
    public static String pendingLink = "";

    public LocalActivityManager activityManager;
    public ReclickableTabHost tabHost;
    public View centerTabButton;
    public int currentTab = 0;

    // The activity each tab hosts, by index.
    public static final Class<?>[] TAB_CONTENTS = {PARENT_MENU.class, PARENT_CATEGORY.class, PARENT_CART.class, PARENT_QUICK.class, PARENT_ORDER.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        loadingDialog = new LoadingDialog(this, true);
        readCallType(getIntent());

        setContentView(R.layout.z_tab_main);
        tabHost = (ReclickableTabHost) findViewById(android.R.id.tabhost);
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        tabHost.setup(activityManager);

        int[] titles = {R.string.s_home, R.string.s_category, 0, R.string.s_quick_order, R.string.s_my_orders};
        AppCompatTextView[] badges = new AppCompatTextView[5];
        for (int i = 0; i < 5; i++) {
            View indicator = getLayoutInflater().inflate(R.layout.z_tab_indicator, null);
            if (titles[i] != 0) ((TextView) indicator.findViewById(R.id.title)).setText(titles[i]);
            badges[i] = (AppCompatTextView) indicator.findViewById(R.id.badge);
            tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(indicator)
                    .setContent(new Intent(this, TAB_CONTENTS[i])));
        }
        APP.tabHost = tabHost;
        APP.firstBadge = badges[0];
        APP.secondBadge = badges[1];
        APP.thirdBadge = badges[3];
        APP.fourthBadge = badges[4];
        centerTabButton = findViewById(R.id.center_button);
        mainBadge = (AppCompatTextView) centerTabButton.findViewById(R.id.badge);

        tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
        tabHost.setCallback(new ReclickableTabHostListener(this));
        centerTabButton.setOnClickListener(new MainTabClickListener(this));
        if (launchData.contentEquals("login")) openSideMenu();
    }

    // call_type: absent, "0" or "1" open the home tab; "login" after an expired session; "pid=<id>" a product link.
    public void readCallType(Intent intent) {
        String callType = intent.getStringExtra("call_type");
        launchData = callType != null ? callType : "";
        pendingLink = launchData;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readCallType(intent);
        tabHost.setCurrentTab(0);
        if (launchData.contentEquals("login")) openSideMenu();
    }

    public TabHost getTabHost() {
        return tabHost;
    }

    public ArrayList<Path> countries = new ArrayList<>();
    // the side menu's entries while it is open over this screen
    public ArrayList<MenuEntry> menuItems = new ArrayList<>();

    // Loads the countries and their languages for the side menu's language choice.
    public class CountryLoadTask extends AsyncTask<String, Void, String> {
        public final Main outer = Main.this;

        @Override
        public String doInBackground(String... params) {
            countries = new ArrayList<>();
            List<Pair> postDataParam = new ArrayList<>();
            postDataParam.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postDataParam.add(new Pair(APP.defaultText1, APP.defaultText2));
            postDataParam.add(new Pair("param1", APP.encrypt("")));
            postDataParam.add(new Pair("param2", APP.encrypt("A")));
            postDataParam.add(new Pair("param3", APP.encrypt(APP.languageId)));
            String resultString = ApiClient.requestPost("https://api.example/SHOP/mobil", "/account_panel/get_country_data_list.php", postDataParam);
            if (resultString == null || resultString.contentEquals("") || resultString.contentEquals("fail")) return "false";
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(resultString.getBytes()));
                String token = APP.decrypt(APP.getXmlValue(document, "token"));
                if (token.contentEquals("LOGOUT")) return "login";
                if (!token.contentEquals("")) {
                    if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                    APP.updateUserSession(false);
                }
                String[] rows = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                for (int j = 0; j < rows.length && !rows[0].contentEquals(""); j++) {
                    String[] q = rows[j].split("\\[#\\]");
                    ArrayList<Card> cards = new ArrayList<>();
                    for (String cardRow : q.length > 7 && !q[7].contentEquals("") ? q[7].split("\\[--\\]") : new String[0]) {
                        String[] card = cardRow.split("\\[-\\]");
                        cards.add(new Card(card.length > 0 ? card[0] : "", card.length > 1 ? card[1] : "", card.length > 2 ? card[2] : ""));
                    }
                    countries.add(new Path(q.length > 0 ? q[0] : "", q.length > 1 ? q[1] : "", q.length > 2 ? q[2] : "",
                            q.length > 3 ? q[3] : "", q.length > 4 ? q[4] : "", q.length > 5 ? q[5] : "", q.length > 6 ? q[6] : "", cards));
                }
                return "true";
            } catch (Exception exInner) {
                exInner.printStackTrace();
                return "false";
            }
        }

        @Override
        public void onPostExecute(String result) {
            loadingDialog.dismiss();
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(Main.this, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                CountryDialog dialog = new CountryDialog(Main.this, countries, true);
                dialog.setOnDismissListener(new CountryDismissListener(this, dialog));
                dialog.show();
            } else {
                APP.showStatus(Main.this, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    public String menuTitle = "", menuBadge = "";

    // The side menu with its login form (call_type "login", after a session ended); its entries go to the core router.
    public void openSideMenu() {
        loadingDialog.show();
        new MenuLoadTask().execute();
    }

    public class MenuLoadTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            ArrayList<MenuEntry> entries = new ArrayList<>();
            List<Pair> postDataParam = new ArrayList<>();
            postDataParam.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postDataParam.add(new Pair(APP.defaultText1, APP.defaultText2));
            postDataParam.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postDataParam.add(new Pair("param2", APP.encrypt(APP.country.getTitle())));
            postDataParam.add(new Pair("param3", APP.encrypt("A")));
            postDataParam.add(new Pair("param4", APP.encrypt("1")));
            String resultString = ApiClient.requestPost("https://api.example/SHOP/mobil", "/account_panel/get_profile_settings_data_list.php", postDataParam);
            if (resultString == null || resultString.contentEquals("") || resultString.contentEquals("fail")) return "false";
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(resultString.getBytes()));
                String token = APP.decrypt(APP.getXmlValue(document, "token"));
                if (token.contentEquals("LOGOUT")) return "login";
                if (!token.contentEquals("")) {
                    if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                    APP.updateUserSession(false);
                }
                String[] rows = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                menuBadge = APP.decrypt(APP.getXmlValue(document, "part2"));
                menuTitle = APP.decrypt(APP.getXmlValue(document, "part3"));
                if (rows[0].contentEquals("")) return "false";
                for (String row : rows) {
                    String[] q = row.split("\\[#\\]");
                    entries.add(new MenuEntry(q.length > 0 ? q[0] : "", q.length > 1 ? q[1] : "", q.length > 2 ? q[2] : "", q.length > 3 ? q[3] : "",
                            q.length > 4 ? q[4] : "", q.length > 5 ? q[5] : "", q.length > 6 ? q[6] : "", q.length > 7 ? q[7] : ""));
                }
                menuItems = entries;
                return "true";
            } catch (Exception exInner) {
                exInner.printStackTrace();
                return "false";
            }
        }

        @Override
        public void onPostExecute(String result) {
            loadingDialog.dismiss();
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                openSideMenu();
            } else if (result.contentEquals("true")) {
                SlideMenuDialog dialog = new SlideMenuDialog(Main.this, APP.currentUser != null ? APP.currentUser.getPath() : menuTitle, menuBadge);
                dialog.setMenuItems(menuItems);
                dialog.listView.setOnItemClickListener(new MenuItemClickListener(Main.this, dialog));
                dialog.show();
            } else {
                APP.showStatus(Main.this, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    // Ends the session on the server: params[0] the member number, params[1] the session's access token.
    public class LogoutTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            List<Pair> postDataParam = new ArrayList<>();
            postDataParam.add(new Pair("access_token", params[1]));
            postDataParam.add(new Pair(APP.defaultText1, APP.defaultText2));
            postDataParam.add(new Pair("param1", APP.encrypt(params[0])));
            ApiClient.requestPost("https://api.example/SHOP/mobil", "/account_panel/send_logout_request.php", postDataParam);
            return "";
        }
    }

    // Opens the app anew, e.g. after the country or language has changed.
    public static void restart() {
        Intent intent = new Intent(context, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(isFinishing());
    }
}
