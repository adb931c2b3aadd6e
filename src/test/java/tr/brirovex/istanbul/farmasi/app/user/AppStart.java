package tr.brirovex.istanbul.farmasi.app.user;

import android.content.Intent;

import device.Phone;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// The app started as the phone starts it (the splash sets the app's keys), then, if a member is given, logged in.
final class AppStart {
    static void start(String member) {
        Phone.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        Phone.run(1000);
        if (member != null) Session.logIn(member);
    }
}
