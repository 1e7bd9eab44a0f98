/*
 * Loads the stored flows into the grid adapter that MineView owns and keeps them in step with the
 * database. The constructor takes the adapter from the view and fills it once. Later refreshes and
 * deletions go through the same adapter and DBService.
 */
package cn.cyrilia.cloudtask.module.main.mine;

import android.app.Activity;

import cn.cyrilia.cloudtask.adapter.CloudTaskMineAdapter;
import cn.cyrilia.cloudtask.common.scheme.MineFlowScheme;
import cn.cyrilia.cloudtask.greendao.DBService;

import java.util.ArrayList;
import java.util.List;

public class MinePresenterImpl {

    Activity mActivity;
    DBService mDBService;
    MineView mMineView;
    CloudTaskMineAdapter mMineAdapter;
    MineDataHandler mDataHandler;
    List<MineFlowScheme> mMineFlowSchemeList = new ArrayList<MineFlowScheme>();

    public MinePresenterImpl(Activity activity,MineView mineView){

        mActivity = activity;
        mMineView = mineView;

        mDBService = DBService.getInstance(mActivity);
        mDataHandler = new MineDataHandler(mActivity);

        initData();
    }

    public void initData(){

        mMineAdapter = mMineView.getCloudTaskMineAdapter();
        mMineFlowSchemeList = mDataHandler.getAllCloudTaskMineSchemes();
        mMineAdapter.addItems(mMineFlowSchemeList);
    }

    public void notifyAdapter(){

        // Reloads the whole list from the database instead of patching it, and clears the adapter
        // first so rows are not added twice.
        mMineFlowSchemeList = mDataHandler.getAllCloudTaskMineSchemes();
        mMineAdapter.clear();
        mMineAdapter.addItems(mMineFlowSchemeList);

    }



    /**
     * Removes the grid item by position and the stored row by id, so callers must pass a matching
     * pair.
     */
    public void deleteCloudTask(int position,String flowId){

        mMineAdapter.deleteItem(position);
        DBService.getInstance(mActivity).deleteWebFlowById(flowId);
    }


}
