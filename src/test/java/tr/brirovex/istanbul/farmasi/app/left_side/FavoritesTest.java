package tr.brirovex.istanbul.farmasi.app.left_side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import app.dialog.CartAlertDialog;
import app.dialog.StatusDialog;
import app.dialog.VerticalAlertDialog;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static View row(Favorites screen, int i) {
        return screen.adapter.getView(i, null, screen.listView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void changeRemoveAndAddAllToTheCart() {
        Support.logIn("1000001");
        Backend.state().carts.clear();
        Favorites screen = Phone.launch(Favorites.class, new Intent().putExtra("title", "Favourites"));
        Phone.run(300);
        assertEquals(2, screen.adapter.getCount());
        assertEquals("Dr. C. Tuna Tea Tree Face Wash", text(row(screen, 0), R.id.name));
        assertEquals("2", text(row(screen, 1), R.id.tv_count));

        row(screen, 0).findViewById(R.id.img_plus).performClick();
        Phone.run(300);
        assertEquals(2, Backend.state().favorites.get(0).count);
        assertEquals("2", text(row(screen, 0), R.id.tv_count));

        row(screen, 1).findViewById(R.id.lay_remove).performClick();
        Phone.run(300);
        assertEquals(1, screen.adapter.getCount());
        assertEquals(2, Backend.state().favorites.size());

        screen.findViewById(R.id.tv_right).performClick();
        Phone.run(300);
        CartAlertDialog done = (CartAlertDialog) Phone.dialog();
        assertEquals("1 products are in your cart.", done.descView.getText().toString());
        List<State.CartLine> cart = Backend.state().carts.get("1000001");
        assertEquals("1000123", cart.get(0).code);
        assertEquals(2, cart.get(0).count);
        done.negativeLayout.performClick();
        assertTrue(Phone.dialog() == null);
    }

    @Test
    public void addOneThenGoToTheCartTab() {
        Support.logIn("1000001");
        Backend.state().carts.clear();
        Phone.launch(Main.class, new Intent());
        Phone.run(300);
        Favorites screen = Phone.launch(Favorites.class, new Intent().putExtra("title", "Favourites"));
        Phone.run(300);
        row(screen, 1).findViewById(R.id.lay_add).performClick();
        Phone.run(300);
        VerticalAlertDialog added = (VerticalAlertDialog) Phone.dialog();
        assertEquals("Farmasi Matte Lipstick 04 was added to your cart.", added.contentView.getText().toString());
        assertEquals(2, Backend.state().carts.get("1000001").get(0).count);
        // "go to cart": Main's cart tab (index 2) is chosen and the list closes (the tab itself joins with the cart tab)
        added.negativeView.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addAllWithNoFavouritesIsRefused() {
        Support.logIn("1000003");
        Favorites screen = Phone.launch(Favorites.class, new Intent().putExtra("title", "Favourites"));
        Phone.run(300);
        assertEquals(0, screen.adapter.getCount());
        screen.findViewById(R.id.tv_right).performClick();
        Phone.run(300);
        assertEquals("Your favourites list is empty.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        assertEquals(null, Backend.state().carts.get("1000003"));
    }

    @Test
    public void pullToRefreshShowsANewFavourite() {
        Support.logIn("1000001");
        Favorites screen = Phone.launch(Favorites.class, new Intent().putExtra("title", "Favourites"));
        Phone.run(300);
        assertEquals(2, screen.listView.getAdapter().getCount());
        State.Favorite favourite = new State.Favorite();
        favourite.id = "804";
        favourite.member = "1000001";
        favourite.product = "503";
        favourite.count = 1;
        Backend.state().favorites.add(favourite);

        screen.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(screen.listView.getCount(), screen.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(3, screen.listView.getAdapter().getCount());
        assertEquals("Nutriplus Vitamin C 30 Tablets", text(row(screen, 2), R.id.name));
    }
}
