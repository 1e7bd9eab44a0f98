/*
 * Mediates between WebFlowView and WebFlowDataHandler for one flow, with build status 0 meaning
 * edit and 1 meaning finished. Each handleInit*, startWebFlow call stores the binder it is given,
 * and stopWebFlow and the delayed runnables use that stored binder. Leaving edit mode copies the
 * view's name into the scheme, then saves the scheme, which instead finishes the activity when
 * there are no actions. Task starts read the task id from the saved record.
 */
package cn.cyrilia.cloudtask.module.webFlowStudio.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.webFlowHelper.CloudTaskManagerService;
import cn.cyrilia.cloudtask.module.webFlowStudio.data.WebFlowDataHandler;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowView;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFlowPresenterImpl implements WebFlowPresenter {
    private static final int CURRENT_BUILD_STATUS_EDIT = 0;
    private static final int CURRENT_BUILD_STATUS_FINISHED = 1;

    private Context mContext;
    private CloudTaskManagerService.TaskMangerBinder mTaskMangerBinder;
    private Activity mActivity;
    private WebFlowView mWebFlowView;
    private WebFlowDataHandler mWebFlowDataHandler;

    public WebFlowPresenterImpl(Context context, WebFlowView webFlowView, Activity activity) {
        mContext = context;
        mWebFlowView = webFlowView;
        this.mActivity = activity;
        try {
            // If construction throws, the handler field stays null and every later method that
            // uses it fails.
            mWebFlowDataHandler = new WebFlowDataHandler(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebFlowDataHandler getWebFlowDataHandler() {
        return mWebFlowDataHandler;
    }

    @Override
    public List<String> initWebFlowListData(String flowId) throws JSONException {
        List<String> dataList = mWebFlowDataHandler.initData(flowId);
        mWebFlowView.setFlowName(mWebFlowDataHandler.getWebFlowName());
        return dataList;
    }

    @Override
    public void setFlowName() {
        mWebFlowView.setFlowName(mWebFlowDataHandler.getWebFlowName());
    }

    @Override
    public void saveFlowName(String flowName) throws JSONException {
        mWebFlowDataHandler.setFlowName(flowName);
    }

    @Override
    public String getTaskId() {
        return mWebFlowDataHandler.getWebFlow().getWebFlowId();
    }

    @Override
    public void handleInitWidget(int buildStatus, String flowAction, CloudTaskManagerService.TaskMangerBinder taskMangerBinder) {
        mTaskMangerBinder = taskMangerBinder;
        // Build status values other than the two constants only record the binder.
        switch (buildStatus) {
            case CURRENT_BUILD_STATUS_EDIT:
                mWebFlowView.editName();

                // A no-argument Handler posts to the calling thread's looper, so the fab animation
                // runs there 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebFlowView.animateStartFab(false);
                    }
                }, 100);

                break;
            case CURRENT_BUILD_STATUS_FINISHED:
                mWebFlowView.accomplishName();
                // flowAction must not be null here; it is compared with the start action string to
                // decide whether to launch the task at once.
                if (flowAction.equals(mContext.getString(R.string.web_flow_start))) {
                    mWebFlowView.animateStopFab();
                    mWebFlowView.setToolbarMenuTvInvisible();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the binder field when the runnable fires, so a binder stored
                            // by a later call within the 100 ms is the one used.
                            mTaskMangerBinder.startTask(getTaskId(), mActivity, mWebFlowView);
                        }
                    }, 100);
                } else {
                    mWebFlowView.animateStartFab(false);
                }
                break;
        }
    }

    @Override
    public void handleInitMenuTv(int buildStatus, CloudTaskManagerService.TaskMangerBinder taskMangerBinder) {
        mTaskMangerBinder = taskMangerBinder;
        if (buildStatus == CURRENT_BUILD_STATUS_EDIT) {

            // The boolean from the view decides whether the flow is saved and a success event is
            // logged, or only a fail event is logged.
            if (mWebFlowView.setGuideOnMenuTv()) {
                mWebFlowView.setWebFlowToAccomplish();
                try {
                    // The name is put into the scheme before saving so that the serialized JSON
                    // carries the name typed in the view.
                    saveFlowName(mWebFlowView.getFlowName());
                    saveSchemeToDB();
                    MixPanelStatic.Create_Webflow("success", mWebFlowDataHandler.getWebFlow());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MixPanelStatic.Create_Webflow("fail", null);
            }
        } else {
            // The binder may be null here. A running task is shut down before switching back
            // to edit.
            if (mTaskMangerBinder != null) {
                if (mTaskMangerBinder.getTaskStatus() == CloudTaskManagerService.TASK_RUNNING) {
                    mWebFlowView.setToolbarMenuTvVisible();
                    mTaskMangerBinder.shutDownTask();
                }
            }
            mWebFlowView.setWebFlowToEdit();
        }
    }

    @Override
    public void saveFlowDescription(String description) throws JSONException {
    }

    @Override
    public void startWebFlow(int buildStatus, CloudTaskManagerService.TaskMangerBinder taskMangerBinder) {
        mWebFlowView.setGuideOnStart();
        mTaskMangerBinder = taskMangerBinder;
        if (buildStatus == CURRENT_BUILD_STATUS_EDIT) {
            // A list with one row or none closes the screen without saving or starting anything.
            if (mWebFlowView.getWebFlowLvAdapter().getCount() <= 1) {
                mActivity.finish();
            } else {
                mWebFlowView.setWebFlowToAccomplish();
                try {
                    saveFlowName(mWebFlowView.getFlowName());
                    saveSchemeToDB();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saving happens first; the task starts 600 ms later and reads getTaskId at that
                // time, from the record the save just wrote.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebFlowView.setToolbarMenuTvInvisible();
                        mTaskMangerBinder.startTask(getTaskId(), mActivity, mWebFlowView);
                        mWebFlowView.animateStopFab();
                    }
                }, 600);
            }
        } else {
            // In finished mode nothing is saved; list row states are reset and the task starts at
            // once.
            mWebFlowView.resetWebFlowListStateToFinish();
            mWebFlowView.setToolbarMenuTvInvisible();
            mTaskMangerBinder.startTask(getTaskId(), mActivity, mWebFlowView);
            mWebFlowView.animateStopFab();
        }
    }

    @Override
    public void stopWebFlow() {
        mWebFlowView.setToolbarMenuTvVisible();
        // Needs a binder stored by an earlier startWebFlow or handleInit* call.
        mTaskMangerBinder.shutDownTask();
        mWebFlowView.resetWebFlowListStateToFinish();
        mWebFlowView.animateStartFab(true);
    }

    @Override
    public void saveSchemeToDB() throws JSONException {
        // With zero actions the activity finishes instead of saving, so no empty flow is written.
        if (mWebFlowDataHandler.getWebFlowActions().length() == 0) {
            mActivity.finish();
        } else {
            mWebFlowDataHandler.saveWebFlowToDB();
        }
    }

    @Override
    public void removeActionFromScheme(int position) throws JSONException {
        mWebFlowDataHandler.removeActionFromScheme(position);
    }

    @Override
    public void insertActionToScheme(int position, JSONObject jsonAction) throws JSONException {
        mWebFlowDataHandler.insertActionToScheme(position, jsonAction);
    }

    @Override
    public void handleActionGroupResult(final int position, int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The result Intent must carry extras with a "jsonString" entry.
            final String tempString = data.getExtras().getString("jsonString");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The row is added to the view before the JSON is parsed, so a parse failure
                    // leaves the row shown while the scheme is unchanged.
                    mWebFlowView.addItemInListView(position, tempString);
                    try {
                        // Integer division maps the list position to a scheme index; positions 4
                        // and 5 both become action index 2.
                        insertActionToScheme(position/2, new JSONObject(tempString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

}
