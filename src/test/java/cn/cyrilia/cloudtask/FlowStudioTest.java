/*
 * Robolectric tests go from the launcher's "mine" grid into WebFlowActivity, the studio, and check
 * its rows, its toolbar and what DBService stores. The static helpers each do one step: openMain
 * waits for the stored list and dismisses the guide, addCell or a card click gives the studio's
 * intent, openStudio answers the service bind and builds the activity, and name, pick, delete and
 * complete edit the flow and toggle its mode. saved() reads back every stored flow. Results
 * between activities are handed over with receiveResult, and ActionPickerTest reuses these helpers
 * through a static import.
 */
package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.*;

import cn.cyrilia.cloudtask.greendao.*;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.view.ActionListActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;

import static cn.cyrilia.cloudtask.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Building a flow and opening and editing a flow, from the "mine" page; helpers shared by this package's tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlowStudioTest {
    /**
     * The label of each add row, used when comparing row texts.
     */
    static final String ADD = "添加动作";

    @Test
    public void buildFlow() throws Exception {
        MainActivity main = openMain();
        Intent toStudio = addCell(main);
        WebFlowActivity studio = openStudio(toStudio);
        name(studio, "早安");
        // Row 0 is the only add row at first; after a pick the action sits at 1 and a new add row
        // at 2, so the second pick uses row 2.
        pick(studio, 0, "输入文字");
        pick(studio, 2, "复制到剪贴板");
        assertEquals(Arrays.asList(ADD, "输入文字", ADD, "复制到剪贴板", ADD), rows(studio));
        // Deleting row 1 removes the first action and one neighbouring add row, five rows becoming
        // three.
        delete(studio, 1);
        assertEquals(Arrays.asList(ADD, "复制到剪贴板", ADD), rows(studio));
        // Completing switches the toolbar to read-only and stores the flow.
        complete(studio);
        assertEquals(Arrays.asList("返回", "早安", "编辑"), texts(studio, R.id.web_flow_tool_bar));
        // Only the copy action, id 19, remains after the delete.
        assertEquals(Arrays.asList("早安 19"), saved());

        studio.findViewById(R.id.web_flow_back_iv).performClick();
        // The studio's result code goes to the main screen with no intent; the new card's name
        // then shows in the grid.
        shadowOf(main).receiveResult(toStudio, shadowOf(studio).getResultCode(), null);
        idle(300);
        assertTrue(texts(main, R.id.view_cloud_task_grid_view).contains("早安"));
    }

    @Test
    public void editFlow() throws Exception {
        assertTrue(idleUntil(() -> actions() != null, 15000));
        // The flow takes the first group's actions at index 2 and 5.
        JSONArray phone = actions().getJSONObject(0).getJSONArray("actions");
        WebFlow flow = new WebFlow();
        flow.setJsonString(new JSONObject().put("name", "晚安").put("actions", new JSONArray().put(phone.get(2)).put(phone.get(5))).toString());
        DBService.getInstance(app()).insertWebFlow(flow);
        MainActivity main = openMain();
        // Tapping the card's content area opens the studio for a result, read-only with the stored
        // name and actions.
        main.findViewById(R.id.item_cloud_task_mine_content_ll).performClick();
        WebFlowActivity studio = openStudio(shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals(Arrays.asList("返回", "晚安", "编辑"), texts(studio, R.id.web_flow_tool_bar));
        assertEquals(Arrays.asList("输入文字", "复制到剪贴板"), rows(studio));

        // Switching to edit mode puts add rows around every action.
        complete(studio);
        assertEquals(Arrays.asList(ADD, "输入文字", ADD, "复制到剪贴板", ADD), rows(studio));
        name(studio, "晚安2");
        delete(studio, 1);
        // After the delete, row 2 is the add row below the copy action, so the photo action goes
        // last.
        pick(studio, 2, "拍照");
        complete(studio);
        assertEquals(Arrays.asList("返回", "晚安2", "编辑"), texts(studio, R.id.web_flow_tool_bar));
        // Ids 19 and 9, in row order.
        assertEquals(Arrays.asList("晚安2 19 9"), saved());
    }

    /** With the task service not connected, the menu still completes a new flow, and the studio closes. */
    @Test
    public void studioWithoutItsService() throws Exception {
        // Binding the service's action now fails, so the studio runs without it.
        shadowOf(app()).declareActionUnbindable("WebFlow.TaskManger.SERVICE");
        ActivityController<WebFlowActivity> studio = Robolectric.buildActivity(WebFlowActivity.class, addCell(openMain())).setup();
        idle(500);
        name(studio.get(), "午安");
        complete(studio.get());
        assertEquals(Arrays.asList("返回", "午安", "编辑"), texts(studio.get(), R.id.web_flow_tool_bar));
        // Pausing, stopping and destroying checks that teardown also copes without a bound
        // service.
        studio.pause().stop().destroy();
    }

    static List<String> texts(Activity activity, int id) {
        return visibleTexts(activity.findViewById(id));
    }

    /** Each stored flow as its name and action ids, e.g. "早安 19". */
    static List<String> saved() throws Exception {
        // Each flow gives its name from optString, then each action id after a space, e.g. "晚安2 19
        // 9".
        List<String> flows = new ArrayList<>();
        for (WebFlow flow : DBService.getInstance(app()).getAllWebFlows()) {
            JSONObject json = new JSONObject(flow.getJsonString());
            String text = json.optString("name");
            for (int i = 0; i < json.getJSONArray("actions").length(); i++) {
                text += " " + json.getJSONArray("actions").getJSONObject(i).getInt("id");
            }
            flows.add(text);
        }
        return flows;
    }

    /** The launcher once the action list is stored, the first-start guide skipped by its own button. */
    static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the first sync; the wait, up to 15 s, is for row "action".
        assertTrue(idleUntil(() -> actions() != null, 15000));
        main.findViewById(R.id.web_flow_guide_cancel_iv).performClick();
        return main;
    }

    /** Taps the "add" cell (the grid's last); the intent it starts the studio with. */
    static Intent addCell(MainActivity main) {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.view_cloud_task_grid_view);
        // The add cell is the grid's last child, so it must be laid out.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        // Consumes the pending start; a second call would return the next one.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The studio, its bind answered by the app's real CloudTaskManagerService. */
    static WebFlowActivity openStudio(Intent intent) {
        // The bind answer is registered before the activity is set up, so the studio's bind finds
        // it.
        bindService();
        WebFlowActivity studio = Robolectric.buildActivity(WebFlowActivity.class, intent).setup().get();
        // Half a second of looper time lets work posted during setup run before rows are read.
        idle(500);
        return studio;
    }

    static void name(WebFlowActivity studio, String name) {
        ((EditText) studio.findViewById(R.id.web_flow_name_et)).setText(name);
    }

    static List<String> rows(WebFlowActivity studio) {
        return texts(studio, R.id.web_flow_lv);
    }

    static void clickRow(WebFlowActivity studio, int row, int id) {
        ListView list = (ListView) studio.findViewById(R.id.web_flow_lv);
        // Children are indexed from the first visible position, so the row must be on screen.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).performClick();
    }

    static void delete(WebFlowActivity studio, int row) {
        clickRow(studio, row, R.id.item_web_flow_action_delete_ripple);
        idle(300);
    }

    /**
     * Wall-clock time of the last menu tap; static, so shared by all tests in one JVM.
     */
    private static long lastMenuTap;

    /** The toolbar menu: "complete" while editing, "edit" when read-only; it takes one tap per 500 ms of real time. */
    static void complete(WebFlowActivity studio) throws Exception {
        // Idles until 500 ms of real time have passed since the last tap; with the stamp still 0
        // the first tap does not wait.
        idleUntil(() -> System.currentTimeMillis() - lastMenuTap >= 500, 1000);
        studio.findViewById(R.id.web_flow_tool_bar_menu_rl).performClick();
        lastMenuTap = System.currentTimeMillis();
        idle(300);
    }

    /** Add row -> picker -> the action's add button -> the picker's result back in the studio. */
    static void pick(WebFlowActivity studio, int row, String action) {
        clickRow(studio, row, R.id.item_web_flow_action_add_rl);
        Intent toPicker = shadowOf(studio).getNextStartedActivityForResult().intent;
        ActionListActivity picker = Robolectric.buildActivity(ActionListActivity.class, toPicker).setup().get();
        pickerRow(picker, action).findViewById(R.id.item_web_flow_action_list_status_btn).performClick();
        // A successful pick finishes the picker at once; its result code and intent are then
        // replayed into the studio.
        assertTrue(picker.isFinishing());
        shadowOf(studio).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
    }

    static View pickerRow(ActionListActivity picker, String action) {
        // Only rows currently shown as children are searched, so an action scrolled out of view is
        // not found.
        idle(100);
        ListView list = (ListView) picker.findViewById(R.id.web_flow_get_all_actions_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(action)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(action + " not in the picker");
    }
}
