// Stand-in for library JazzyListView (com.twotoasters.jazzylistview:library), not served.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView; the scroll animation effect is only remembered (rows appear as they are). */
public class JazzyListView extends ListView {
    private int transitionEffect;

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }
}
