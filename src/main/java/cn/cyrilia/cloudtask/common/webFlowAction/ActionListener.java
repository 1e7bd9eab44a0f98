/*
 * Callbacks for an action's outcome: success with data, failure, or cancellation.
 */
package cn.cyrilia.cloudtask.common.webFlowAction;

import org.json.JSONException;

public interface ActionListener {
    void onActionSuccess(Object data) throws JSONException;

    void onActionFailure();

    void onActionCancel();
}
