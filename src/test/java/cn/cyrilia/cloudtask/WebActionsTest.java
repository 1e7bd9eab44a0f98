package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nispok.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.cyrilia.cloudtask.common.webFlowAction.webAction.WebFlowWebPageActivity;
import cn.cyrilia.cloudtask.common.webFlowHelper.CloudTaskManagerService;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowComponent;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowErrorHandler;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowTask;
import cn.cyrilia.cloudtask.common.webFlowHelper.Whistle;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.settings.AuthWebViewActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomWebFlowInputTextDialog;
import io.socket.emitter.Emitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9, web actions in a flow, and its rules: post body, acceptance of published results, error codes. */
@RunWith(RobolectricTestRunner.class)
public class WebActionsTest {

    @Test
    public void webResultFeedsNextAction() throws Exception {
        // 1012 as served, plus an optional input: the body must keep required and optional inputs
        JSONObject translate = action(1012).put("optional", new JSONArray("[{type:Text,count:1,identifier:hint}]"));
        saveFlow("t", action(11), translate, action(19));
        WebFlowActivity studio = startFromMine();
        List<Snackbar> shown = snackbars(studio);
        input("hello");
        assertTrue(waitFor(() -> texts(shown).contains("「t」完成")));
        assertEquals("翻译成英文：hello hello", clip());

        WebFlowTask task = studio.getBinder().getCurrentWebFlowTask();
        JSONObject body = new JSONObject(task.getWebPostScheme().getJsonString());
        assertEquals(Utils.getOrInitUserId(app()), body.getString("userId"));
        assertEquals(task.getInstanceId(), body.getString("instanceId"));
        assertEquals("flow-t", body.getString("taskId"));
        assertEquals(102, body.getInt("connectId"));
        assertEquals("[{\"type\":\"Text\",\"identifier\":\"hint\",\"values\":[\"hello\"]},"
                + "{\"type\":\"Text\",\"identifier\":\"text\",\"values\":[\"hello\"]}]", body.getJSONArray("inputs").toString());
    }

