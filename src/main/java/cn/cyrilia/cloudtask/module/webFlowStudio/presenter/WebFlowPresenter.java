/*
 * Contract the web flow screen uses to drive its logic: loading a flow by id, switching between
 * edit and finished build status, starting and stopping the task through a TaskMangerBinder, and
 * editing the scheme's name and actions. buildStatus is an int code that the implementation
 * compares with its own constants.
 */
package cn.cyrilia.cloudtask.module.webFlowStudio.presenter;

import android.content.Intent;

import cn.cyrilia.cloudtask.common.webFlowHelper.CloudTaskManagerService;
import cn.cyrilia.cloudtask.module.webFlowStudio.data.WebFlowDataHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface WebFlowPresenter {
    List<String> initWebFlowListData(String flowId) throws JSONException;

    void handleInitWidget(int buildStatus, String flowAction,CloudTaskManagerService.TaskMangerBinder taskMangerBinder);

    void handleInitMenuTv(int buildStatus, CloudTaskManagerService.TaskMangerBinder taskMangerBinder);

    void saveFlowDescription(String description) throws JSONException;

    void startWebFlow(int buildStatus, CloudTaskManagerService.TaskMangerBinder taskMangerBinder);

    void stopWebFlow();

    public void saveFlowName(String flowName) throws JSONException;

    public void saveSchemeToDB() throws JSONException;

    public String getTaskId();

    public WebFlowDataHandler getWebFlowDataHandler();

    public void setFlowName();

    void removeActionFromScheme(int position) throws JSONException;

    void insertActionToScheme(int position, JSONObject jsonAction) throws JSONException;

    /**
     * Takes the result of the screen that picks an action and adds that action at the given list
     * position.
     */
    public void handleActionGroupResult(final int position, int requestCode, int resultCode, Intent data);
}
