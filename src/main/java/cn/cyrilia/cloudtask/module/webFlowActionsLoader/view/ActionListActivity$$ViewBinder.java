/*
 * Connects the activity's view fields to the layout. bind looks up nine required views by resource
 * id in the given source and casts each one into the matching field of the target. unbind sets the
 * same nine fields back to null. The ButterKnife finder does the lookup, so bind only works once
 * the layout that holds these ids is in place on the source.
 */
package cn.cyrilia.cloudtask.module.webFlowActionsLoader.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.R;

/**
 * ActionListActivity$$ViewBinder automatically generated code to init ButterKnife
 */
public class ActionListActivity$$ViewBinder<T extends ActionListActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of calls first requires the view to exist, then casts it to the field's declared
     * type. The quoted text names the field for the finder, and a missing id or wrong type makes
     * the finder throw rather than leave a field null.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.web_flow_get_all_actions_lv, "field 'mActionLv'");
        target.mActionLv = finder.castView(view, R.id.web_flow_get_all_actions_lv, "field 'mActionLv'");
        view = finder.findRequiredView(source, R.id.web_flow_get_all_actions_root_view, "field 'mRootRl'");
        target.mRootRl = finder.castView(view, R.id.web_flow_get_all_actions_root_view, "field 'mRootRl'");
        view = finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.activity_web_flow_get_all_actions_toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_back_btn, "field 'mBackBtn'");
        target.mBackBtn = finder.castView(view, R.id.activity_web_flow_get_all_actions_back_btn, "field 'mBackBtn'");
        view = finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.activity_web_flow_get_all_actions_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.web_flow_get_all_actions_toolbar_rl, "field 'mToolbarRl'");
        target.mToolbarRl = finder.castView(view, R.id.web_flow_get_all_actions_toolbar_rl, "field 'mToolbarRl'");
        view = finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_ll, "field 'mToolbarLl'");
        target.mToolbarLl = finder.castView(view, R.id.activity_web_flow_get_all_actions_ll, "field 'mToolbarLl'");
        view = finder.findRequiredView(source, R.id.web_flow_get_all_actions_search_iv_ll, "field 'mSearchViewLl'");
        target.mSearchViewLl = finder.castView(view, R.id.web_flow_get_all_actions_search_iv_ll, "field 'mSearchViewLl'");
        view = finder.findRequiredView(source, R.id.web_flow_get_all_actions_search_iv, "field 'mSearchIv'");
        target.mSearchIv = finder.castView(view, R.id.web_flow_get_all_actions_search_iv, "field 'mSearchIv'");
    }

    /**
     * Only the references are cleared, so the target no longer holds the views; the views
     * themselves are left as they are.
     */
    @Override
    public void unbind(T target) {
        target.mActionLv = null;
        target.mRootRl = null;
        target.mToolbar = null;
        target.mBackBtn = null;
        target.mTitle = null;
        target.mToolbarRl = null;
        target.mToolbarLl = null;
        target.mSearchViewLl = null;
        target.mSearchIv = null;
    }
}
