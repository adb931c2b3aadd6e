package tr.brirovex.istanbul.farmasi.app.left_side;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.Session;

// Test setup for the side-menu screens: the request keys as SplashScreen sets them, a logged-in member,
// and the phone's media player knowing the message sound.
final class Support {

    /** A new app process: no chat screen is open (their flags are statics, which outlive a test in this JVM). */
    static void freshProcess() {
        ChatMessages.isVisible = false;
        CallCenter.resumed = false;
    }

    static void logIn(String number) {
        Session.keys();
        APP.deviceId = "device-1";
        if (number != null) Session.logIn(number);
        // the phone's media player knows the app's message sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.right), new ShadowMediaPlayer.MediaInfo(100, 0));
    }
}
