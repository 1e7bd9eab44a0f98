package cn.cyrilia.cloudtask.module.webFlowActionsLoader.presenter;

import android.content.Context;

import cn.cyrilia.cloudtask.greendao.ActionList;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.ActionListDataHandler;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.view.ActionListView;

/**
 * ActionListPresenter is a bridge between ActionListView and ActionListDataHandler.
 * It connects ActionListActivity to data and provides all data manipulation to Activity.
 * It provides all public methods for ActionListActivity.
 *
 */

public class ActionListPresenter {

    private ActionListView mActionListView;
    private ActionListDataHandler mDataHandler;
    private Context mContext;

    /**
     * initialization
     * @param context current context
     * @param actionListView current ActionListView
     */
    public ActionListPresenter(Context context, ActionListView actionListView) {
        // The data handler is built from the same context the presenter receives.
        mContext = context;
        mActionListView = actionListView;
        mDataHandler = new ActionListDataHandler(mContext);
    }

    /**
     * Empty. The list refresh the sync broadcast triggers is done in
     * ActionListActivity.updateListView.
     */
    public void updateListView() {

    }

    /**
     * @return return the data which will be rendered to listView
     */
    public ActionList getActionListData() {
        // A null result means nothing is stored locally yet. It also starts a cloud pull, so
        // callers must handle null and read again once the sync finishes.
        ActionList actionList = mDataHandler.fetchActionsDataFromDB();
        if (actionList ==null) {
            //pull from cloud here
            mDataHandler.pullActionsDataFromCloud();
            return null;
        }
        return actionList;
    }
}
