/*
 * Runs flows from "mine" or from the studio through AppHarness and checks the order of snackbars,
 * the clipboard text and each row's line colour. Flows are built from action(id) JSON objects,
 * adjusted through "type", "required", "optional", "returns" and "id". rowColors is reused by
 * PhoneActionsTest through a static import.
 */
package cn.cyrilia.cloudtask;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.MaterialFab;

import static cn.cyrilia.cloudtask.AppHarness.*;
import static org.junit.Assert.*;

/** Running a flow from "mine" or the studio, and the WebFlowTask rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunFlowTest {
    /** Row states, as the colour of a row's connecting line: success, failure, idle. */
    static final int BLUE = 0xff2d91e1, RED = 0xffe35050, WHITE = 0xffffffff;

    @Test
    public void startOnMineCardRunsActionsInOrderFeedingEachOther() throws Exception {
        // A text input feeds 1012, whose output feeds the clipboard, so "hello" ends up as
        // "翻译成英文：hello".
        WebFlowActivity studio = startFromMine("译", action(11), action(1012), action(19));
        answer("hello");
        assertTrue(waitFor(() -> seenSnacks().contains("「译」完成")));
        assertTrue(visibleTexts(studio.getWindow().getDecorView()).contains("分享"));
        assertEquals("翻译成英文：hello", clip());
        assertEquals(List.of(BLUE, BLUE, BLUE), rowColors(studio));
    }

    @Test
    public void studioStartRunsTheFlowAndStopEndsIt() throws Exception {
        saveFlow("停", action(11), action(19));
        MainActivity main = main();
        main.findViewById(R.id.item_cloud_task_mine_content_ll).performClick();
        WebFlowActivity studio = studio(main);
        MaterialFab fab = (MaterialFab) studio.findViewById(R.id.web_flow_start_fab);
        // The fab switches from "start" to "stop" once a click has opened the input dialog.
        assertTrue(waitFor(() -> "start".equals(fab.getFabStatus())));
        fab.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && "stop".equals(fab.getFabStatus())));
        fab.performClick();
        // After stop, answering the open dialog must not resume the flow: no notices, an empty
        // clipboard, and idle rows.
        answer("late");
        assertTrue(waitFor(() -> "start".equals(fab.getFabStatus())));
        assertEquals(List.of(), seenSnacks());
        assertEquals(null, clip());
        assertEquals(List.of(WHITE, WHITE), rowColors(studio));
    }

    /**
     * A web action's missing input: "需要%s" of the type ("or": of its last alternative); a phone action's: its own
     * message; ids without a case (14, 18): "upgrade". A failed output action lets the flow go on, another ends it.
     */
    @Test
    public void actionsMissingTheirInputFailWithTheirOwnMessage() throws Exception {
        // The first action's "or" input reports its last alternative, URL; the second reports a
        // missing location. Ids 14 and 18 come from retyping a clipboard action.
        List<JSONObject> actions = new ArrayList<>(List.of(action(1012).put("type", "output").put("required",
                new JSONArray("[{type:or,count:1,or:[{type:Text},{type:URL}]}]")), action(1013).put("type", "output")));
        for (int id : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 15, 16, 19, 20, 14, 18}) {
            actions.add(id == 14 || id == 18 ? action(19).put("id", id) : action(id));
        }
        actions.add(action(1012));
        actions.add(action(19));
        startFromMine("缺", actions.toArray(new JSONObject[0]));
        assertTrue(waitFor(() -> seenSnacks().contains("「缺」中断")));
        String text = "需要文字", url = "需要网址", image = "需要图片或图片链接", music = "需要音乐链接", upgrade = "「请将Link升级至最新版」";
        // The expected notices follow the action order: 1012, 1013, then ids 1-8, 15, 16, 19 and
        // 20 each with its own message, the two upgrade cases, and the interrupt.
        assertEquals(List.of(url, "需要地理位置", text, url, image, music, text, url, image, music, text, music, text, image,
                upgrade, upgrade, "「缺」中断"), seenSnacks());
    }

    /** Each lookup takes the newest `count` values of its type: required and optional, plain and "or" entries. */
    @Test
    public void poolLookupTakesTheNewestValuesUpToCount() throws Exception {
        // Traced: A, B and C are Text. The required "or" entry with count 2 takes C and B, giving
        // "翻译成英文：C B". Each optional lookup then takes the newest Text, the previous output, and
        // wraps it once more.
        JSONObject required = action(1012).put("required", new JSONArray("[{type:or,count:2,or:[{type:URL},{type:Text}]}]"));
        JSONObject optional = action(1012).put("required", new JSONArray()).put("optional", new JSONArray("[{type:Text,count:1}]"));
        JSONObject optionalOr = action(1012).put("required", new JSONArray()).put("optional", new JSONArray("[{type:or,count:1,or:[{type:Text}]}]"));
        startFromMine("池", action(11), action(11), action(11), required, optional, optionalOr, action(19));
        for (String text : new String[]{"A", "B", "C"}) {
            answer(text);
        }
        assertTrue(waitFor(() -> seenSnacks().contains("「池」完成")));
        assertEquals("翻译成英文：翻译成英文：翻译成英文：C B", clip());
    }

    /** After a scroll, a row shown in the reused view of a failed row shows its own run state. */
    @Test
    public void scrolledRowsShowTheirOwnRunState() throws Exception {
        // One failing 1012 followed by 11 clipboard rows makes the list long enough to scroll.
        List<JSONObject> actions = new ArrayList<>(List.of(action(1012)));
        for (int i = 0; i < 11; i++) {
            actions.add(action(19));
        }
        WebFlowActivity studio = startFromMine("滚", actions.toArray(new JSONObject[0]));
        assertTrue(waitFor(() -> seenSnacks().contains("「滚」中断")));
        assertEquals(RED, (int) rowColors(studio).get(0));
        ListView list = (ListView) studio.findViewById(R.id.web_flow_lv);
        // Scrolling by the second row's top plus 1 moves the failed first row fully off screen.
        list.scrollListBy(list.getChildAt(1).getTop() + 1);
        List<Integer> colors = rowColors(studio);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Every visible row, including any shown in the failed row's reused view, must show white.
        assertEquals(Collections.nCopies(colors.size(), WHITE), colors);
    }

    // Shared with PhoneActionsTest.

    static List<Integer> rowColors(WebFlowActivity studio) throws Exception {
        // The condition is already true, so the call only does the idling of its wait before the
        // rows are read.
        waitFor(() -> true);
        ListView list = (ListView) studio.findViewById(R.id.web_flow_lv);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's line view is expected to have a ColorDrawable background whose colour is
            // BLUE, RED or WHITE.
            colors.add(((ColorDrawable) list.getChildAt(i).findViewById(R.id.item_web_flow_action_delete_work_line_iv).getBackground()).getColor());
        }
        return colors;
    }
}
