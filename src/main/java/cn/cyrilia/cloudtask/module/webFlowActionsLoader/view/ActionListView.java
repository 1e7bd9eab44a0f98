package cn.cyrilia.cloudtask.module.webFlowActionsLoader.view;

/**
 * ActionListView is a bridge between Presenter and Activity
 * Provide methods that Presenter can fire back to Activity since
 * Presenter can only manipulate Activity level by firing methods in ActionListView
 *
 */

public interface ActionListView {
    /**
     * Called when synced action data is ready, so the activity can rebuild its list adapter.
     */
    void updateListView();
}
