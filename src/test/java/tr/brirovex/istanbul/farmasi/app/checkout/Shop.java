package tr.brirovex.istanbul.farmasi.app.checkout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Test setup of the checkout tests: the request keys as the splash screen reads them, then a stored login.
final class Shop {
    static void keys() {
        String[] values = SplashScreen.stringFromJNI().split("\\[#\\]");
        APP.defaultText1 = values[0];
        APP.defaultText2 = values[1];
        APP.encryptionKey = values[2];
        APP.encryptionIv = values[3];
    }

    static void logIn(String number) {
        keys();
        Session.logIn(number);
    }

    // Taps the view showing the text (or the nearest clickable one around it), as a finger would.
    static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) throw new AssertionError("not on screen: " + text);
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) found = (View) found.getParent();
        found.performClick();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
