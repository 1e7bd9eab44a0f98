/*
 * Screen-side contract the presenter drives: name editing, toolbar menu visibility, start and stop
 * fab animations, list row changes and per-action status updates. The presenter reads the flow
 * name, the build status, the list and its adapter through it. It uses the adapter's count to
 * decide whether starting from edit mode closes the screen.
 */
package cn.cyrilia.cloudtask.module.webFlowStudio.view;

import android.widget.BaseAdapter;

import cn.cyrilia.cloudtask.module.webFlowStudio.presenter.WebFlowPresenter;
import cn.cyrilia.cloudtask.widget.customListView.EditWebFlowListView;

public interface WebFlowView {
    void setFlowName(String name);

    void setWebFlowToAccomplish();

    void setToolbarMenuTvVisible();

    void setToolbarMenuTvInvisible();

    void setWebFlowToEdit();

    /**
     * The presenter saves the flow only when this returns true.
     */
    boolean setGuideOnMenuTv();

    void setGuideOnStart();

    void editName();

    void accomplishName();

    void setItemViewByActionStatus(int status);

    void setStartFab();

    void setStopFab();

    void animateStartFab(boolean isFromStop);

    void animateStopFab();

    void updateActionStatus(final int actionIndex, final int status);

    void updateWebFlowStatus(int position, int status, String flowName);

    public EditWebFlowListView getWebFlowListView();

    public WebFlowPresenter getWebFlowPresenterImpl();

    public String getFlowName();

    public void resetWebFlowListStateToFinish();

    public BaseAdapter getWebFlowLvAdapter();

    public void removeItemInListView(int position);

    public void addItemInListView(int position, String jsonString);

    public int getCurrentBuildStatus();

}
