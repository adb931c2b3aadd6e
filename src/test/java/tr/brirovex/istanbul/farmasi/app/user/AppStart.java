package tr.brirovex.istanbul.farmasi.app.user;

import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import device.Phone;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// The app started as the phone starts it (the splash sets the app's keys), then, if a member is given, logged in;
// and a picture as the phone's camera leaves it.
public final class AppStart {
    public static void start(String member) {
        Phone.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        Phone.run(1000);
        if (member != null) Session.logIn(member);
    }

    public static File photo(int width, int height) throws IOException {
        File file = File.createTempFile("camera", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
