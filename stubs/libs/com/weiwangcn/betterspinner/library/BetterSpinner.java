// Stand-in for BetterSpinner (com.weiwangcn.betterspinner:library, not served by any registry).
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** An AutoCompleteTextView used as a spinner: not typed into, a click shows the whole list, an item click sets the text. */
public class BetterSpinner extends AutoCompleteTextView {
    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setFocusable(false); // every tap is a click, no keyboard
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        showDropDown();
        return handled;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // no filtering: the list always holds every item
    }
}
