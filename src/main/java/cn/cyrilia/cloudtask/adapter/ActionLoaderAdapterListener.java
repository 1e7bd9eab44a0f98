package cn.cyrilia.cloudtask.adapter;

import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.ParseActionListJsonArray;

import org.json.JSONException;

public interface ActionLoaderAdapterListener {
    void showInputOutput(boolean bl, int p, ActionLoaderAdapter.ViewHolder holder, int order) ;

    /**
     * Declared to throw JSONException so implementations can read the chosen action's JSON
     * directly.
     */
    void chooseAction(int position,int parentPosition, ParseActionListJsonArray action) throws JSONException;
}
