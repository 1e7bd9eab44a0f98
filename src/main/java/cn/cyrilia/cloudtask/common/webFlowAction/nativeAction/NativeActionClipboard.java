/*
 * Copies the first "Text" value from the required map to the system clipboard on the UI thread. It
 * reports failure when that value is absent and success with a null result otherwise. It keeps its
 * own copies of the listener and the map, set in the constructor.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.greendao.UserInputHistory;
import cn.cyrilia.cloudtask.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NativeActionClipboard extends NativeAction {
    /**
     * This class's own reference to the caller's map, because the parent's field is private.
     */
    private HashMap<String, List> mRequires = new HashMap<>();
    private UserInputHistory mUserInputHistory = new UserInputHistory();
    /**
     * Listener copy that copyToClipboard reports through, kept in step by the
     * setNativeActionListener override.
     */
    private NativeActionListener mActionClipboardListener;
    private Context mClipboardContext;

    public NativeActionClipboard(Context context, Activity activity, NativeActionListener listener, HashMap<String, List> requires) {
        super(context, activity);
        mClipboardContext = context;
        mActionClipboardListener = listener;
        mRequires = requires;
    }

    public void copyToClipboard() {
        // The clipboard write and both callbacks run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mClipboardContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // checkKeyInMap rejects a missing key, an empty list or a null first element.
                if (!checkKeyInMap(mRequires, FLOW_TEXT)) {
                    try {
                        mActionClipboardListener.onNativeActionFailure(Utils.getStringById(R.string.need_text));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only the first list element is copied, as its toString().
                    clipboard.setText(mRequires.get(FLOW_TEXT).get(0).toString());
                    List<HashMap> returned = new ArrayList<HashMap>();
                    try {
                        mActionClipboardListener.onNativeActionSuccess(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Updates both the parent's listener and this copy, because copyToClipboard reads only this
     * one.
     */
    @Override
    public void setNativeActionListener(NativeActionListener listener) {
        super.setNativeActionListener(listener);
        mActionClipboardListener = listener;
    }
}
