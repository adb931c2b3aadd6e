package tr.brirovex.istanbul.farmasi.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.StatusDialog;
import backend.Backend;
import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        AppStart.start("1000001");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static StatusDialog send(String number) {
        ForgotPassword screen = Phone.launch(ForgotPassword.class, new Intent().putExtra("title", "Forgot password"));
        screen.numberInput.setText(number);
        screen.findViewById(tr.brirovex.istanbul.farmasi.R.id.tv_done).performClick();
        Phone.run(300);
        return (StatusDialog) Phone.dialog();
    }

    @Test
    public void knownMemberGetsTheResetMessage() {
        StatusDialog status = send("1000002");
        assertEquals("A new password was sent to mehmet.demir@mail.example.", status.tv_status_message.getText().toString());
        assertTrue(Backend.state().passwordResets.contains("1000002"));
    }

    @Test
    public void unknownMemberGetsTheError() {
        StatusDialog status = send("999");
        assertEquals("No member with the number 999 was found.", status.tv_status_message.getText().toString());
        assertTrue(Backend.state().passwordResets.isEmpty());
    }

    @Test
    public void emptyNumberIsAskedFor() {
        StatusDialog status = send(" ");
        assertEquals("Please enter your member number.", status.tv_status_message.getText().toString());
    }
}
