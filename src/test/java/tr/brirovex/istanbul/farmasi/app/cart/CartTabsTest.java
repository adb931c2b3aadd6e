package tr.brirovex.istanbul.farmasi.app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.cart.ui.CartFragment;
import app.category.fragment.CategoryFragment;
import app.dialog.CartAlertDialog;
import app.dialog.StatusDialog;
import app.dialog.VerticalAlertDialog;
import app.quickorder.QuickOrderFragment;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;
import tr.brirovex.istanbul.farmasi.app.common.Products;
import tr.brirovex.istanbul.farmasi.app.tab.cart.PARENT_CART;
import tr.brirovex.istanbul.farmasi.app.tab.category.PARENT_CATEGORY;
import tr.brirovex.istanbul.farmasi.app.tab.menu.PARENT_MENU;
import tr.brirovex.istanbul.farmasi.app.tab.order.PARENT_ORDER;
import tr.brirovex.istanbul.farmasi.app.tab.packet.PARENT_PACKET;
import tr.brirovex.istanbul.farmasi.app.tab.quick.PARENT_QUICK;

@RunWith(RobolectricTestRunner.class)
public class CartTabsTest {
    Main main;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Session.keys();
        Session.logIn("1000001");
        cart().clear();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    // Main (launched once) with the given tab shown; the tab's activity becomes the phone's current screen.
    FragmentActivity open(int tab) {
        if (main == null) main = Phone.launch(Main.class, new Intent());
        main.tabHost.setCurrentTab(tab);
        Phone.run(500);
        Phone.current = main.activityManager.getActivity("tab" + tab);
        return (FragmentActivity) Phone.current;
    }

