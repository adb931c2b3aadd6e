package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.StatusDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.user.AppStart;

@RunWith(RobolectricTestRunner.class)
public class UnsuspendUserTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static String status() {
        return ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString();
    }

    static String text(int id) {
        return ((TextView) Phone.current.findViewById(id)).getText().toString();
    }

    @Test
    public void suspendedMemberAsksToBeReactivatedIndividually() {
        AppStart.start("1000005");
        Phone.launch(UnsuspendUser.class, new Intent().putExtra("mainPart3", Backend.state().unsuspendLanding));
        assertEquals("With a sponsor", text(R.id.title3));
        Phone.current.findViewById(R.id.title3).performClick();
        Phone.run(100);
        assertTrue(Phone.current instanceof UnsuspendUserWithSponsor);
        assertEquals("Give them your member number and identity number", text(R.id.tv_code));
        Phone.current.findViewById(R.id.top_left).performClick();

        Phone.launch(UnsuspendUser.class, new Intent().putExtra("mainPart3", Backend.state().unsuspendLanding));
        Phone.current.findViewById(R.id.title4).performClick();
        Phone.run(100);
        UnsuspendUserIndividual individual = (UnsuspendUserIndividual) Phone.current;
        individual.titleView2.performClick();
        Phone.run(300);
        assertEquals("Your request was sent. We will call you soon.", individual.titleView1.getText().toString());
        assertEquals("Back to the shop", individual.titleView2.getText().toString());
        assertTrue(Backend.state().reactivationRequests.contains("1000005"));

        // a second request is refused
        Phone.launch(UnsuspendUserIndividual.class, new Intent().putExtra("mainPart3", Backend.state().unsuspendLanding));
        ((UnsuspendUserIndividual) Phone.current).titleView2.performClick();
        Phone.run(300);
        assertEquals("You already sent a request.", status());
    }

    @Test
    public void landingWithOnlyItsOptionsAndARequestAfterLoggingOut() {
        AppStart.start("1000005");
        // the home feed's flag may carry the options alone
        String options = Backend.state().unsuspendLanding.split("\\[---\\]")[0];
        Phone.launch(UnsuspendUser.class, new Intent().putExtra("mainPart3", options));
        Phone.current.findViewById(R.id.title4).performClick();
        Phone.run(100);
        assertTrue(Phone.current instanceof UnsuspendUserIndividual);
        assertEquals("", text(R.id.title2));

        // logged out meanwhile: the request still goes and its answer shows
        Phone.launch(UnsuspendUserIndividual.class, new Intent().putExtra("mainPart3", Backend.state().unsuspendLanding));
        APP.updateUserSession(true);
        ((UnsuspendUserIndividual) Phone.current).titleView2.performClick();
        Phone.run(300);
        assertEquals("Your membership is not suspended.", status());
    }
}
