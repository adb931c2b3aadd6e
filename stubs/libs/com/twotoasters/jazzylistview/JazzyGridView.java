// Stand-in for library JazzyListView (com.twotoasters.jazzylistview:library), not served.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView; the library's scroll animations are left out. */
public class JazzyGridView extends GridView {
    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
