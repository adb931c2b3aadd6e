/*
 * Saves a non-empty registration id string under "regId" in the shared preferences; a null or
 * empty result leaves the stored value as it was.
 */
package app.core.screen.common;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;

import tr.brirovex.istanbul.farmasi.APP;

// Stores the received registration id in the preferences.
public final class PushRegistrationCallback implements OnSuccessListener {
    public static final PushRegistrationCallback INSTANCE = new PushRegistrationCallback();

    @Override
    public final void onSuccess(Object obj) {
        String str = (String) obj;
        String str2 = APP.defaultText1;
        if (!TextUtils.isEmpty(str)) {
            APP.prefsEditor.putString("regId", str);
            // commit writes synchronously, so the id is stored before the callback returns.
            APP.prefsEditor.commit();
        }
    }
}
