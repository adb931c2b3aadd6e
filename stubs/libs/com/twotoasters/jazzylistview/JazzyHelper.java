// stand-in for library JazzyListView (com.twotoasters.jazzylistview), not served: the effect constants the app names.
package com.twotoasters.jazzylistview;

public class JazzyHelper {
    public static final int STANDARD = 0;
}
