package tr.brirovex.istanbul.farmasi.app.checkout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// The checkout tests' finger: taps what the screen shows.
final class Shop {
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
