package tr.brirovex.istanbul.farmasi.app.checkout;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.StatusDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.Campaigns;
import tr.brirovex.istanbul.farmasi.app.common.NewProductList;
import tr.brirovex.istanbul.farmasi.app.common.ProductComment;
import tr.brirovex.istanbul.farmasi.app.common.ScannerActivity;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Session.logIn("1000001");
    }

    @After
    public void tearDown() {
        Backend.start();
        Phone.reset();
    }

    @Test
    public void campaignsOfTheCountryAreListedAndRefreshed() {
        Campaigns campaigns = Phone.launch(Campaigns.class, new Intent().putExtra("title", "Campaigns"));
        Phone.run(300);
        assertEquals(2, campaigns.listView.getAdapter().getCount());
        assertTrue(Phone.texts().contains("Second lipstick 50% off"));
        assertFalse(Phone.texts().contains("Reducere de iarnă"));

        Backend.state().campaigns.remove(0);
        campaigns.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        // the new list is in, not yet shown: the list and its adapter still agree
        assertEquals(campaigns.listView.getCount(), campaigns.listView.getAdapter().getCount());
        Phone.run(1500);
        assertEquals(1, campaigns.listView.getAdapter().getCount());
    }

    @Test
    public void newProductsAreListed() {
        NewProductList list = Phone.launch(NewProductList.class, new Intent().putExtra("title", "New products"));
        Phone.run(300);
        assertTrue(Phone.texts().contains("Vitamin C Serum"));
        assertTrue(Phone.texts().contains("199.90 TL"));
        assertTrue(Phone.texts().contains("20% discount"));
        assertEquals(2, list.listView.getAdapter().getCount());

        Backend.state().newProducts.remove(0);
        list.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(list.listView.getCount(), list.listView.getAdapter().getCount());
        Phone.run(1500);
        assertEquals(1, list.listView.getAdapter().getCount());
    }

    @Test
    public void noServerShowsTheConnectionError() {
        Backend.stop();
        Phone.launch(Campaigns.class, new Intent().putExtra("title", "Campaigns"));
        Phone.run(300);
        assertTrue(Phone.dialog() instanceof StatusDialog);
    }

    @Test
    public void reviewsFromTheProductPage() {
        ProductComment reviews = Phone.launch(ProductComment.class, new Intent().putExtra("comment_data",
                "1[-]P1[-]Zeynep K.[-]5[-]Lovely smell, lasts all day.[-][-]2026-11-20[--]2[-]P1[-]Can D.[-]3[-]Good but small.[-][-]2026-11-25"));
        Phone.run(300);
        assertEquals(2, reviews.listView.getAdapter().getCount());
        assertTrue(Phone.texts().contains("Lovely smell, lasts all day."));
        assertTrue(Phone.texts().contains("2026-11-25"));
    }

    @Test
    public void scannerTorchCameraSwitchAndClose() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ScannerActivity scanner = Phone.launch(ScannerActivity.class, new Intent());
        scanner.flashButton.performClick();
        assertTrue(scanner.torchOn);
        assertEquals(R.drawable.ic_flash_on, shadowOf(scanner.flashButton.getDrawable()).getCreatedFromResId());
        scanner.flashButton.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(scanner.flashButton.getDrawable()).getCreatedFromResId());
        scanner.cameraButton.performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
        ScannerActivity again = Phone.launch(ScannerActivity.class, new Intent());
        again.closeButton.performClick();
        assertTrue(again.isFinishing());
    }
}
