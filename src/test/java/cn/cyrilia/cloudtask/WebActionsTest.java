/*
 * Runs flows with web actions against the in-process backend, which answers each connector POST
 * and publishes the result over socket.io. The tests check the snackbar texts, the clipboard and
 * the JSON body the flow posted. The web page action opens WebFlowWebPageActivity; glue builds
 * that screen from the started intent, keeps its WebView in the static glueView and returns the
 * JavaScript interface the page would call. publish skips the socket and hands messages straight
 * to the registered publish listeners, so any code and instance id can be sent.
 */
package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.cyrilia.cloudtask.common.webFlowAction.webAction.WebFlowWebPageActivity;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowComponent;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowErrorHandler;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowTask;
import cn.cyrilia.cloudtask.common.webFlowHelper.Whistle;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.settings.AuthWebViewActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.utils.Utils;
import io.socket.emitter.Emitter;

import static cn.cyrilia.cloudtask.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web actions in a flow, and their rules: post body, acceptance of published results, error codes. */
@RunWith(RobolectricTestRunner.class)
public class WebActionsTest {

    @Test
    public void webResultFeedsNextAction() throws Exception {
        // 1012 as served, plus an optional input: the body must keep required and optional inputs
        JSONObject translate = action(1012).put("optional", new JSONArray("[{type:Text,count:1,identifier:hint}]"));
        WebFlowActivity studio = startFromMine("t", action(11), translate, action(19));
        answer("hello");
        assertTrue(waitFor(() -> snacks().contains("「t」完成")));
        // The backend answers with the action's Chinese name, a colon and each posted value
        // followed by a space, trimmed: hint and text both carry hello, hence 翻译成英文：hello hello.
        assertEquals("翻译成英文：hello hello", clip());

        WebFlowTask task = studio.getBinder().getCurrentWebFlowTask();
        JSONObject body = new JSONObject(task.getWebPostScheme().getJsonString());
        assertEquals(Utils.getOrInitUserId(app()), body.getString("userId"));
        assertEquals(task.getInstanceId(), body.getString("instanceId"));
        assertEquals("flow-t", body.getString("taskId"));
        assertEquals(102, body.getInt("connectId"));
        // Entries carry type, identifier and values, without count; the optional hint comes before
        // the required text.
        assertEquals("[{\"type\":\"Text\",\"identifier\":\"hint\",\"values\":[\"hello\"]},"
                + "{\"type\":\"Text\",\"identifier\":\"text\",\"values\":[\"hello\"]}]", body.getJSONArray("inputs").toString());
    }

    /** Each input carries the identifier of the entry that asked for its type. */
    @Test
    public void inputsCarryTheIdentifiersOfTheirEntries() throws Exception {
        JSONObject translate = action(1012).put("required", new JSONArray("[{type:Text,count:1,identifier:text},{type:URL,count:1,identifier:url}]"));
        WebFlowActivity studio = startFromMine("t", action(11), action(12), translate);
        answer("hello");
        answer("http://example.org");
        assertTrue(waitFor(() -> snacks().contains("「t」完成")));
        JSONObject body = new JSONObject(studio.getBinder().getCurrentWebFlowTask().getWebPostScheme().getJsonString());
        // org.json escapes / as \/ in toString, so the URL appears as http:\/\/example.org.
        assertEquals("[{\"type\":\"Text\",\"identifier\":\"text\",\"values\":[\"hello\"]},"
                + "{\"type\":\"URL\",\"identifier\":\"url\",\"values\":[\"http:\\/\\/example.org\"]}]", body.getJSONArray("inputs").toString());
    }

    /** A run that finds the socket dropped subscribes again; each published result is still taken once. */
    @Test
    public void resubscribedSocketTakesEachResultOnce() throws Exception {
        saveFlow("t", action(11), action(1012), action(1012), action(19));
        MainActivity main = main();
        // Dropping the socket before the run makes it subscribe again on start.
        Whistle.mSocket.disconnect();
        assertTrue(waitFor(() -> main.findViewById(R.id.item_cloud_task_mine_start_ll) != null));
        main.findViewById(R.id.item_cloud_task_mine_start_ll).performClick();
        studio(main);
        answer("hello");
        assertTrue(waitFor(() -> snacks().contains("「t」完成")));
        // Traced: the first translate posts hello and returns 翻译成英文：hello; the second posts that
        // and prefixes it once more.
        assertEquals("翻译成英文：翻译成英文：hello", clip());
    }

