package tr.brirovex.istanbul.farmasi.app.left_side;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SlideMenuDialog;
import app.dialog.WebViewDialog;
import app.listing.ContentListActivity;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.app.HubTest;

@RunWith(RobolectricTestRunner.class)
public class FarmasiPanelTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    // the side menu's Dashboard entry, as the home tab's menu opens it
    FarmasiPanel openPanel() {
        SlideMenuDialog menu = HubTest.openMenu(HubTest.home());
        int i = 0;
        while (!menu.menuItems.get(i).type.equals("SEQUEFORPANO")) i++;
        menu.listView.performItemClick(null, i, i);
        Phone.run(1000);
        FarmasiPanel panel = (FarmasiPanel) Phone.current;
        shadowOf(panel.listView).populateItems();
        return panel;
    }

    @Test
    public void tilesOpenTheirScreens() {
        Session.logIn("1000001");
        FarmasiPanel panel = openPanel();
        assertEquals(6, panel.listView.getAdapter().getCount());
        assertEquals("Top 100", panel.items.get(0).stepName);

        panel.listView.getChildAt(1).performClick();
        Phone.run(300);
        ContentListActivity contents = (ContentListActivity) Phone.current;
        assertEquals("Managers of the month", contents.items.get(0).title);
        assertEquals("Fatma Arslan", contents.items.get(1).name);

        Phone.current = panel;
        panel.listView.getChildAt(2).performClick();
        Phone.run(300);
        WebViewDialog organisation = (WebViewDialog) Phone.dialog();
        String html = shadowOf(organisation.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Group points: 1960") && html.contains("<td>1</td><td>3</td><td>1</td>"));
        organisation.dismiss();

        panel.listView.getChildAt(0).performClick();
        Phone.run(300);
        assertTrue(Phone.current instanceof Top100);

        Phone.current = panel;
        panel.listView.getChildAt(5).performClick();
        Phone.run(300);
        assertTrue(Phone.current instanceof tr.brirovex.istanbul.farmasi.app.user.UpdateProfile);
    }

    @Test
    public void pullToRefreshShowsANewTile() {
        Session.logIn("1000001");
        FarmasiPanel panel = openPanel();
        State.Tile tile = new State.Tile();
        tile.id = "7";
        tile.title = "Bonus list";
        tile.image = "https://shop.example/images/pano/bonus.png";
        tile.segue = "SEQUEFORBONUSLIST";
        Backend.state().team.panel.get("52").add(tile);

        panel.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(panel.listView.getCount(), panel.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(7, panel.listView.getAdapter().getCount());
        assertEquals("Bonus list", panel.items.get(6).stepName);
    }
}
