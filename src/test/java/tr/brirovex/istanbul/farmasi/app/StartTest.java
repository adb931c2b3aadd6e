package tr.brirovex.istanbul.farmasi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import app.data.User;
import app.dialog.CountrySelectDialog;
import app.dialog.MessageDialog;
import app.dialog.SimpleAlertDialog;
import app.dialog.StatusDialog;
import app.dialog.WelcomeDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.Session;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Backend.start();
        Phone.reset();
    }

    static void launch() {
        Phone.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        Phone.run(3000);
    }

    @Test
    public void firstStartPicksCountryThenIntroThenMain() {
        launch();
        CountrySelectDialog picker = (CountrySelectDialog) Phone.dialog();
        assertEquals("Türkiye", picker.countries.get(0).pathName);
        picker.countrySpinner.performClick();
        // United Kingdom has no sub-languages: picking it closes the picker
        picker.countrySpinner.getOnItemClickListener().onItemClick(null, null, 2, 2);
        Phone.run(3000);
        assertEquals("GB", APP.country.getCode());
        WelcomeDialog intro = (WelcomeDialog) Phone.dialog();
        assertEquals(3, intro.pager.getAdapter().getCount());
        intro.pager.setCurrentItem(2);
        Phone.run(600);
        intro.skipView.performClick();
        Phone.run(500);
        assertTrue(Phone.current instanceof Main);

        launch();
        assertTrue(Phone.current instanceof Main);
    }

    @Test
    public void storedLoginWithoutAMemberNumberPicksACountryFirst() {
        Session.keys();
        APP.currentUser = new User("", "Ayşe Yılmaz", "", "", "", "", "", "", "", "", "", "", "");
        launch();
        assertTrue(Phone.describe(), Phone.dialog() instanceof CountrySelectDialog);
    }

    @Test
    public void rootedPhoneShowsTheRootMessageAndTheAppCloses() {
        String tags = android.os.Build.TAGS;
        // a phone whose system is signed with test keys
        ReflectionHelpers.setStaticField(android.os.Build.class, "TAGS", "test-keys");
        try {
            Phone.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
            StatusDialog message = (StatusDialog) Phone.dialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_root_detected), message.tv_status_message.getText().toString());
            message.lay_status.performClick();
            Phone.run(1000);
            assertTrue(Phone.current.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.class, "TAGS", tags);
        }
    }

    @Test
    public void newerVersionShowsUpdateMessageWhoseButtonOpensTheStore() {
        Backend.state().app.version = "9.0.0";
        launch();
        MessageDialog message = (MessageDialog) Phone.dialog();
        assertTrue(Phone.texts().toString(), message.contentView.getText().length() > 0);
        message.okButton.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Backend.state().app.link, store.getDataString());
        assertTrue(Phone.current.isFinishing());
    }

    @Test
    public void repairMessageButtonClosesTheApp() {
        Backend.state().app.repair = true;
        launch();
        ((MessageDialog) Phone.dialog()).okButton.performClick();
        assertTrue(Phone.current.isFinishing());
    }

    @Test
    public void noServerShowsConnectionErrorAndRefreshRetries() {
        Backend.stop();
        launch();
        SimpleAlertDialog alert = (SimpleAlertDialog) Phone.dialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(tr.brirovex.istanbul.farmasi.R.string.s_connection_error),
                alert.titleView.getText().toString());
        Backend.start();
        alert.positiveView.performClick();
        Phone.run(3000);
        assertTrue(Phone.dialog() instanceof CountrySelectDialog);
    }

    @Test
    public void crashOnAnAppThreadShowsTheCrashScreenWhoseRestartGoesBackToTheSplash() throws InterruptedException {
        launch();
        Thread task = new Thread(() -> {
            throw new IllegalStateException("broken reply");
        });
        task.start();
        task.join();
        Phone.run(300);
        ActError error = (ActError) Phone.current;
        assertTrue(CustomActivityOnCrash.getStackTraceFromIntent(error.getIntent()).startsWith("java.lang.IllegalStateException: broken reply"));
        error.binding.restartButton.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(error.isFinishing());
    }
}
