/*
 * Gives screens one place to work with the action list. A pull is delegated to the shared
 * WebFlowSyncActionsJsonData singleton, which downloads and saves in the background, and a read
 * returns the stored ActionList with id "action".
 */
package cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler;

import android.content.Context;

import cn.cyrilia.cloudtask.greendao.ActionList;
import cn.cyrilia.cloudtask.greendao.DBService;

public class ActionListDataHandler {

    private Context mContext;
    private ActionList mActionList;
    WebFlowSyncActionsJsonData mSyncActionsJsonData;

    public ActionListDataHandler(Context context){
        mContext = context;
        mSyncActionsJsonData = WebFlowSyncActionsJsonData.getInstance(context);
    }

    public void pullActionsDataFromCloud(){
        mSyncActionsJsonData.pullActionsDataFromCloud();

    }

    /**
     * Returns whatever is stored now, so right after a pull it may still be the previous list
     * until the background save finishes.
     */
    public ActionList fetchActionsDataFromDB(){
        mActionList = DBService.getInstance(mContext).getActionById("action");
        return mActionList;
    }


}
