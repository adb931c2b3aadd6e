package tr.brirovex.istanbul.farmasi.app.left_side;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Test setup for the side-menu screens: the request keys as SplashScreen sets them and a logged-in member.
final class Support {

    static void logIn(String number) {
        String[] keys = SplashScreen.stringFromJNI().split("\\[#\\]");
        APP.defaultText1 = keys[0];
        APP.defaultText2 = keys[1];
        APP.encryptionKey = keys[2];
        APP.encryptionIv = keys[3];
        APP.permissionStatus = "device-1";
        if (number != null) Session.logIn(number);
    }
}
