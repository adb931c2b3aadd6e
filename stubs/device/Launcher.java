// The phone's part: the start command. Taps the launcher icon (SplashScreen) against the backend stand-in, lets the
// app run until it waits for the user, prints each screen on the way and writes a screenshot of the last one.
package device;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Backend.start();
        Phone.verbose = true;
        Phone.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Phone.run(5000);
        Phone.screenshot("target/screenshots/start.png");
        System.out.println("screenshot: target/screenshots/start.png");
        Phone.reset();
    }
}