    @Test
    public void unauthorizedActionAsksToAuthorize() throws Exception {
        WebFlowActivity studio = startFromMine("t", action(11), action(1020));
        answer("hello");
        assertTrue(waitFor(() -> snacks().contains("「发微博」需要你的授权")));
        // All three snackbars in this order; the last carries the action that opens authorization.
        assertEquals(Arrays.asList("需要授权", "「t」中断", "「发微博」需要你的授权"), snacks());

        lastSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        Intent auth = shadowOf(studio).getNextStartedActivity();
        assertEquals(AuthWebViewActivity.class.getName(), auth.getComponent().getClassName());
        // Only checks that the authorization screen builds from that intent.
        Robolectric.buildActivity(AuthWebViewActivity.class, auth).setup();
    }

    @Test
    public void webPageNextPassesValueOnAndCancelStopsFlow() throws Exception {
        WebFlowActivity studio = startFromMine("t", action(12), action(1015), action(19), action(1015));
        answer("http://example.org/a");
        WebFlowComponent bridge = glue(studio);
        // getConfig answers by evaluating JavaScript on the glue view; its config must name the
        // following action as next.
        bridge.getConfig("cb");
        assertTrue(shadowOf(glueView).getLastEvaluatedJavascript().contains("\"next\":\"复制到剪贴板\""));
        // next hands a Text value on, and the following action puts it on the clipboard.
        bridge.next("{\"Text\":[\"picked\"]}");
        assertTrue(waitFor(() -> "picked".equals(clip())));

        // The second 1015 opens a new page; cancelling it ends the run with a cancel snackbar,
        // then the interrupt one.
        glue(studio).cancel();
        assertTrue(waitFor(() -> snacks().contains("「t」中断")));
        assertEquals(Arrays.asList("「打开网页摘录文字」 被取消", "「t」中断"), snacks());
    }

    @Test
    public void publishedResultsAreAcceptedByCodeAndInstance() throws Exception {
        WebFlowActivity studio = startFromMine("t", action(12), action(1015));
        answer("http://example.org/a");
        glue(studio);    // the flow waits on the web page; results still come in
        String instance = studio.getBinder().getCurrentWebFlowTask().getInstanceId();
        // Traced: code -1 for this instance adds no snackbar; code 0 for another instance only
        // adds the waiting text; 503 for this instance adds its error text and ends the run.
        publish("{code:-1,instanceId:'" + instance + "'}");
        assertEquals(Arrays.asList(), snacks());
        publish("{code:0,instanceId:'other',returns:{Text:['x']}}");
        assertEquals(Arrays.asList("正在等待响应…"), snacks());
        publish("{code:503,instanceId:'" + instance + "'}");
        assertEquals(Arrays.asList("正在等待响应…", "云任务执行出错", "「t」中断"), snacks());
    }

    @Test
    public void errorCodesMapToTheirMessages() {
        // Each entry is split on its space into code and text; 601 and 0 have no text of their own
        // and give the unknown-error one.
        String[] texts = {"100 网络连接失败", "102 服务器内部错误", "103 参数错误", "400 请求无响应", "401 认证失败，请重新授权",
                "404 未找到数据", "500 服务器内部错误", "502 服务器异常", "503 云任务执行出错", "601 未知错误", "0 未知错误"};
        for (String text : texts) {
            String[] codeText = text.split(" ");
            assertEquals(codeText[1], WebFlowErrorHandler.getInstance(app()).getErrorString(Integer.parseInt(codeText[0])));
        }
    }

    /**
     * Set by each glue call and read by the test afterwards; static, so it holds the last page's
     * view.
     */
    private static WebView glueView;

    /** Waits for the web page screen the flow opens; returns the bridge its glue page calls. */
    private static WebFlowComponent glue(Activity studio) throws Exception {
        // peek leaves the intent queued; get then takes it off.
        assertTrue(waitFor(() -> shadowOf(studio).peekNextStartedActivity() != null));
        Intent intent = shadowOf(studio).getNextStartedActivity();
        assertEquals(WebFlowWebPageActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebFlowWebPageActivity.class, intent).setup().get();
        // The glue WebView is the frame layout's first child.
        glueView = (WebView) ((FrameLayout) page.findViewById(R.id.activity_web_flow_webpage_glue_fl)).getChildAt(0);
        // Robolectric's shadow keeps interfaces added with addJavascriptInterface by name.
        return (WebFlowComponent) shadowOf(glueView).getJavascriptInterface("_webFlowComponent");
    }

    /** Hands a message to the socket's publish handlers, as the socket does, then idles. */
    private static void publish(String message) throws Exception {
        // Listeners are called synchronously on the test thread instead of the socket's thread.
        for (Emitter.Listener listener : Whistle.mSocket.listeners(Whistle._EVENT_PUBLISH)) {
            listener.call(new JSONObject(message));
        }
        // The idle lets work the listeners posted run, so callers assert right away without
        // waitFor.
        idle(500);
    }
}
