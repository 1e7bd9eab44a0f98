/*
 * Two Robolectric tests check DBService's storage rules and how the launcher and the input dialog
 * show them. The first inserts, moves and re-saves flows, reads back their order_by values, then
 * opens MainActivity to see "mine" sorted by them. The second runs the native text-input action
 * eight times through inputDialog, checks what each confirm returned and which history rows exist,
 * then types a prefix and reads the dialog's suggestion list.
 */
package cn.cyrilia.cloudtask;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.cyrilia.cloudtask.common.webFlowAction.nativeAction.NativeAction;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.UserInputHistory;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomWebFlowInputTextDialog;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The DBService rules: where it puts a flow in "mine", and the de-duplicated input history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DBServiceTest {

    @Test
    public void newFlowGoesAfterLargestOrderEditKeepsItsPlaceAndMineShowsFlowsByOrder() throws Exception {
        DBService db = DBService.getInstance(RuntimeEnvironment.getApplication());
        // Each insert replaces flow()'s 0.0 with one more than the largest stored order: A gets
        // 1.0, B 2.0; once B moves to 0.5 the largest is A's 1.0, so C gets 2.0.
        db.insertWebFlow(flow("A"));
        db.insertWebFlow(flow("B"));
        WebFlow b = db.getWebFlowById("B");
        b.setOrder_by(0.5); // where a drag of B to the front puts it
        db.updateWebFlow(b);
        db.insertOrUpdateWebFlow(flow("C")); // the store's save: order_by 0.0 and a new id
        WebFlow a = db.getWebFlowById("A");
        a.setJsonString("{\"name\":\"A2\",\"actions\":[]}");
        // Re-saving an existing id keeps its order, so A stays at 1.0 while its name becomes A2.
        db.insertOrUpdateWebFlow(a); // the studio's save of an edited flow
        List<Double> orders = new ArrayList<>();
        for (String id : asList("A", "B", "C")) {
            orders.add(db.getWebFlowById(id).getOrder_by());
        }
        assertEquals(asList(1.0, 0.5, 2.0), orders);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cards show by ascending order_by: B 0.5, A2 1.0, C 2.0.
        assertEquals(asList("B", "A2", "C"), MainScreenTest.names(main.findViewById(R.id.view_cloud_task_grid_view),
                R.id.item_cloud_task_mine_name_tv));
    }

    @Test
    public void inputHistoryKeepsEachTextOnceAndSuggestsTheFiveNewestMatches() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> returned = new ArrayList<>();
        // Each text opens a fresh dialog; "a1" is entered twice.
        for (String text : asList("a1", "a2", "a1", "a3", "a4", "a5", "a6", "b")) {
            inputDialog(main, returned).getContentEtv().setText(text);
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_input_dialog_confirm_ripple).performClick();
        }
        // Every confirm returns its text, the repeat included.
        assertEquals(asList("a1", "a2", "a1", "a3", "a4", "a5", "a6", "b"), returned);
        List<String> history = new ArrayList<>();
        for (UserInputHistory entry : DBService.getInstance(main).getAllUserInputHistory()) {
            history.add(entry.getInputContent());
        }
        // The second "a1" adds no row, leaving seven entries.
        assertEquals(asList("a1", "a2", "a3", "a4", "a5", "a6", "b"), history);

        CustomWebFlowInputTextDialog dialog = inputDialog(main, returned);
        dialog.getContentEtv().setText("a");
        // Idling lets the text change reach the suggestion list before it is read.
        shadowOf(getMainLooper()).idle();
        ListView suggestions = dialog.findViewById(R.id.custom_input_dialog_user_input_history_lv);
        // Suggestions are newest first and capped at five: of the six texts starting with "a", a1
        // drops out, and "b" never matches.
        assertEquals(asList("a6", "a5", "a4", "a3", "a2"), AppHarness.visibleTexts(suggestions));
    }

    private static WebFlow flow(String id) {
        return new WebFlow(id, "{\"name\":\"" + id + "\",\"actions\":[]}", 0.0, false);
    }

    /** Runs the phone action "input text" (11) as a flow does; its results go to the list. */
    private static CustomWebFlowInputTextDialog inputDialog(Activity activity, List<Object> returned) {
        // The activity is passed as both constructor arguments.
        NativeAction action = new NativeAction(activity, activity);
        action.setNativeActionListener(new NativeAction.NativeActionListener() {
            @Override
            public void onNativeActionSuccess(List result) {
                returned.addAll(result);
            }

            @Override
            public void onNativeActionFailure(String reason) {
                returned.add("failure " + reason);
            }

            @Override
            public void onNativeActionCancel() {
                returned.add("cancel");
            }
        });
        action.startAction(NativeAction.NATIVE_ACTION_INPUT_TEXT);
        // Idling runs the work that shows the dialog, so getLatestDialog returns it.
        shadowOf(getMainLooper()).idle();
        return (CustomWebFlowInputTextDialog) ShadowDialog.getLatestDialog();
    }
}
