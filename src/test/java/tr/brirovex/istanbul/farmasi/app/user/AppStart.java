package tr.brirovex.istanbul.farmasi.app.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import device.Phone;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.SplashScreen;

// The app started as the phone starts it (the splash sets the app's keys), then, if a member is given, logged in;
// and the phone's camera or gallery handing the picker a picture.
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

    /** The picker the screen started asks the camera (or gallery), which hands back a width x height picture; the
     *  picker's answer goes back to the screen. Returns the picked file. */
    public static File pick(Activity screen, int width, int height) throws IOException {
        Phone.run(100);
        ImagePickerActivity picker = (ImagePickerActivity) Phone.current;
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        Uri output = ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = photo(width, height);
        Intent answer = new Intent().setData(Uri.fromFile(shot));
        if (output != null) {
            java.nio.file.Files.copy(shot.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            answer = new Intent();
        }
        shadowOf(picker).receiveResult(ask.intent, Activity.RESULT_OK, answer);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(screen).receiveResult(new Intent(screen, ImagePickerActivity.class), shadowOf(picker).getResultCode(), result);
        Phone.current = screen;
        Phone.run(100);
        return new File(result.getStringExtra(ImagePicker.EXTRA_FILE_PATH));
    }
}
