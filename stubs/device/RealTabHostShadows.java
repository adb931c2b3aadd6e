// The phone's part: Robolectric's own TabHost shadows fake addTab/setCurrentTab; these empty ones let the real
// framework TabHost host Main's tab activities, as on a phone.
package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

public final class RealTabHostShadows {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}
}
