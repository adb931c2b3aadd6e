package tr.brirovex.istanbul.farmasi;

import java.util.ArrayList;

import app.data.User;
import app.data.Path;
import backend.Backend;
import backend.State;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Test setup: a member logged in and a country chosen, stored as the app's login and country picker leave them.
public final class Session {

    // The request keys and the AES key and IV as SplashScreen reads them from the native library at each start.
    public static void keys() {
        String[] keys = SplashScreen.stringFromJNI().split("\\[#\\]");
        APP.defaultText1 = keys[0];
        APP.defaultText2 = keys[1];
        APP.encryptionKey = keys[2];
        APP.encryptionIv = keys[3];
    }

    public static void logIn(String number) {
        keys();
        State.Member member = Backend.state().member(number);
        State.Country country = Backend.state().country(member.country);
        APP.country = new Path(country.id, country.name, country.locale, country.currency, country.language, country.code,
                country.flag, new ArrayList<>());
        APP.prefsEditor.putString("COUNTRY", new com.google.gson.Gson().toJson(APP.country));
        User user = new User(number, member.name + " " + member.surname, number, "", "", "", "", "", "", "",
                number, "", "");
        user.setSuffix(Backend.state().login(number));
        APP.currentUser = user;
        APP.updateUserSession(false);
    }
}
