// The phone's part: Firebase's init provider sets up the default FirebaseApp before the app starts on a phone;
// Robolectric runs no provider first, so this does that and then runs the app's own APP.onCreate.
package device;

import com.google.firebase.FirebaseApp;

import tr.brirovex.istanbul.farmasi.APP;

public class PhoneApp extends APP {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
