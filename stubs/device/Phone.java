// The phone's part: what Android does between the app's screens and Robolectric doesn't: it starts the activities
// the app asks for, lets the app's background tasks and timers run, and tells what the screen shows.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public final class Phone {
    public static Activity current;
    public static boolean verbose;
    static String shown = "";

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        current = activity;
        print();
        return activity;
    }

    // Lets the app run for the given time of the phone's clock, starting what it asks for on the way.
    public static void run(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            waitForTasks();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            print();
        }
        waitForTasks();
    }

    static void print() {
        String screen = describe();
        if (verbose && !screen.equals(shown)) System.out.println(screen);
        shown = screen;
    }

    // The app's AsyncTasks run on the phone's threads, started when the phone's clock moves on (a request takes
    // longer than a frame) and counted, so the clock waits for their answers.
    static final AtomicInteger pending = new AtomicInteger();
    static final ExecutorService threads = Executors.newCachedThreadPool();
    static final List<Runnable> queued = new ArrayList<>();
    static final Executor tasks = command -> {
        pending.incrementAndGet();
        synchronized (queued) {
            queued.add(() -> {
                try {
                    command.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        }
    };

    public static void waitForTasks() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        synchronized (queued) {
            queued.forEach(threads::execute);
            queued.clear();
        }
        long end = System.currentTimeMillis() + 20000;
        while (pending.get() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context == current ? dialog : null;
    }

    // The screen as a line: the activity, the dialog over it and the texts shown.
    public static String describe() {
        Dialog dialog = dialog();
        return "screen: " + current.getClass().getSimpleName()
                + (dialog != null ? " + " + dialog.getClass().getSimpleName() : "") + " " + texts();
    }

    public static List<String> texts() {
        Dialog dialog = dialog();
        List<String> texts = new ArrayList<>();
        collect(dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            ListAdapter choices = view instanceof AutoCompleteTextView ? ((AutoCompleteTextView) view).getAdapter() : null;
            for (int i = 0; choices != null && i < choices.getCount(); i++) texts.add("choice: " + choices.getItem(i));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static void screenshot(String path) throws Exception {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void reset() {
        current = null;
        // requests a test left unstarted end with it (as with the app's process), not in the next test
        synchronized (queued) {
            pending.addAndGet(-queued.size());
            queued.clear();
        }
        FirebaseApp.clearInstancesForTest();
    }
}
