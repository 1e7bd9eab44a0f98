package cn.cyrilia.cloudtask;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cloudbackend.CloudTaskBackend;
import cn.cyrilia.cloudtask.common.webFlowHelper.CloudTaskManagerService;
import cn.cyrilia.cloudtask.common.webFlowHelper.Whistle;
import cn.cyrilia.cloudtask.greendao.ActionList;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomWebFlowInputTextDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the stubs/ backend on this machine, Robolectric's paused main looper, and the
 * steps of a flow run: the stored actions, a saved flow started from "mine", its input dialog, snackbars and clipboard.
 */
public final class AppHarness {
    static final String HOST = System.getProperty("cloudtask.server.host", "localhost");
    /**
     * The snackbars the studio last opened by {@link #studio} showed, in order; SEEN: those of them still shown at a
     * {@link #waitFor} step (one replaced within a step is missed there).
     */
    private static final List<Snackbar> SNACKBARS = new ArrayList<>(), SEEN = new ArrayList<>();
    private static CloudTaskBackend sBackend;

    private AppHarness() {
    }

    /** Starts the backend once per JVM unless one already listens on its port. */
    public static synchronized void startBackend() throws IOException {
        if (sBackend != null) {
            return;
        }
        try (Socket ignored = new Socket(HOST, CloudTaskBackend.HTTP_PORT)) {
            return;
        } catch (IOException notRunning) {
            sBackend = CloudTaskBackend.start(HOST);
        }
    }

    /**
     * Runs the main looper, its clock moving with real time as on a phone, until the condition holds, for at
     * most the given time.
     */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Moves the main looper's clock on by the given time, running what falls due. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Moves the main looper's clock on in small steps, faster than real time, until the condition holds (at most
     * 20 s), noting the snackbars shown at each step.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return idleUntil(() -> {
            idle(100);
            for (Snackbar snackbar : SNACKBARS) {
                if (snackbar.getParent() != null && !SEEN.contains(snackbar)) {
                    SEEN.add(snackbar);
                }
            }
            return condition.call();
        }, 20000);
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

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Row "action", or null before a sync stored it. */
    static JSONArray actions() throws Exception {
        ActionList row = DBService.getInstance(app()).getActionById("action");
        return row == null ? null : new JSONArray(row.getJsonString());
    }

    /** An action object of the backend's feed, as the app stored it at start. */
    static JSONObject action(int id) throws Exception {
        assertTrue(waitFor(() -> actions() != null));
        JSONArray groups = actions();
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

    /** Stores a flow of these actions in "mine", with id "flow-" + name. */
    static void saveFlow(String name, JSONObject... actions) throws Exception {
        JSONObject flow = new JSONObject().put("name", name).put("actions", new JSONArray(Arrays.asList(actions)));
        DBService.getInstance(app()).insertWebFlow(new WebFlow("flow-" + name, flow.toString(), null, true));
    }

    /** Answers binds to the manifest's action with the app's real CloudTaskManagerService (Robolectric binds none itself). */
    static void bindService() {
        Intent bind = new Intent("WebFlow.TaskManger.SERVICE").setPackage(app().getPackageName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app(), CloudTaskManagerService.class),
                Robolectric.buildService(CloudTaskManagerService.class, bind).create().get().onBind(bind));
    }

    /** The launcher, with the real service bound and its socket connected. */
    static MainActivity main() throws Exception {
        bindService();
        assertTrue(waitFor(() -> Whistle.mSocket.connected()));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Saves the flow, then taps the start button of its "mine" card and opens the studio it starts, which runs it. */
    static WebFlowActivity startFromMine(String name, JSONObject... actions) throws Exception {
        saveFlow(name, actions);
        MainActivity main = main();
        assertTrue(waitFor(() -> main.findViewById(R.id.item_cloud_task_mine_start_ll) != null));
        main.findViewById(R.id.item_cloud_task_mine_start_ll).performClick();
        return studio(main);
    }

    /** The studio the main screen started; the snackbars it shows from now on are recorded. */
    static WebFlowActivity studio(MainActivity main) {
        WebFlowActivity studio = Robolectric.buildActivity(WebFlowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SNACKBARS.clear();
        SEEN.clear();
        ((ViewGroup) studio.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof Snackbar) {
                            SNACKBARS.add((Snackbar) child);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return studio;
    }

    /** Texts of the snackbars the studio showed, one entry per snackbar. */
    static List<String> snacks() {
        return texts(SNACKBARS);
    }

    /** Texts of the snackbars seen at a waitFor step. */
    static List<String> seenSnacks() {
        return texts(SEEN);
    }

    private static List<String> texts(List<Snackbar> snackbars) {
        List<String> texts = new ArrayList<>();
        for (Snackbar snackbar : snackbars) {
            texts.add(snackbar.getText().toString());
        }
        return texts;
    }

    static Snackbar lastSnackbar() {
        return SNACKBARS.get(SNACKBARS.size() - 1);
    }

    /** Types into the input dialog once it shows, and confirms. */
    static CustomWebFlowInputTextDialog answer(String text) throws Exception {
        CustomWebFlowInputTextDialog dialog = inputDialog();
        dialog.getContentEtv().setText(text);
        dialog.findViewById(R.id.custom_input_dialog_confirm_ripple).performClick();
        return dialog;
    }

    static CustomWebFlowInputTextDialog inputDialog() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomWebFlowInputTextDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (CustomWebFlowInputTextDialog) ShadowDialog.getLatestDialog();
    }

    static String clip() {
        CharSequence text = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        return text == null ? null : text.toString();
    }
}