    @Test
    public void unauthorizedActionAsksToAuthorize() throws Exception {
        saveFlow("t", action(11), action(1020));
        WebFlowActivity studio = startFromMine();
        List<Snackbar> shown = snackbars(studio);
        input("hello");
        assertTrue(waitFor(() -> texts(shown).contains("「发微博」需要你的授权")));
        assertEquals(Arrays.asList("需要授权", "「t」中断", "「发微博」需要你的授权"), texts(shown));

        last(shown).findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        Intent auth = shadowOf(studio).getNextStartedActivity();
        assertEquals(AuthWebViewActivity.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildActivity(AuthWebViewActivity.class, auth).setup();
    }

    @Test
    public void webPageNextPassesValueOnAndCancelStopsFlow() throws Exception {
        saveFlow("t", action(12), action(1015), action(19), action(1015));
        WebFlowActivity studio = startFromMine();
        List<Snackbar> shown = snackbars(studio);
        input("http://example.org/a");
        WebFlowComponent bridge = glue(studio);
        bridge.getConfig("cb");
        assertTrue(shadowOf(glueView).getLastEvaluatedJavascript().contains("\"next\":\"复制到剪贴板\""));
        bridge.next("{\"Text\":[\"picked\"]}");
        assertTrue(waitFor(() -> "picked".equals(clip())));

        glue(studio).cancel();
        assertTrue(waitFor(() -> texts(shown).contains("「t」中断")));
        assertEquals(Arrays.asList("「打开网页摘录文字」 被取消", "「t」中断"), texts(shown));
    }

    @Test
    public void publishedResultsAreAcceptedByCodeAndInstance() throws Exception {
        saveFlow("t", action(12), action(1015));
        WebFlowActivity studio = startFromMine();
        List<Snackbar> shown = snackbars(studio);
        input("http://example.org/a");
        glue(studio);    // the flow waits on the web page; results still come in
        String instance = studio.getBinder().getCurrentWebFlowTask().getInstanceId();
        publish("{code:-1,instanceId:'" + instance + "'}");
        assertEquals(Arrays.asList(), texts(shown));
        publish("{code:0,instanceId:'other',returns:{Text:['x']}}");
        assertEquals(Arrays.asList("正在等待响应…"), texts(shown));
        publish("{code:503,instanceId:'" + instance + "'}");
        assertEquals(Arrays.asList("正在等待响应…", "云任务执行出错", "「t」中断"), texts(shown));
    }

    @Test
    public void errorCodesMapToTheirMessages() {
        String[] texts = {"100 网络连接失败", "102 服务器内部错误", "103 参数错误", "400 请求无响应", "401 认证失败，请重新授权",
                "404 未找到数据", "500 服务器内部错误", "502 服务器异常", "503 云任务执行出错", "601 未知错误", "0 未知错误"};
        for (String text : texts) {
            String[] codeText = text.split(" ");
            assertEquals(codeText[1], WebFlowErrorHandler.getInstance(app()).getErrorString(Integer.parseInt(codeText[0])));
        }
    }

    private static WebView glueView;

    /** Waits for the web page screen the flow opens; returns the bridge its glue page calls. */
    private static WebFlowComponent glue(Activity studio) throws Exception {
        assertTrue(waitFor(() -> shadowOf(studio).peekNextStartedActivity() != null));
        Intent intent = shadowOf(studio).getNextStartedActivity();
        assertEquals(WebFlowWebPageActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebFlowWebPageActivity.class, intent).setup().get();
        glueView = (WebView) ((FrameLayout) page.findViewById(R.id.activity_web_flow_webpage_glue_fl)).getChildAt(0);
        return (WebFlowComponent) shadowOf(glueView).getJavascriptInterface("_webFlowComponent");
    }

    /** Hands a message to the socket's publish handlers, as the socket does, then idles. */
    private static void publish(String message) throws Exception {
        for (Emitter.Listener listener : Whistle.mSocket.listeners(Whistle._EVENT_PUBLISH)) {
            listener.call(new JSONObject(message));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /** Idles the main looper, its clock running on, until the condition holds. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return AppHarness.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        }, 15000);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An action object of the backend's feed, as the app stored it at start. */
    static JSONObject action(int id) throws Exception {
        assertTrue(waitFor(() -> DBService.getInstance(app()).getActionById("action") != null));
        JSONArray groups = new JSONArray(DBService.getInstance(app()).getActionById("action").getJsonString());
        for (int i = 0; i < groups.length(); i++) {
            JSONArray actions = groups.getJSONObject(i).getJSONArray("actions");
            for (int j = 0; j < actions.length(); j++) {
                if (actions.getJSONObject(j).getInt("id") == id) {
                    return actions.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no action " + id);
    }

    static void saveFlow(String name, JSONObject... actions) throws Exception {
        JSONObject flow = new JSONObject().put("name", name).put("actions", new JSONArray(Arrays.asList(actions)));
        DBService.getInstance(app()).insertWebFlow(new WebFlow("flow-" + name, flow.toString(), null, true));
    }

    /** Main screen -> start on the flow's "mine" card -> the studio runs it, bound to the real service. */
    static WebFlowActivity startFromMine() throws Exception {
        CloudTaskManagerService service = Robolectric.buildService(CloudTaskManagerService.class).create().get();
        Intent bind = new Intent("WebFlow.TaskManger.SERVICE").setPackage(app().getPackageName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), CloudTaskManagerService.class), service.onBind(bind));
        assertTrue(waitFor(() -> Whistle.mSocket.connected()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> main.findViewById(R.id.item_cloud_task_mine_start_ll) != null));
        main.findViewById(R.id.item_cloud_task_mine_start_ll).performClick();
        return Robolectric.buildActivity(WebFlowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types into the input dialog of the running action and confirms. */
    static void input(String text) throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomWebFlowInputTextDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        CustomWebFlowInputTextDialog dialog = (CustomWebFlowInputTextDialog) ShadowDialog.getLatestDialog();
        dialog.getContentEtv().setText(text);
        dialog.findViewById(R.id.custom_input_dialog_confirm_ripple).performClick();
    }

    /** Records, in order, the snackbars the activity shows from now on. */
    static List<Snackbar> snackbars(Activity activity) {
        List<Snackbar> shown = new ArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof Snackbar) {
                            shown.add((Snackbar) child);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return shown;
    }

    static List<String> texts(List<Snackbar> shown) {
        List<String> texts = new ArrayList<>();
        for (Snackbar snackbar : shown) {
            texts.add(snackbar.getText().toString());
        }
        return texts;
    }

    static Snackbar last(List<Snackbar> shown) {
        return shown.get(shown.size() - 1);
    }
}
