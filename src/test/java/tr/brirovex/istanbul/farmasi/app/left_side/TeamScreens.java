package tr.brirovex.istanbul.farmasi.app.left_side;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.Session;

// Test setup for the side menu's team and report screens: the keys the start leaves, a logged-in member, the menu's intent.
final class TeamScreens {

    /** A member whose access token the backend no longer knows. */
    static void logInExpired(String number) {
        Session.logIn(number);
        Backend.state().sessions.clear();
    }

    static <T extends Activity> T open(Class<T> type, String title) {
        T a = Phone.launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("title", title));
        Phone.run(300);
        return a;
    }

    static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
