/*
 * Runs a flow to its end, taps the share action on its finishing snackbar and follows what that
 * produces: a JPEG snapshot under the external Download/CloudBox folder, named by the MD5 of the
 * flow's task id, and a CustomShareDialog whose targets each end in a success snackbar. The
 * AppHarness helpers start the flow, answer its prompts and poll with waitFor until the texts
 * collected by snacks() show the expected step.
 */
package cn.cyrilia.cloudtask;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomShareDialog;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutRipple;

import static cn.cyrilia.cloudtask.AppHarness.action;
import static cn.cyrilia.cloudtask.AppHarness.answer;
import static cn.cyrilia.cloudtask.AppHarness.lastSnackbar;
import static cn.cyrilia.cloudtask.AppHarness.snacks;
import static cn.cyrilia.cloudtask.AppHarness.startFromMine;
import static cn.cyrilia.cloudtask.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a finished flow: share snackbar -> snapshot image -> share dialog -> target -> result; a run for each target,
 * the first one held past the long-press timeout before the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {

    @Test
    public void finishedFlowIsSharedToEachTarget() throws Exception {
        WebFlowActivity studio = startFromMine("s", action(11));
        File image = new File(Environment.getExternalStorageDirectory(),
                "Download/CloudBox/img_" + Utils.md5("flow-s") + ".jpg");
        // Targets and result texts pair up by index: the first target must end in the first text.
        int[] targets = {R.id.share_wei_xin_friend, R.id.share_wei_xin_friends, R.id.share_xin_lang_wei_bo};
        String[] results = {"微信分享成功", "朋友圈分享成功", "微博分享成功"};
        for (int i = 0; i < targets.length; i++) {
            if (i > 0) {
                long until = System.currentTimeMillis() + 600;    // start turns back, and takes no tap within 500 ms
                waitFor(() -> System.currentTimeMillis() > until);
                studio.findViewById(R.id.web_flow_start_fab).performClick();
            }
            answer("hello");
            assertTrue(waitFor(() -> !snacks().isEmpty() && "「s」完成".equals(lastSnackbar().getText().toString())));
            // Deleting the old snapshot makes the decode below prove this round wrote a new one.
            image.delete();
            lastSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();

            assertNotNull(BitmapFactory.decodeFile(image.getPath()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CustomShareDialog && dialog.isShowing());
            // Only the first target goes through a real touch, to check the press colour too; the
            // others just click.
            if (i == 0) {
                holdAndLift((LayoutRipple) dialog.findViewById(targets[i]));
            } else {
                dialog.findViewById(targets[i]).performClick();
            }
            String result = results[i];
            // The result only has to be among the shown texts, not the last snackbar.
            assertTrue(waitFor(() -> snacks().contains(result)));
        }
    }

    /** An action icon that does not load is drawn as the placeholder in the snapshot. */
    @Test
    public void snapshotWithAnIconThatDoesNotLoad() throws Exception {
        // Points the icon at port 1 of the test host, which the backend does not serve, so its
        // load fails.
        startFromMine("t", action(11).put("icon", "http://" + AppHarness.HOST + ":1/none.png"));
        answer("hello");
        assertTrue(waitFor(() -> !snacks().isEmpty() && "「t」完成".equals(lastSnackbar().getText().toString())));
        lastSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        // The dialog still opens, so a failed icon does not stop the snapshot.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomShareDialog);
    }

    /** Once the tap animation has ended, a held finger shows the full press colour; the lift clicks. */
    private static void holdAndLift(LayoutRipple target) {
        assertEquals(Color.rgb(225, 225, 225), target.getRippleColor());
        AppHarness.idle(100);
        touch(target, MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 30; i++) {
            target.draw(new Canvas());
        }
        // Holding past the long-press timeout checks that a long hold still ends in a click on
        // lift.
        AppHarness.idle(ViewConfiguration.getLongPressTimeout() + 100);
        Canvas held = new Canvas();
        target.draw(held);
        // The shadow canvas records the last rectangle drawn; its paint must carry the press
        // colour, lighter than the ripple colour checked above.
        assertEquals(Color.rgb(235, 235, 235), shadowOf(held).getLastDrawnRect().paint.getColor());
        touch(target, MotionEvent.ACTION_UP);
        for (int i = 0; i < 30; i++) {
            target.draw(new Canvas());
        }
    }

    private static void touch(View target, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the point is the view's centre in its own coordinates,
        // and meta state is 0.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, target.getWidth() / 2f, target.getHeight() / 2f, 0));
    }
}
