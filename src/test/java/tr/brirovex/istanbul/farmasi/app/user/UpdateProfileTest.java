package tr.brirovex.istanbul.farmasi.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baoyz.actionsheet.ActionSheet;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.dialog.SlideMenuDialog;
import app.dialog.StatusDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.HubTest;
import tr.brirovex.istanbul.farmasi.app.Main;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {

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

    static UpdateProfile open() {
        UpdateProfile screen = Phone.launch(UpdateProfile.class, new Intent().putExtra("title", "My profile"));
        Phone.run(300);
        return screen;
    }

    static EditText input(UpdateProfile screen, int row) {
        return screen.container.getChildAt(row).findViewById(R.id.input);
    }

    static String status() {
        return ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString();
    }

    @Test
    public void phoneIsChangedAndReadBackOnTheNextOpen() {
        UpdateProfile screen = open();
        assertTrue(screen.customerText.getText().toString().startsWith("Ayşe Yılmaz"));
        assertEquals(6, screen.container.getChildCount());
        assertEquals(InputType.TYPE_CLASS_TEXT, input(screen, 0).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals("https://shop.example/join?sponsor=1000001", screen.sponsorLink.getText().toString());
        input(screen, 3).setText("+905320000000");
        screen.doneButton.performClick();
        Phone.run(300);
        assertEquals("Your profile was saved.", status());
        assertEquals("+905320000000", Backend.state().member("1000001").phone);

        assertEquals("+905320000000", input(open(), 3).getText().toString());
    }

    @Test
    public void wrongEmailIsRefusedThenCorrectedOnTheSameScreen() {
        UpdateProfile screen = open();
        input(screen, 2).setText("not-a-mail");
        screen.doneButton.performClick();
        Phone.run(300);
        assertEquals("Please enter a valid e-mail address.", status());
        assertEquals("ayse.yilmaz@mail.example", Backend.state().member("1000001").email);

        input(screen, 2).setText("ayse.y@mail.example");
        screen.doneButton.performClick();
        Phone.run(300);
        assertEquals("Your profile was saved.", status());
        assertEquals("ayse.y@mail.example", Backend.state().member("1000001").email);
    }

    @Test
    public void avatarAsksForStorageThenUploadsThePickedPicture() throws Exception {
        UpdateProfile screen = open();
        screen.profileImage.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(screen).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.run(100);
        ActionSheet sheet = (ActionSheet) screen.getSupportFragmentManager().findFragmentByTag("actionSheet");
        ((ViewGroup) sheet.getView()).getChildAt(0).performClick(); // camera
        Phone.run(100);

        // the camera takes the picture and the picker hands it back, cropped square
        File photo = AppStart.pick(screen, 300, 200);
        Phone.run(300);

        assertEquals("Your picture was saved.", status());
        String avatar = Backend.state().member("1000001").avatar;
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())), avatar);
        assertTrue(screen.profileImage.getDrawable() instanceof BitmapDrawable);
        // kept with the stored login, so the next start shows it too
        assertEquals(APP.currentUser.charset, new com.google.gson.Gson().fromJson(APP.prefs.getString("USER", ""), app.data.User.class).charset);
        assertEquals(avatar, APP.decrypt(APP.currentUser.charset));
        assertTrue(open().profileImage.getDrawable() instanceof BitmapDrawable);

        // logged out, then in again from the side menu: the login brings the stored picture
        APP.updateUserSession(true);
        SlideMenuDialog menu = HubTest.openMenu(HubTest.home());
        menu.opLoginView.performClick();
        menu.numberInput.setText("1000001");
        menu.passwordInput.setText("Ayse2026");
        menu.loginButton.performClick();
        Phone.run(1500);
        assertEquals(avatar, APP.decrypt(APP.currentUser.charset));
    }

    @Test
    public void deadSessionGoesBackToLogin() {
        Backend.state().sessions.clear();
        open();
        assertNull(APP.currentUser);
        assertTrue(Phone.current instanceof Main);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }

    @Test
    public void sessionEndedWhileEditingGoesBackToLoginOnSave() {
        UpdateProfile screen = open();
        Backend.state().sessions.clear();
        screen.doneButton.performClick();
        Phone.run(300);
        assertNull(APP.currentUser);
        assertTrue(Phone.current instanceof Main);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }

    @Test
    public void copyAfterAFailedLoad() {
        Backend.stop();
        UpdateProfile screen = open();
        assertEquals(screen.getString(R.string.s_unexpected_connection_error_has_occured), status());
        screen.copyButton.performClick();
        assertEquals(screen.getString(R.string.s_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }
}
