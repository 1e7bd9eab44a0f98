package cn.cyrilia.cloudtask;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloudbackend.CloudTaskBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the stubs/ backend on this machine and Robolectric's paused main looper.
 */
public final class AppHarness {
    private static CloudTaskBackend sBackend;

    private AppHarness() {
    }

    /** Starts the backend once per JVM unless one already listens on its port. */
    public static synchronized void startBackend() throws IOException {
        String host = System.getProperty("cloudtask.server.host", "localhost");
        if (sBackend != null) {
            return;
        }
        try (Socket ignored = new Socket(host, CloudTaskBackend.HTTP_PORT)) {
            return;
        } catch (IOException notRunning) {
            sBackend = CloudTaskBackend.start(host);
        }
    }

    /**
     * Runs the main looper, its clock moving with real time as on a phone, until the condition holds, for at
     * most the given time.
     */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
