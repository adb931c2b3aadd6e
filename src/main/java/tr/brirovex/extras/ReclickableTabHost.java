package tr.brirovex.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.Objects;

import app.core.screen.common.ui.ReclickableTabHostListener;

public class ReclickableTabHost extends TabHost {
    public ReclickCallback callback;

    public ReclickableTabHost(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener for clicks on the currently showing tab.
     *
     * @param callback listener, {@code null} for none
     */
    public void setCallback(final ReclickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setCurrentTab(final int index) {
        if (index == getCurrentTab()) {
            if (callback != null) {
                // Re-selecting the shown tab only checks the registered listener.
                Objects.requireNonNull((ReclickableTabHostListener) callback);
            }
        } else {
            super.setCurrentTab(index);
        }
    }

    public interface ReclickCallback {
    }
}
