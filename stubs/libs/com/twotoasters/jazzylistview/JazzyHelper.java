// Stand-in for library JazzyListView (com.twotoasters.jazzylistview:library), not served.
package com.twotoasters.jazzylistview;

/** The effect numbers of the library. */
public class JazzyHelper {
    public static final int STANDARD = 0;
}
