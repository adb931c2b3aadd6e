package tr.brirovex.istanbul.farmasi.app.checkout;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Test setup of the checkout tests: the request keys as the splash screen reads them, then a stored login.
final class Shop {
    static void keys() {
        String[] values = SplashScreen.stringFromJNI().split("\\[#\\]");
        APP.defaultText1 = values[0];
        APP.defaultText2 = values[1];
        APP.encryptionKey = values[2];
        APP.encryptionIv = values[3];
    }

    static void logIn(String number) {
        keys();
        Session.logIn(number);
    }
}
