package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.ListView;

import com.nispok.snackbar.Snackbar;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import cloudbackend.CloudTaskBackend;
import cn.cyrilia.cloudtask.common.webFlowHelper.CloudTaskManagerService;
import cn.cyrilia.cloudtask.greendao.*;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomWebFlowInputTextDialog;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.MaterialFab;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 (run a flow from "mine" or the studio) and the WebFlowTask rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunFlowTest {
    static final String BASE = "http://" + System.getProperty("cloudtask.server.host", "localhost") + ":" + CloudTaskBackend.HTTP_PORT;
    /** Row states, as the colour of a row's connecting line: success, failure, idle. */
    static final int BLUE = 0xff2d91e1, RED = 0xffe35050, WHITE = 0xffffffff;
    /** Texts of the snackbars the screen showed, one entry per snackbar. */
    static final List<String> SNACKS = new ArrayList<>();
    private static final Map<View, View> SEEN = new IdentityHashMap<>();
    private static Activity sScreen;

    @Test
    public void startOnMineCardRunsActionsInOrderFeedingEachOther() throws Exception {
        WebFlowActivity studio = startFromMine("译", action(11), action(1012), action(19));
        answer("hello");
        assertTrue(waitFor(() -> SNACKS.contains("「译」完成")));
        assertTrue(AppHarness.visibleTexts(studio.getWindow().getDecorView()).contains("分享"));
        assertEquals("翻译成英文：hello", clip());
        assertEquals(List.of(BLUE, BLUE, BLUE), rowColors(studio));
    }

    @Test
    public void studioStartRunsTheFlowAndStopEndsIt() throws Exception {
        saveFlow("停", action(11), action(19));
        MainActivity main = main();
        main.findViewById(R.id.item_cloud_task_mine_content_ll).performClick();
        WebFlowActivity studio = screen(Robolectric.buildActivity(WebFlowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        MaterialFab fab = (MaterialFab) studio.findViewById(R.id.web_flow_start_fab);
        assertTrue(waitFor(() -> "start".equals(fab.getFabStatus())));
        fab.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && "stop".equals(fab.getFabStatus())));
        fab.performClick();
        answer("late");
        assertTrue(waitFor(() -> "start".equals(fab.getFabStatus())));
        assertEquals(List.of(), SNACKS);
        assertEquals(null, clip());
        assertEquals(List.of(WHITE, WHITE), rowColors(studio));
    }

    /**
     * A web action's missing input: "需要%s" of the type ("or": of its last alternative); a phone action's: its own
     * message; ids without a case (14, 18): "upgrade". A failed output action lets the flow go on, another ends it.
     */
    @Test
    public void actionsMissingTheirInputFailWithTheirOwnMessage() throws Exception {
        List<JSONObject> actions = new ArrayList<>(List.of(action(1012).put("type", "output").put("required",
                new JSONArray("[{type:or,count:1,or:[{type:Text},{type:URL}]}]")), action(1013).put("type", "output")));
        for (int id : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 15, 16, 19, 14, 18}) {
            actions.add(id == 14 || id == 18 ? action(19).put("id", id) : action(id));
        }
        actions.add(action(1012));
        actions.add(action(19));
        startFromMine("缺", actions.toArray(new JSONObject[0]));
        assertTrue(waitFor(() -> SNACKS.contains("「缺」中断")));
        String text = "需要文字", url = "需要网址", image = "需要图片或图片链接", music = "需要音乐链接", upgrade = "「请将Link升级至最新版」";
        assertEquals(List.of(url, "需要地理位置", text, url, image, music, text, url, image, music, text, music, text,
                upgrade, upgrade, "「缺」中断"), SNACKS);
    }

    /** Each lookup takes the newest `count` values of its type: required and optional, plain and "or" entries. */
    @Test
    public void poolLookupTakesTheNewestValuesUpToCount() throws Exception {
        JSONObject required = action(1012).put("required", new JSONArray("[{type:or,count:2,or:[{type:URL},{type:Text}]}]"));
        JSONObject optional = action(1012).put("required", new JSONArray()).put("optional", new JSONArray("[{type:Text,count:1}]"));
        JSONObject optionalOr = action(1012).put("required", new JSONArray()).put("optional", new JSONArray("[{type:or,count:1,or:[{type:Text}]}]"));
        startFromMine("池", action(11), action(11), action(11), required, optional, optionalOr, action(19));
        for (String text : new String[]{"A", "B", "C"}) {
            answer(text);
        }
        assertTrue(waitFor(() -> SNACKS.contains("「池」完成")));
        assertEquals("翻译成英文：翻译成英文：翻译成英文：C B", clip());
    }

    // Shared with PhoneActionsTest.

    /** An action object of the backend's /actions feed. */
    static JSONObject action(int id) throws Exception {
        try (InputStream in = new URL(BASE + "/actions").openStream()) {
            JSONArray groups = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int g = 0; g < groups.length(); g++) {
                JSONArray actions = groups.getJSONObject(g).getJSONArray("actions");
                for (int a = 0; a < actions.length(); a++) {
                    if (actions.getJSONObject(a).getInt("id") == id) {
                        return actions.getJSONObject(a);
                    }
                }
            }
        }
        throw new AssertionError("no action " + id);
    }

    private static void saveFlow(String name, JSONObject... actions) throws Exception {
        JSONObject flow = new JSONObject().put("name", name).put("actions", new JSONArray(List.of(actions)));
        DBService.getInstance(RuntimeEnvironment.getApplication()).insertWebFlow(new WebFlow(name, flow.toString(), null, true));
    }

    /** The launcher, with the app's real service bound by the manifest's action (Robolectric binds none itself). */
    static MainActivity main() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("WebFlow.TaskManger.SERVICE").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, CloudTaskManagerService.class),
                Robolectric.buildService(CloudTaskManagerService.class).create().get().onBind(bind));
        return screen(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Saves the flow, then taps the start button of its "mine" card and opens the studio it starts, which runs it. */
    static WebFlowActivity startFromMine(String name, JSONObject... actions) throws Exception {
        saveFlow(name, actions);
        MainActivity main = main();
        main.findViewById(R.id.item_cloud_task_mine_start_ll).performClick();
        return screen(Robolectric.buildActivity(WebFlowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
    }

    private static <T extends Activity> T screen(T activity) {
        sScreen = activity;
        SNACKS.clear();
        SEEN.clear();
        return activity;
    }

    /** Moves the main looper's clock on in small steps until the condition holds, noting each new snackbar. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return AppHarness.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            noteSnackbars(sScreen.getWindow().getDecorView());
            return condition.call();
        }, 20000);
    }

    private static void noteSnackbars(View view) {
        if (view instanceof Snackbar && SEEN.put(view, view) == null) {
            SNACKS.add(((Snackbar) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            noteSnackbars(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Types into the input dialog once it shows, and confirms. */
    static CustomWebFlowInputTextDialog answer(String text) throws Exception {
        CustomWebFlowInputTextDialog dialog = inputDialog();
        dialog.getContentEtv().setText(text);
        dialog.findViewById(R.id.custom_input_dialog_confirm_ripple).performClick();
        return dialog;
    }

    static CustomWebFlowInputTextDialog inputDialog() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return (CustomWebFlowInputTextDialog) ShadowDialog.getLatestDialog();
    }

    static String clip() {
        CharSequence text = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        return text == null ? null : text.toString();
    }

    static List<Integer> rowColors(WebFlowActivity studio) throws Exception {
        waitFor(() -> true);
        ListView list = (ListView) studio.findViewById(R.id.web_flow_lv);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            colors.add(((ColorDrawable) list.getChildAt(i).findViewById(R.id.item_web_flow_action_delete_work_line_iv).getBackground()).getColor());
        }
        return colors;
    }
}
