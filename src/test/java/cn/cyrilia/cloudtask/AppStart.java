/*
 * A single Robolectric test with native graphics starts MainActivity, waits up to 15 s of real
 * time for the stored action list and a non-empty store grid, then prints whether that happened
 * and every visible text. It then draws the decor view into a bitmap and saves it as a PNG.
 * Without a reachable backend it still prints and writes the screen.
 */
package cn.cyrilia.cloudtask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.module.main.MainActivity;

/**
 * The start (README): runs the launcher activity under Robolectric against the stubs/ backend, lets the main
 * screen load, prints its texts and writes target/main-screen.png. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        final GridView store = (GridView) activity.findViewById(R.id.web_flow_cloud_task_store_grid_view);
        boolean loaded = AppHarness.idleUntil(() -> DBService.getInstance(activity).getActionById("action") != null
                && store.getCount() > 0, 15000);
        // A condition that never holds just runs the looper one more second of real time, so work
        // posted after loading is done before drawing.
        AppHarness.idleUntil(() -> false, 1000);
        System.out.println(loaded ? "main screen loaded" : "main screen not loaded within 15 s (is the backend up?)");
        for (String text : AppHarness.visibleTexts(screen)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's size; FileOutputStream below needs the target
        // directory to exist.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/main-screen.png");
    }
}