    static List<State.CartLine> cart() {
        return State.lines(Backend.state().carts, "1000001");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The activity the app started last, once the phone has started it.
    static Activity started() {
        Phone.run(300);
        return Phone.current;
    }

    @Test
    public void categoriesShowSubCategoriesAndOpenProducts() {
        CategoryFragment categories = (CategoryFragment) open(1).getSupportFragmentManager().findFragmentByTag("categoryFragment");
        assertEquals(3, categories.categoryList.getAdapter().getCount());
        View makeUp = categories.categoryAdapter.getView(0, null, categories.categoryList);
        assertEquals("Make-up", text(makeUp, R.id.name));
        assertEquals("Lips", text(categories.subCategoryAdapter.getView(0, null, categories.subCategoryList), R.id.name));

        categories.categoryAdapter.getView(1, null, categories.categoryList).performClick();
        assertEquals("Face", categories.subCategories.get(0).linkText);
        categories.subCategoryAdapter.getView(1, null, categories.subCategoryList).performClick();
        assertTrue(started() instanceof Products);
        assertEquals("22", Phone.current.getIntent().getStringExtra("category_id"));

        Phone.current = main.activityManager.getActivity("tab1");
        categories.categoryAdapter.getView(2, null, categories.categoryList).performClick();
        assertEquals("30", started().getIntent().getStringExtra("category_id"));
    }

    @Test
    public void cartShowsLinesChangesQuantityAndEmpties() {
        cart().add(new State.CartLine(Backend.state().product("101"), 2));
        CartFragment cart = (CartFragment) open(2).getSupportFragmentManager().findFragmentByTag("cartFragment");
        View row = cart.listLayout.getChildAt(0);
        assertEquals("Matte Lipstick Rose", text(row, R.id.name));
        assertEquals("299.80 TRY", text(row, R.id.price));
        assertEquals("2", Main.mainBadge.getText().toString());
        assertTrue(shadowOf(cart.webView).getLastLoadDataWithBaseURL().data.contains("299.80 TRY"));

        row.findViewById(R.id.img_plus).performClick();
        Phone.run(500);
        assertEquals(3, cart().get(0).count);
        assertEquals("3", text(cart.listLayout.getChildAt(0), R.id.tv_count));
        assertEquals("3", Main.mainBadge.getText().toString());
        cart.listLayout.getChildAt(0).findViewById(R.id.img_minus).performClick();
        Phone.run(500);
        assertEquals(2, cart().get(0).count);

        cart.listLayout.getChildAt(0).findViewById(R.id.img_delete).performClick();
        Phone.run(500);
        assertTrue(cart().isEmpty());
        assertEquals(View.VISIBLE, cart.emptyLayout.getVisibility());
        assertTrue(cart.emptyTitleText.getText().toString().endsWith("sepetiniz boş"));
        assertEquals(View.GONE, Main.mainBadge.getVisibility());

        cart.doneButton.performClick();
        assertTrue(Phone.dialog() instanceof VerticalAlertDialog);
        assertTrue(Phone.texts().contains(main.getString(R.string.s_no_item_in_basket)));
    }

    @Test
    public void cartRefusedChangeShowsTheServersMessage() {
        cart().add(new State.CartLine(Backend.state().product("101"), 2));
        CartFragment cart = (CartFragment) open(2).getSupportFragmentManager().findFragmentByTag("cartFragment");
        Backend.state().product("101").limit = 2;
        cart.listLayout.getChildAt(0).findViewById(R.id.img_plus).performClick();
        Phone.run(500);
        assertTrue(Phone.dialog() instanceof StatusDialog);
        assertTrue(Phone.texts().toString(), Phone.texts().contains("At most 2 of Matte Lipstick Rose can be ordered."));
        assertEquals(2, cart().get(0).count);
    }

    @Test
    public void suggestionsAddOrOpenAProductAndTheCartGoesToCheckout() {
        cart().add(new State.CartLine(Backend.state().product("101"), 1));
        PARENT_CART tab = (PARENT_CART) open(2);
        CartFragment cart = (CartFragment) tab.getSupportFragmentManager().findFragmentByTag("cartFragment");
        RecyclerView suggestions = cart.extraLayout.getChildAt(0).findViewById(R.id.rv_list);
        assertEquals("You may also like", text(cart.extraLayout.getChildAt(0), R.id.tv_title));
        RecyclerView.Adapter adapter = suggestions.getAdapter();
        RecyclerView.ViewHolder mascara = adapter.createViewHolder(suggestions, 0);
        adapter.bindViewHolder(mascara, 0);
        assertEquals("Volume Mascara", text(mascara.itemView, R.id.tv_name));
        mascara.itemView.findViewById(R.id.tv_add).performClick();
        Phone.run(500);
        assertEquals("103", cart().get(1).product);
        assertEquals(2, cart.listLayout.getChildCount());
        assertEquals("2", Main.mainBadge.getText().toString());

        RecyclerView.ViewHolder lotion = adapter.createViewHolder(suggestions, 0);
        adapter.bindViewHolder(lotion, 1);
        lotion.itemView.findViewById(R.id.lay_root).performClick();
        assertTrue(started() instanceof ProductDetail);
        assertEquals("105", Phone.current.getIntent().getStringExtra("product_id"));

        Phone.current = tab;
        cart.doneButton.performClick();
        assertTrue(started() instanceof CartDetails);

        Phone.current = tab;
        cart.clearLayout.performClick();
        Phone.run(500);
        assertTrue(cart().isEmpty());
        tab.onBackPressed();
        assertEquals(0, main.tabHost.getCurrentTab());
    }

    @Test
    public void quickOrderAddsBySearchAndMovesAllToTheCart() {
        open(2); // the cart tab opened first, while the cart is empty
        QuickOrderFragment quick = (QuickOrderFragment) open(3).getSupportFragmentManager().findFragmentByTag("quickOrderFragment");
        quick.addButton.performClick();
        quick.searchInput.setText("FR-10");
        Phone.run(300);
        assertEquals(2, quick.searchInput.getAdapter().getCount());
        ListView choices = new ListView(quick.activity);
        choices.setAdapter(quick.searchInput.getAdapter());
        quick.searchInput.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        Phone.run(500);
        assertEquals(1, State.lines(Backend.state().quickCarts, "1000001").size());

        for (int i = 0; i < 2; i++) {
            quick.cartAdapter.getView(0, null, quick.listView).findViewById(R.id.img_plus).performClick();
            Phone.run(500);
        }
        View row = quick.cartAdapter.getView(0, null, quick.listView);
        assertEquals("3", text(row, R.id.tv_count));
        assertEquals("449.70 TRY", text(row, R.id.price));
        assertEquals("3", APP.thirdBadge.getText().toString());

        quick.addCartLayout.performClick();
        Phone.run(500);
        CartAlertDialog moved = (CartAlertDialog) Phone.dialog();
        assertEquals("3 products were added to your cart.", moved.descView.getText().toString());
        moved.positiveLayout.performClick();
        Phone.run(500);
        assertEquals(2, main.tabHost.getCurrentTab());
        CartFragment cart = (CartFragment) ((FragmentActivity) main.activityManager.getActivity("tab2"))
                .getSupportFragmentManager().findFragmentByTag("cartFragment");
        assertEquals("3", text(cart.listLayout.getChildAt(0), R.id.tv_count));
        assertTrue(State.lines(Backend.state().quickCarts, "1000001").isEmpty());
    }

    @Test
    public void quickOrderTakesTheTappedSuggestion() {
        QuickOrderFragment quick = (QuickOrderFragment) open(3).getSupportFragmentManager().findFragmentByTag("quickOrderFragment");
        quick.addButton.performClick();
        quick.searchInput.setText("FR-10");
        Phone.run(300);
        // typing on narrows the drop-down to Lip Liner Nude, tapped before the new search answers
        quick.searchInput.setText("FR-1002");
        ListView choices = new ListView(quick.activity);
        choices.setAdapter(quick.searchInput.getAdapter());
        assertEquals(1, choices.getCount());
        quick.searchInput.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        Phone.run(500);
        assertEquals("102", State.lines(Backend.state().quickCarts, "1000001").get(0).product);
    }

    @Test
    public void tabsRecreatedHoldOneScreen() {
        Phone.waitForTasks(); // the app's tasks run on the phone's threads
        Class<?>[] tabs = {PARENT_MENU.class, PARENT_CATEGORY.class, PARENT_CART.class, PARENT_QUICK.class, PARENT_ORDER.class, PARENT_PACKET.class};
        for (Class<?> tab : tabs) {
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(tab.asSubclass(FragmentActivity.class)).setup();
            screen.recreate();
            assertEquals(tab.getSimpleName(), 1, screen.get().getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void tabsLeftBeforeTheirReplyDoNotCrash() {
        Phone.waitForTasks(); // the app's tasks run on the phone's threads
        Class<?>[] tabs = {PARENT_CATEGORY.class, PARENT_CART.class, PARENT_QUICK.class, PARENT_PACKET.class};
        for (Class<?> tab : tabs) {
            Session.logIn("1000001");
            Backend.state().sessions.clear(); // the session ends, so the reply is a failure
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(tab.asSubclass(FragmentActivity.class)).setup();
            Phone.current = screen.get();
            screen.pause().stop().destroy();
            Phone.run(300);
        }
    }

    @Test
    public void quickOrderLinesChangeAndGo() {
        State.lines(Backend.state().quickCarts, "1000001").add(new State.CartLine(Backend.state().product("106"), 2));
        QuickOrderFragment quick = (QuickOrderFragment) open(3).getSupportFragmentManager().findFragmentByTag("quickOrderFragment");
        quick.cartAdapter.getView(0, null, quick.listView).findViewById(R.id.img_plus).performClick();
        Phone.run(500);
        assertTrue(Phone.dialog() instanceof StatusDialog);
        assertTrue(Phone.texts().contains("At most 2 of Eau de Parfum Amber can be ordered."));
        Phone.dialog().dismiss();
        quick.cartAdapter.getView(0, null, quick.listView).findViewById(R.id.img_minus).performClick();
        Phone.run(500);
        assertEquals(1, State.lines(Backend.state().quickCarts, "1000001").get(0).count);
        quick.cartAdapter.getView(0, null, quick.listView).findViewById(R.id.img_delete).performClick();
        Phone.run(500);
        assertEquals(0, quick.cartAdapter.getCount());
        assertEquals(View.GONE, APP.thirdBadge.getVisibility());

        quick.cartLayout.performClick();
        assertEquals(2, main.tabHost.getCurrentTab());
        main.tabHost.setCurrentTab(2);
        assertEquals(2, main.tabHost.getCurrentTab());
        main.tabHost.setCurrentTab(0);
        main.centerTabButton.performClick();
        assertEquals(2, main.tabHost.getCurrentTab());
        Phone.run(500);
    }

    @Test
    public void quickOrderLoggedOutAsksForTheLogin() {
        APP.updateUserSession(true);
        State.lines(Backend.state().quickCarts, "").add(new State.CartLine(Backend.state().product("105"), 1));
        QuickOrderFragment quick = (QuickOrderFragment) open(3).getSupportFragmentManager().findFragmentByTag("quickOrderFragment");
        assertEquals(1, quick.cartAdapter.getCount());
        quick.addCartLayout.performClick();
        Phone.run(500);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(1, State.lines(Backend.state().quickCarts, "").size());
    }

    @Test
    public void expiredSessionLogsOut() {
        Backend.state().sessions.clear();
        Phone.launch(Main.class, new Intent()).tabHost.setCurrentTab(2);
        Phone.run(500);
        assertNull(APP.currentUser);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }
}
