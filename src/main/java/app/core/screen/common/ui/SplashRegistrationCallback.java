/*
 * Saves a non-empty registration id string under "regId" in the shared preferences and commits it
 * at once; a null or empty result changes nothing.
 */
package app.core.screen.common.ui;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// Stores the received registration id in the preferences.
public final class SplashRegistrationCallback implements OnSuccessListener {
    public static final SplashRegistrationCallback INSTANCE = new SplashRegistrationCallback();

    @Override
    public final void onSuccess(Object obj) {
        // The cast expects the task result to be a String; any other type throws
        // ClassCastException.
        String str = (String) obj;
        int status = SplashScreen.status;
        if (!TextUtils.isEmpty(str)) {
            String str3 = "regId";
            APP.prefsEditor.putString(str3, str);
            APP.prefsEditor.commit();
        }
    }
}
