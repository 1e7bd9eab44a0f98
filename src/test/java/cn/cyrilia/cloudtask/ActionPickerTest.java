/*
 * Robolectric tests drive ActionListActivity, the action picker, against the list the app stores
 * under row "action", and once against a feed served by the JDK HttpServer. They reach the picker
 * either from the studio's add row, reusing FlowStudioTest's openMain, addCell, openStudio and
 * clickRow, or by building it directly, and they read what it shows through visibleTexts after
 * idling the main looper. Most tests first wait up to 15 s for the stored list, since the picker's
 * rows and its search come from it. syncDropsFilteredIds swaps VersionConfiguration.mActionLoader
 * for one pull and restores it in a finally block, so later tests use the configured loader again.
 */
package cn.cyrilia.cloudtask;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.*;

import cn.cyrilia.cloudtask.common.constant.VersionConfiguration;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.ParseActionListJsonArray;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.WebFlowSyncActionsJsonData;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.view.ActionListActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;

import static cn.cyrilia.cloudtask.AppHarness.*;
import static cn.cyrilia.cloudtask.FlowStudioTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The action picker and the rules of its list: the sync's id filter and the search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActionPickerTest {

    @Test
    public void pickAction() throws Exception {
        WebFlowActivity studio = openStudio(addCell(openMain()));
        clickRow(studio, 0, R.id.item_web_flow_action_add_rl);
        // getNextStartedActivityForResult consumes the studio's pending start; the same intent is
        // handed back to receiveResult later so the result matches that request.
        Intent toPicker = shadowOf(studio).getNextStartedActivityForResult().intent;
        ActionListActivity picker = Robolectric.buildActivity(ActionListActivity.class, toPicker).setup().get();
        List<String> list = texts(picker, R.id.web_flow_get_all_actions_lv);
        // The first entry is a header, and each action then adds its name followed by its button
        // label.
        assertEquals(Arrays.asList("手机", "拍照", "添加", "选择图片"), list.subList(0, 4));
        assertTrue(list.contains("微信"));

        // After the search only one header and one action with its button remain.
        assertEquals(Arrays.asList("天气", "查天气", "添加"), search(picker, "天气"));
        View row = pickerRow(picker, "查天气");
        View ripple = row.findViewById(R.id.item_web_flow_action_list_ripple);
        // A down and an up event at (5,5) go to the ripple view as a tap would; the 500 ms idle
        // after them lets the row open before its height is read.
        ripple.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        assertTrue(row.findViewById(R.id.item_web_flow_action_list_ll).getHeight() > 0);
        // Opened, the row also shows the action's input and output labels with one value each.
        assertEquals(Arrays.asList("天气", "查天气", "添加", "输入：", "地理位置", "输出：", "文字"), visibleTexts(row));

        // The add button sets the picker's result; receiveResult hands its code and intent to the
        // studio in place of the system.
        row.findViewById(R.id.item_web_flow_action_list_status_btn).performClick();
        shadowOf(studio).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
        // The picked action lands between two add rows, so the list still alternates add rows and
        // actions.
        assertEquals(Arrays.asList(ADD, "查天气", ADD), rows(studio));
    }

    /** Rows past the count the list was built with expand on a tap once the list grows. */
    @Test
    public void grownListExpandsItsNewRows() throws Exception {
        assertTrue(idleUntil(() -> actions() != null, 15000));
        ActionListActivity picker = Robolectric.buildActivity(ActionListActivity.class).setup().get();
        // Appending the first group again makes the stored array one group longer than the one the
        // adapter was built with, so the last rows lie past the original count.
        picker.getActionListAdapter().updateView(actions().put(actions().get(0)).toString());
        ListView list = picker.getActionLv();
        // Scrolling to the last position and idling lets the ListView lay that row out, so the
        // last child is the new row.
        list.setSelection(list.getCount() - 1);
        idle(100);
        View row = list.getChildAt(list.getChildCount() - 1);
        // The same down-then-up tap as in pickAction, both events at time 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.findViewById(R.id.item_web_flow_action_list_ripple).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        idle(500);
        assertTrue(row.findViewById(R.id.item_web_flow_action_list_ll).getHeight() > 0);
    }

    /** A chosen action's button picks nothing, also on a row view the search reuses. */
    @Test
    public void chosenActionIsNotPickedAgain() throws Exception {
        // The chosen list carries the full JSON text of action 1013 under "flow_string_list", in
        // the form the app stores actions.
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(action(1013).toString()));
        ActionListActivity picker = Robolectric.buildActivity(ActionListActivity.class,
                new Intent().putStringArrayListExtra("flow_string_list", chosen)).setup().get();
        // A chosen action's button shows a label other than the plain add label.
        assertEquals(Arrays.asList("天气", "查天气", "已添加"), search(picker, "天气"));
        pickerRow(picker, "查天气").findViewById(R.id.item_web_flow_action_list_status_btn).performClick();
        // The activity is not finishing, so the click closed nothing.
        assertFalse(picker.isFinishing());
    }

    /** First run: a search before the sync stored a list leaves the picker empty and open. */
    @Test
    public void searchBeforeFirstSync() throws Exception {
        // Only create() runs, before any sync stored the list, so the adapter is still null.
        ActionListActivity picker = Robolectric.buildActivity(ActionListActivity.class).create().get();
        assertNull(picker.getActionListAdapter());
        // The search runs against the null adapter; its returned texts are not checked.
        search(picker, "天气");
        assertFalse(picker.isFinishing());
    }

    /** First run: opened before the sync stored the list, the picker fills on the sync's broadcast. */
    @Test
    public void firstRunFillsAfterSync() throws Exception {
        // The test relies on a fresh app in which no sync has stored the list yet.
        assertNull(actions());
        ActivityController<ActionListActivity> picker = Robolectric.buildActivity(ActionListActivity.class).create();
        ListView list = (ListView) picker.get().findViewById(R.id.web_flow_get_all_actions_lv);
        assertNull(list.getAdapter());
        // Only after start, resume and visible does the test wait, up to 15 s of real time, for a
        // first-group row text to show.
        picker.start().resume().visible();
        assertTrue(idleUntil(() -> visibleTexts(list).contains("拍照"), 15000));
    }

    /** The sync keeps ids 1..20 but 14 and 17, and those above 1000; groups keep their other keys. */
    @Test
    public void syncDropsFilteredIds() throws Exception {
        // The first sync has stored its list before the test starts its own pull.
        assertTrue(idleUntil(() -> actions() != null, 15000));
        // Group 1 covers each case of the filter: 0 and 21 outside 1..20, 14 and 17 excluded, 1,
        // 18 and 20 kept; group 2 has -3 and 1000, which are not above 1000, and 1001; group 3
        // holds only 500.
        byte[] feed = ("[" + group(1, 0, 1, 14, 17, 18, 20, 21) + "," + group(2, -3, 1000, 1001) + "," + group(3, 500) + "]")
                .getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back through getAddress; every path gets
        // status 200 and the same feed.
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
        // Kept so the finally block can put the loader URL back for later tests.
        String loader = VersionConfiguration.mActionLoader;
        try {
            VersionConfiguration.mActionLoader = "http://" + HOST + ":" + server.getAddress().getPort() + "/actions?t=";
            WebFlowSyncActionsJsonData.getInstance(app()).pullActionsDataFromCloud();
            // The earlier list is already non-null, so the pull's end is detected by the name "g3"
            // appearing in the stored list.
            assertTrue(idleUntil(() -> actions().toString().contains("g3"), 15000));
        } finally {
            VersionConfiguration.mActionLoader = loader;
            server.stop(0);
        }
        // Group 3 stays with an empty actions array, so a group whose actions are all dropped is
        // still stored.
        assertEquals("[" + group(1, 1, 18, 20) + "," + group(2, 1001) + "," + group(3) + "]", actions().toString());
        // All three groups count, empty group 3 included.
        assertEquals(3, new ParseActionListJsonArray().getGroupCount());
    }

    /**
     * Builds one group's JSON text with keys in a fixed order, auth as n % 2 and the name as "g" +
     * n under "cn"; group(3, 500) gives
     * {"connectId":3,"auth":1,"name":{"cn":"g3"},"actions":[{"id":500}]}.
     */
    private static String group(int n, int... ids) throws Exception {
        JSONArray actions = new JSONArray();
        for (int id : ids) {
            actions.put(new JSONObject().put("id", id));
        }
        return "{\"connectId\":" + n + ",\"auth\":" + n % 2 + ",\"name\":{\"cn\":\"g" + n + "\"},\"actions\":" + actions + "}";
    }

    /** A group whose name matches stays whole; else its actions that match by name text or by exact id. */
    @Test
    public void searchByNameOrId() throws Exception {
        assertTrue(idleUntil(() -> actions() != null, 15000));
        ActionListActivity picker = Robolectric.buildActivity(ActionListActivity.class).setup().get();
        // searchString returns the filtered list as JSON text; a group-name match gives stored
        // group 1 unchanged.
        assertEquals("[" + actions().get(1) + "]", picker.searchString("微信"));
        // This text matches no group name but action names in two groups, which keep only those
        // actions.
        assertEquals(Arrays.asList("微信", "分享音乐到朋友圈", "添加", "发送音乐给微信好友", "添加", "QQ", "发送音乐给QQ好友", "添加"),
                search(picker, "音乐"));
        // "13" matches exactly one action id, in the first group.
        assertEquals(Arrays.asList("手机", "当前位置", "添加"), search(picker, "13"));
        // "101" is no whole id, and being the start of an id such as 1013 is not enough.
        assertEquals(Arrays.asList(), search(picker, "101"));
    }

    /** Submits the query in the search field (opened by the search icon); the list's texts. */
    private static List<String> search(ActionListActivity picker, String query) {
        // The search view exists only after the search icon's layout is clicked, so a second
        // search in a test reuses the open view.
        if (picker.findViewById(R.id.search_view) == null) {
            picker.findViewById(R.id.web_flow_get_all_actions_search_iv_ll).performClick();
        }
        ((SearchView) picker.findViewById(R.id.search_view)).setQuery(query, true);
        idle(100);
        return texts(picker, R.id.web_flow_get_all_actions_lv);
    }
}
