// The phone's part: on a phone, Android creates the manifest's providers before the app starts: CustomActivityOnCrash's
// init provider installs its crash handler, Firebase's sets up the default FirebaseApp. Robolectric runs no provider
// first, so this does both and then runs the app's own APP.onCreate; then it sets Fresco up again without its native
// code, which a phone's APK carries and the JVM can't load.
package device;

import android.os.Process;

import cat.ereza.customactivityoncrash.provider.CaocInitProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.FirebaseApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import tr.brirovex.istanbul.farmasi.APP;

public class PhoneApp extends APP {
    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler(null); // a new process: no crash handler of an earlier start
        new CaocInitProvider().attachInfo(this, null);
        FirebaseApp.initializeApp(this);
        super.onCreate();
        // Fresco's defaults keep downloads in native memory (libimagepipeline.so) and transcode JPEGs natively; the JVM
        // has neither, so: Java buffers and the Java transcoder
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
    }

    // The app's process killing itself (the crash handler does, then calls System.exit) ends the calling thread here,
    // not the JVM that runs the phone.
    @Implements(Process.class)
    public static class ProcessEnd extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            ShadowProcess.killProcess(pid);
            if (pid == myPid()) throw new ThreadDeath();
        }
    }
}
