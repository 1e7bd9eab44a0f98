/*
 * Callbacks an action-list adapter fires when a row's input/output area is shown or hidden, and
 * when an action in a group is chosen.
 */
package cn.cyrilia.cloudtask.adapter;

import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.ParseActionListJsonArray;

import org.json.JSONException;

public interface ActionLoaderAdapterListener {
    void showInputOutput(boolean isShow, int position, ActionLoaderAdapter.ViewHolder holder, int height) ;

    void chooseAction(int groupPosition, int positionInGroup, ParseActionListJsonArray parseJsonArray) throws JSONException;
}
