package tr.brirovex.istanbul.farmasi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.data.Path;
import app.dialog.ConsultantNumberDialog;
import app.dialog.ResultDialog;
import app.dialog.SimpleAlertDialog;
import app.dialog.SlideMenuDialog;
import app.dialog.StatusDialog;
import app.dialog.VerticalAlertDialog;
import app.home.main.HomeFragment;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;
import tr.brirovex.istanbul.farmasi.app.common.Products;
import tr.brirovex.istanbul.farmasi.app.tab.menu.PARENT_MENU;
import tr.brirovex.istanbul.farmasi.app.tab.packet.PARENT_PACKET;

// The hub: home tab, side menu with login and its routes, search, product detail, products, packages.
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Session.keys();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    /** A chosen country, logged out, as the country picker leaves it. */
    static void country(String code) {
        State.Country c = Backend.state().country(code);
        APP.country = new Path(c.id, c.name, c.locale, c.currency, c.language, c.code, c.flag, new ArrayList<>());
        APP.prefsEditor.putString("COUNTRY", new com.google.gson.Gson().toJson(APP.country)).commit();
    }

    public static HomeFragment home() {
        Phone.launch(Main.class, new Intent());
        Phone.run(2000);
        return (HomeFragment) PARENT_MENU.fragmentManager.findFragmentByTag("menuFragment");
    }

    public static SlideMenuDialog openMenu(HomeFragment home) {
        HomeFragment.topLeftLayout.performClick();
        Phone.run(1000);
        return (SlideMenuDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    /** The dialog's status message. */
    static String status() {
        return ((StatusDialog) ShadowDialog.getLatestDialog()).tv_status_message.getText().toString();
    }

    /** What an activity (or a tab's activity in it) started last. */
    static Intent next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && Phone.current != null) next = shadowOf(Phone.current).getNextStartedActivity();
        if (next == null && PARENT_MENU.fragmentManager != null) {
            Activity tab = PARENT_MENU.fragmentManager.findFragmentByTag("menuFragment").getActivity();
            next = shadowOf(tab).getNextStartedActivity();
        }
        return next;
    }

    static Activity started(Activity from) {
        Intent next = next();
        assertNotNull("nothing started", next);
        return Phone.launch(classOf(next), next);
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeFeedShowsSectionsAndLoginShowsTheMemberCard() {
        country("TR");
        HomeFragment home = home();
        assertEquals(4, home.contentContainer.getChildCount());
        assertEquals("Search products", home.searchInput.getHint().toString());

        SlideMenuDialog menu = openMenu(home);
        assertEquals(4, menu.menuItems.size());
        menu.opLoginView.performClick();
        menu.numberInput.setText("1000001");
        menu.passwordInput.setText("Ayse2026");
        menu.loginButton.performClick();
        Phone.run(1500);
        assertEquals("1000001", APP.currentUser.getHost());
        assertTrue(Backend.state().sessions.containsValue("1000001"));

        menu = openMenu(home);
        assertEquals(View.VISIBLE, menu.userLayout.getVisibility());
        assertTrue(texts(menu).toString(), texts(menu).contains("1000001 Ayşe Yılmaz"));
        assertEquals(26, menu.menuItems.size());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirMessages() {
        country("TR");
        HomeFragment home = home();
        SlideMenuDialog menu = openMenu(home);
        menu.opLoginView.performClick();
        menu.loginButton.performClick();
        assertEquals("Please enter Member number.", status());

        menu.numberInput.setText("1000001");
        menu.passwordInput.setText("wrong");
        menu.loginButton.performClick();
        Phone.run(1500);
        assertEquals("The member number or password is wrong.", status());
        assertNull(APP.currentUser);
    }

    @Test
    public void rememberMeFillsTheFormAgainUntilItIsUnticked() {
        country("TR");
        HomeFragment home = home();
        for (boolean remember : new boolean[]{true, false}) {
            SlideMenuDialog menu = openMenu(home);
            menu.opLoginView.performClick();
            menu.numberInput.setText("1000001");
            menu.passwordInput.setText("Ayse2026");
            if (menu.rememberMe != remember) menu.rememberLayout.performClick();
            menu.loginButton.performClick();
            Phone.run(1500);
            assertNotNull(APP.currentUser);
            assertFalse(APP.prefs.getString("remember", "").contains("Ayse2026"));

            menu = openMenu(home);
            int logout = menu.menuItems.size() - 1;
            menu.listView.performItemClick(null, logout, logout);
            Phone.run(1000);
            ((SimpleAlertDialog) ShadowDialog.getLatestDialog()).positiveView.performClick();
            Phone.run(1500);
            menu = openMenu(home);
            assertEquals(remember ? "1000001" : "", menu.numberInput.getText().toString());
            assertEquals(remember ? "Ayse2026" : "", menu.passwordInput.getText().toString());
        }
    }

    @Test
    public void searchPickAddTwoToCartAndMarkFavourite() {
        Session.logIn("1000001");
        HomeFragment home = home();
        home.searchInput.setText("lipstick r");
        Phone.run(1500);
        assertEquals(2, home.searchInput.getAdapter().getCount());
        // the drop-down's second row picked (Matte Lipstick Rose, then Red 01)
        android.widget.ListView dropDown = new android.widget.ListView(home.getActivity());
        dropDown.setAdapter(home.searchInput.getAdapter());
        home.searchInput.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        ProductDetail detail = (ProductDetail) started(home.getActivity());
        Phone.run(1500);
        assertEquals("Matte Lipstick Red 01", detail.tvName.getText().toString());

        detail.imgPlus.performClick();
        detail.tvDone.performClick();
        Phone.run(1500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerticalAlertDialog);
        // the seed's cart holds 3 already
        assertEquals(5, APP.mainBadgeCount);
        State.CartLine line = Backend.state().carts.get("1000001").stream().filter(l -> l.product.equals("107")).findFirst().get();
        assertEquals(2, line.count);

        detail.sparkView.performClick();
        Phone.run(1500);
        assertTrue(detail.sparkView.isChecked());
        assertTrue(Backend.state().favorites.stream().anyMatch(f -> f.member.equals("1000001") && f.product.equals("107")));
    }

    @Test
    public void suggestionOfTheNarrowedDropDownOpensItsProduct() throws Exception {
        country("TR");
        HomeFragment home = home();
        home.searchInput.setText("re");
        Phone.run(1500);
        // Dr. C. Tuna Tea Tree Face Wash, then Matte Lipstick Red 01
        assertEquals(2, home.searchInput.getAdapter().getCount());
        // typing on narrows the drop-down to the Red 01 row while the next search is still out
        home.searchInput.setText("red");
        for (int i = 0; i < 300 && home.searchInput.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        android.widget.ListView dropDown = new android.widget.ListView(home.getActivity());
        dropDown.setAdapter(home.searchInput.getAdapter());
        home.searchInput.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        ProductDetail detail = (ProductDetail) started(home.getActivity());
        Phone.run(1500);
        assertEquals("Matte Lipstick Red 01", detail.tvName.getText().toString());
    }

    @Test
    public void variantSwitchesTheProduct() {
        Session.logIn("1000001");
        ProductDetail detail = Phone.launch(ProductDetail.class, new Intent().putExtra("product_id", "107"));
        Phone.run(1500);
        assertEquals(2, detail.recyclerView.getAdapter().getItemCount());
        detail.recyclerView.measure(0, 0);
        detail.recyclerView.layout(0, 0, 1000, 200);
        detail.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Phone.run(1500);
        assertEquals("Matte Lipstick Nude 02", detail.tvName.getText().toString());
        assertEquals("108", detail.productId);
    }

    @Test
    public void addingMoreThanTheStockShowsTheServersMessage() {
        Session.logIn("1000001");
        ProductDetail detail = Phone.launch(ProductDetail.class, new Intent().putExtra("product_id", "108"));
        Phone.run(1500);
        for (int i = 0; i < 5; i++) detail.imgPlus.performClick();
        State.lines(Backend.state().carts, "1000001").add(new State.CartLine(Backend.state().product("108"), 1));
        detail.tvDone.performClick();
        Phone.run(1500);
        assertEquals("At most 3 of Matte Lipstick Nude 02 can be ordered.", status());
    }

    @Test
    public void productThatDidNotLoadTakesPlusAndReviewsTapsQuietly() {
        Session.logIn("1000001");
        Backend.stop();
        ProductDetail detail = Phone.launch(ProductDetail.class, new Intent().putExtra("product_id", "101"));
        Phone.run(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(tr.brirovex.istanbul.farmasi.R.string.s_unexpected_connection_error_has_occured), status());
        detail.imgPlus.performClick();
        detail.findViewById(tr.brirovex.istanbul.farmasi.R.id.lay_comment).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void loggedOutAddToCartOpensTheSideMenu() {
        country("TR");
        ProductDetail detail = Phone.launch(ProductDetail.class, new Intent().putExtra("product_id", "101"));
        Phone.run(1500);
        detail.tvDone.performClick();
        Phone.run(1500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SlideMenuDialog);
    }

    @Test
    public void productsListSortsAndScansABarcode() {
        country("TR");
        Products products = Phone.launch(Products.class, new Intent().putExtra("category_id", "10"));
        Phone.run(1500);
        // Make-up with its Lips (11) and Eyes (12): 101, 102, 107, 108 and 103
        assertEquals(5, products.gridView.getAdapter().getCount());
        products.sortId = "price_desc";
        products.new ProductListTask().execute();
        Phone.run(1500);
        assertEquals("103", products.products.get(0).id);
        // the opportunities filter reloads the list (2 products); while its answer waits to be shown, the list and its adapter agree
        products.oppoLayout.performClick();
        Phone.waitForTasks();
        assertEquals(products.gridView.getCount(), products.gridView.getAdapter().getCount());
        Phone.run(1500);
        assertEquals(2, products.gridView.getAdapter().getCount());
        products.searchEdit.setText("serum");
        Phone.waitForTasks();
        assertEquals(products.gridView.getCount(), products.gridView.getAdapter().getCount());
        Phone.run(1500);
        assertEquals(1, products.products.size());
        assertEquals("Vitamin C Face Serum", products.products.get(0).title);
        products.listChoiceLayout.performClick();
        assertEquals(1, products.viewMode);
        assertTrue(products.gridView.getAdapter() instanceof Products.GridAdapter);

        products.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "8690131106748"));
        Phone.run(1500);
        assertTrue(Phone.current instanceof ProductDetail);
        assertEquals("501", Phone.current.getIntent().getStringExtra("product_id"));

        products.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "0000"));
        Phone.run(1500);
        assertEquals("No product has the barcode 0000.", status());
    }

    @Test
    public void packagesListOpensAProduct() {
        country("TR");
        PARENT_PACKET packets = Phone.launch(PARENT_PACKET.class, new Intent());
        Phone.run(1500);
        app.packet.list.PacketListFragment list = (app.packet.list.PacketListFragment) packets.getSupportFragmentManager().findFragmentByTag("packetsFragment");
        assertEquals(2, list.listView.getAdapter().getCount());
        list.listView.getAdapter().getView(0, null, list.listView).performClick();
        assertEquals("109", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("product_id"));
    }

    @Test
    public void packagesPullToRefreshShowsANewPackage() {
        country("TR");
        PARENT_PACKET packets = Phone.launch(PARENT_PACKET.class, new Intent());
        Phone.run(1500);
        app.packet.list.PacketListFragment list = (app.packet.list.PacketListFragment) packets.getSupportFragmentManager().findFragmentByTag("packetsFragment");
        assertEquals(2, list.listView.getCount());
        Backend.state().packages.add("101");
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) list.refreshLayout).autoRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(list.listView.getCount(), list.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(3, list.listView.getCount());
        assertEquals("Matte Lipstick Rose", ((TextView) list.listView.getAdapter().getView(2, null, list.listView)
                .findViewById(tr.brirovex.istanbul.farmasi.R.id.name)).getText().toString());
    }

    @Test
    public void logoutAfterConfirmingEndsTheSession() {
        Session.logIn("1000001");
        HomeFragment home = home();
        SlideMenuDialog menu = openMenu(home);
        int logout = menu.menuItems.size() - 1;
        assertEquals("TOSIGNOUTFROMAPP", menu.menuItems.get(logout).type);
        menu.listView.performItemClick(null, logout, logout);
        Phone.run(1000);
        SimpleAlertDialog confirm = (SimpleAlertDialog) ShadowDialog.getLatestDialog();
        confirm.positiveView.performClick();
        Phone.run(1500);
        assertNull(APP.currentUser);
        assertTrue(Backend.state().sessions.isEmpty());
    }

    @Test
    public void menuEntryOpensItsScreen() {
        Session.logIn("1000001");
        HomeFragment home = home();
        SlideMenuDialog menu = openMenu(home);
        menu.listView.performItemClick(null, 8, 8);
        Phone.run(1000);
        assertTrue(Phone.current instanceof PARENT_PACKET);
        assertEquals("Packages", Phone.current.getIntent().getStringExtra("title"));
    }

    @Test
    public void forgottenConsultantNumberIsSentBySms() {
        country("TR");
        HomeFragment home = home();
        SlideMenuDialog menu = openMenu(home);
        menu.opLoginView.performClick();
        menu.forgotSponsorView.performClick();
        Phone.run(1500);
        ConsultantNumberDialog recovery = (ConsultantNumberDialog) ShadowDialog.getLatestDialog();
        ((TextView) recovery.findViewById(tr.brirovex.istanbul.farmasi.R.id.inputPhone)).setText("5321112233");
        recovery.findViewById(tr.brirovex.istanbul.farmasi.R.id.tvSend).performClick();
        Phone.run(1500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
        State.Sms sms = Backend.state().smsOutbox.get(0);
        assertEquals("+905321112233", sms.phone);
        assertEquals("Your consultant number is 1000001", sms.text);
    }

    @Test
    public void expiredSessionOnHomeAsksToLogInAgain() {
        Session.logIn("1000001");
        Backend.state().sessions.clear();
        home();
        assertNull(APP.currentUser);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
        Phone.run(1500);
        SlideMenuDialog menu = (SlideMenuDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.helloLayout.getVisibility());
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        Session.logIn("1000001");
        HomeFragment home = home();
        String[][] routes = {{"SEQUEFORSHOWKATALOG", "OnlineCatalogUrl"}, {"PRESENTFORBANKINFORMATIONVIEW", "BankInformation"},
                {"PRESENTFORSUSPENDEDMEMBERSVIEW", "SuspendedMembers"}, {"PRESENTFORCHAINBONUSTRANSACTIONVIEW", "ChainBonusList"},
                {"PRESENTFORBONUSDETAILVIEW", "PersonalityBonus"}, {"PRESENTFORPOINTDETAILVIEW", "PersonalityPoint"},
                {"PRESENTFORTRASACTIONREPORTVIEW", "TransactionReport"}, {"SEQUEFORSHOWREPORT", "Reports"},
                {"SEGUEFORPACKAGESVIEW", "PARENT_PACKET"}, {"SEQUETEAMMENAGEMENT", "TeamManagement"},
                {"SEQUEFORNEWBOTTOMUSER", "NewUser"}, {"SEQUEFORASKIDANAL", "UnsuspendEntrepreneur"},
                {"SEQUEFORACTIVITYREPORT", "ActivityReport"}, {"SEQUEFORRETURNSEQUNCE", "ReturnChain"},
                {"SEQUEFORRETURNFOLLOW", "ReturnTracking"}, {"SEQUEFORFAVORITIES", "Favorites"},
                {"SEGUEFORANNOUNCEMENT", "Announcements"}, {"SEQUEFORPANO", "FarmasiPanel"},
                {"SEQUEFORFEEDBACK", "SendFeedback"}, {"SEQUESHOWCONTACTVIEW", "IncidentCase"}};
        for (String[] route : routes) {
            SlideMenuDialog menu = openMenu(home);
            int i = 0;
            while (!menu.menuItems.get(i).type.equals(route[0])) i++;
            menu.listView.performItemClick(null, i, i);
            Phone.run(1000);
            assertEquals(route[0], route[1], Phone.current.getClass().getSimpleName());
            assertEquals(menu.menuItems.get(i).title, Phone.current.getIntent().getStringExtra("title"));
        }

        SlideMenuDialog menu = openMenu(home);
        menu.listView.performItemClick(null, 22, 22);
        Phone.run(1500);
        // the member's organisation (TeamApi)
        assertTrue(shadowOf(((app.dialog.WebViewDialog) ShadowDialog.getLatestDialog()).webView).getLastLoadDataWithBaseURL().data.contains("Group points: "));

        menu = openMenu(home);
        menu.listView.performItemClick(null, 21, 21);
        Phone.run(1000);
        assertTrue(home.getActivity().getSupportFragmentManager().findFragmentById(tr.brirovex.istanbul.farmasi.R.id.container)
                instanceof app.home.main.NotificationFragment);
    }

    @Test
    public void languageChangeRestartsTheApp() {
        Session.logIn("1000001");
        HomeFragment home = home();
        SlideMenuDialog menu = openMenu(home);
        menu.listView.performItemClick(null, 23, 23);
        Phone.run(1500);
        app.dialog.CountryDialog countries = (app.dialog.CountryDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) countries.findViewById(tr.brirovex.istanbul.farmasi.R.id.list);
        list.performItemClick(null, 2, 2);
        Phone.run(1500);
        assertEquals("GB", APP.country.getCode());
        assertNull(APP.currentUser);
        assertTrue(Phone.current instanceof Main);
    }

    @Test
    public void rightPanelTreeAndShortcuts() {
        country("TR");
        HomeFragment home = home();
        home.topRightLayout.performClick();
        Phone.run(1500);
        assertEquals("Call centre: 0850 222 00 00", home.callCenterLabel1.getText().toString());
        treelist.TreeListAdapter tree = (treelist.TreeListAdapter) home.categoryListView.getAdapter();
        assertEquals(3, tree.getCount());
        tree.getView(0, null, home.categoryListView).performClick();
        assertEquals(5, tree.getCount());
        tree.getView(1, null, home.categoryListView).performClick();
        Phone.run(500);
        assertTrue(Phone.current instanceof Products);
        assertEquals("11", Phone.current.getIntent().getStringExtra("category_id"));
    }

    @Test
    public void productLinkOpensItsProductOnceAndSuspendedMemberIsSentToReactivation() {
        Session.logIn("1000002");
        Backend.state().team.stats.get("1000002").suspended = true;
        Phone.launch(Main.class, new Intent().putExtra("call_type", "pid=104"));
        Phone.run(1500);
        assertTrue(Phone.current.getClass().getSimpleName(), Phone.current instanceof ProductDetail
                || Phone.current instanceof tr.brirovex.istanbul.farmasi.app.common.unsuspend.UnsuspendUser);
        Phone.run(1500);
        assertEquals("", Main.pendingLink);
    }
}
