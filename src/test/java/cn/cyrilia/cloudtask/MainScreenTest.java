/*
 * Drives MainActivity under Robolectric on a fixed 360x640dp xhdpi screen and checks the main
 * screen through its views and through DBService. The tests cover the two-page pager, with "mine"
 * at the left and the store one page to the right, and store data loading into the grid and topic
 * carousel. They also cover store dialogs that add a flow to "mine", drag and delete edit mode on
 * the "mine" grid, a failed store request, and an analytics flush. Each test builds a fresh
 * activity and waits with AppHarness.idleUntil or idle before checking results of background work.
 * The helpers at the end read views by visibility, position and text.
 */
package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.app.Dialog;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.cyrilia.cloudtask.common.constant.VersionConfiguration;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the launcher, its store page and its "mine" page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @Test
    public void startShowsToolbarMineAndStorePagesSyncsActionsAndGuidesFirstStart() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so its views are
        // laid out before they are looked up.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Outside edit mode the overflow action shows and the edit-complete button is hidden; the
        // drag test later checks that these two swap.
        assertTrue(shown(main.findViewById(R.id.fragment_content_toolbar_action_overflow_rl)));
        assertFalse(shown(main.findViewById(R.id.fragment_content_toolbar_edit_complete_rl)));
        ViewPager pager = main.findViewById(R.id.fragment_content_vp);
        ViewGroup indicator = main.findViewById(R.id.fragment_content_indicator);
        // Indicator tabs follow the pager pages: index 0 is "mine" and index 1 is the store, so
        // clicking child 1 below must select page 1.
        assertEquals(asList("我的", "商店"), AppHarness.visibleTexts(indicator));
        View mine = main.findViewById(R.id.view_cloud_task_root_fl);
        assertEquals(0, mine.getLeft());
        // The store grid's parent starts exactly one pager width to the right of "mine", which
        // sits at 0, so each page fills the pager.
        assertEquals(pager.getWidth(), ((View) main.findViewById(R.id.web_flow_cloud_task_store_grid_view).getParent()).getLeft());
        indicator.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The "action" record is written by background sync, so the test polls for up to 10000 ms
        // instead of reading once.
        assertTrue(AppHarness.idleUntil(() -> DBService.getInstance(main).getActionById("action") != null, 10000));
        assertTrue(DBService.getInstance(main).getActionById("action").getJsonString().contains("查天气"));
        // On a first start the "mine" page shows the guide text.
        assertTrue(AppHarness.visibleTexts(mine).contains("开始引导"));
        main.findViewById(R.id.web_flow_guide_cancel_iv).performClick();
        // A second, freshly built activity must not show the guide, so dismissing it is kept
        // beyond the first activity's views.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(AppHarness.visibleTexts(again.findViewById(R.id.view_cloud_task_root_fl)).contains("开始引导"));
    }

    @Test
    public void storeFlowDialogAddSavesItToMineAndCancelSavesNothing() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View store = main.findViewById(R.id.web_flow_cloud_task_store_grid_view);
        // Store data arrives asynchronously; "一键发微博" showing up is taken as the sign that the grid
        // is filled before other cards are read.
        assertTrue(AppHarness.idleUntil(() -> find(store, "一键发微博") != null, 10000));
        // find returns the title TextView, and its parent is the card that takes the click.
        View flow = (View) find(store, "网页摘录").getParent();
        // The card shows three icons, matching the three step lines the dialog lists below.
        assertEquals(3, ((ViewGroup) flow.findViewById(R.id.item_cloud_task_store_flow_icons_ll)).getChildCount());
        ViewPager topics = main.findViewById(R.id.cloud_task_store_viewPager);
        assertEquals(asList("定位查天气", "天气翻译"), names(topics, R.id.item_cloud_task_store_recommend_name));
        // One indicator child per carousel page, so two topics give two children.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.cloud_task_store_viewPager_ll)).getChildCount());

        flow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is taken right after the click, then the main looper is idled so its content
        // is filled before its texts are read.
        shadowOf(getMainLooper()).idle();
        assertTrue(AppHarness.visibleTexts(dialog.getWindow().getDecorView()).containsAll(asList("网页摘录",
                "输入网址，打开网页摘录一段文字，发送给微信好友", "输入网址", "打开网页摘录文字", "发送文字给微信好友")));
        dialog.findViewById(R.id.dialog_store_add_tv).performClick();
        // Add closes the dialog and stores exactly one WebFlow whose JSON carries the flow's name.
        assertFalse(dialog.isShowing());
        List<WebFlow> saved = DBService.getInstance(main).getAllWebFlows();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getJsonString().contains("网页摘录"));
        // Idling again lets the "mine" grid refresh; names skips the add cell because that cell
        // has no name view.
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("网页摘录"), names(main.findViewById(R.id.view_cloud_task_grid_view), R.id.item_cloud_task_mine_name_tv));

        ((View) find(store, "一键发微博").getParent()).performClick();
        // The second card's dialog is cancelled, and the stored count must stay at 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_store_cancel_tv).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, DBService.getInstance(main).getAllWebFlows().size());
    }

    /** The topic carousel stays in the window and answers a tap after a layout during its fade-in. */
    @Test
    public void storeCarouselStaysAttachedThroughItsFadeInAndOpensItsDialog() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View store = main.findViewById(R.id.web_flow_cloud_task_store_grid_view);
        assertTrue(AppHarness.idleUntil(() -> find(store, "一键发微博") != null, 10000));
        View topics = main.findViewById(R.id.cloud_task_store_viewPager);
        // A layout pass runs while the carousel reports transient state, then another after
        // clearing it, and the carousel must still be attached afterwards.
        topics.setHasTransientState(true);
        store.requestLayout();
        shadowOf(getMainLooper()).idle();
        topics.setHasTransientState(false);
        store.requestLayout();
        shadowOf(getMainLooper()).idle();
        assertTrue(topics.isAttachedToWindow());

        // The previous dialog is kept so the check below can tell a newly opened dialog from an
        // earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        int[] at = new int[2];
        int[] grid = new int[2];
        topics.getLocationInWindow(at);
        // Both positions are in window coordinates; subtracting the grid's origin gives the
        // carousel centre in the store's own coordinates. For example, a carousel at (40, 300),
        // 640x300 in size, inside a grid at (0, 200) is tapped at (360, 250).
        store.getLocationInWindow(grid);
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same time and point makes a tap rather than a drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            store.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] - grid[0] + topics.getWidth() / 2f,
                    at[1] - grid[1] + topics.getHeight() / 2f, 0));
        }
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        // The dialog opened by the tap shows the first topic, "定位查天气".
        assertTrue(AppHarness.visibleTexts(dialog.getWindow().getDecorView()).contains("定位查天气"));
    }

    @Test
    public void mineDragEntersEditModeAndSavesOrderDeleteRemovesFlowCompleteEnds() throws Exception {
        DBService db = DBService.getInstance(RuntimeEnvironment.getApplication());
        // Three flows are stored before the activity starts, each with a null order and a false
        // flag, and each JSON carries the name shown on its cell.
        for (String name : asList("A", "B", "C")) {
            db.insertWebFlow(new WebFlow(name, "{\"name\":\"" + name + "\",\"actions\":[]}", null, false));
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.web_flow_guide_cancel_iv).performClick();
        ViewGroup grid = main.findViewById(R.id.view_cloud_task_grid_view);
        assertEquals(asList("A", "B", "C"), names(grid, R.id.item_cloud_task_mine_name_tv));
        // Four children: the three flow cells plus one cell with no name view, which must still be
        // visible once editing ends.
        assertEquals(4, grid.getChildCount());

        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        touch(grid, MotionEvent.ACTION_DOWN, first, 0);
        // Holding DOWN for 600 ms without moving counts as a long press, which switches the
        // toolbar into edit mode.
        AppHarness.idle(600);
        assertTrue(shown(main.findViewById(R.id.fragment_content_toolbar_edit_complete_rl)));
        assertFalse(shown(main.findViewById(R.id.fragment_content_toolbar_action_overflow_rl)));
        // A 1px move starts the drag on the first cell. Moving onto the third cell's centre and
        // releasing there moves A to the end: A, B, C becomes B, C, A.
        touch(grid, MotionEvent.ACTION_MOVE, first, 1);
        touch(grid, MotionEvent.ACTION_MOVE, third, 0);
        touch(grid, MotionEvent.ACTION_UP, third, 0);
        AppHarness.idle(1000);
        assertEquals(asList("B", "C", "A"), names(grid, R.id.item_cloud_task_mine_name_tv));
        // After the drag, A's stored order is 4.0.
        assertEquals(4.0, db.getWebFlowById("A").getOrder_by(), 0);

        // In edit mode each cell shows a delete badge; the first cell now holds B.
        View badge = grid.getChildAt(0).findViewById(R.id.task_delete_icon);
        assertTrue(shown(badge));
        badge.performClick();
        AppHarness.idle(1000);
        assertNull(db.getWebFlowById("B"));
        assertEquals(asList("C", "A"), names(grid, R.id.item_cloud_task_mine_name_tv));

        // Edit-complete restores the overflow action and hides the badges, and the add cell, now
        // at index 2 after C and A, shows again.
        main.findViewById(R.id.fragment_content_toolbar_edit_complete_rl).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main.findViewById(R.id.fragment_content_toolbar_action_overflow_rl)));
        assertFalse(shown(grid.getChildAt(0).findViewById(R.id.task_delete_icon)));
        assertTrue(shown(grid.getChildAt(2)));
    }

    /** "Mine" shows flows of equal order in their stored order, and leaves out one whose JSON does not parse. */
    @Test
    public void mineKeepsStoredOrderOfEqualOrdersAndSkipsUnreadableFlows() throws Exception {
        DBService db = DBService.getInstance(RuntimeEnvironment.getApplication());
        // "{" is not valid JSON, so this row must be left out of the grid without stopping the
        // others from showing.
        db.insertWebFlow(new WebFlow("bad", "{", null, false));
        for (String name : asList("A", "B")) {
            String json = "{\"name\":\"" + name + "\",\"actions\":[]}";
            db.insertWebFlow(new WebFlow(name, json, null, false));
            // Each flow is inserted and then updated to order 2.0, so A and B tie and their stored
            // order, A then B, decides.
            db.updateWebFlow(new WebFlow(name, json, 2.0, false));
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(asList("A", "B"), names(main.findViewById(R.id.view_cloud_task_grid_view), R.id.item_cloud_task_mine_name_tv));
    }

    @Test
    public void storeRequestFailureHidesTheProgressBar() throws Exception {
        String store = VersionConfiguration.mStoreData;
        // mStoreData is a static field, so it is pointed at another address and restored in
        // finally, which leaves later tests in the same JVM unaffected.
        VersionConfiguration.mStoreData = "http://" + AppHarness.HOST + ":18360/connector/none";
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The test idles 250 ms first, then polls for up to 10 s until the progress bar is no
            // longer VISIBLE.
            AppHarness.idle(250);
            assertTrue(AppHarness.idleUntil(() -> !shown(main.findViewById(R.id.web_flow_cloud_task_store_progress_bar)), 10000));
        } finally {
            VersionConfiguration.mStoreData = store;
        }
    }

    /** Analytics: a tracked event flushed by Mixpanel's worker thread leaves that worker and the app running. */
    @Test
    public void analyticsFlushKeepsTheAppRunning() throws Exception {
        MixPanelStatic.Open_Webflow_Gallery();
        MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), MixPanelStatic._MIXPANEL_TOKEN).flush();
        // The flush runs on Mixpanel's worker HandlerThread, which is found by name among all live
        // threads so its looper can be idled inside the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("com.mixpanel.android.AnalyticsWorker")) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        shadowOf(getMainLooper()).idle();
        // A new activity built after the flush must still come up normally.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main.findViewById(R.id.fragment_content_toolbar_action_overflow_rl)));
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both give false, and parents are not checked.
     */
    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The event point is the target's centre in its parent's coordinates plus dy; this matches the
     * grid's own coordinates because the target is a child of the grid.
     */
    private static void touch(View grid, int action, View at, float dy) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f + dy, 0));
    }

    /** The first TextView under root with exactly this text. */
    private static TextView find(View root, String text) {
        // Depth-first and pre-order, with an exact text match, so a view is checked before its
        // children and the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the views with this id in each child of the group, in child order. */
    static List<String> names(ViewGroup group, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children are visited, but findViewById also searches each child's
            // descendants; a child without the id adds nothing.
            TextView name = group.getChildAt(i).findViewById(id);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
