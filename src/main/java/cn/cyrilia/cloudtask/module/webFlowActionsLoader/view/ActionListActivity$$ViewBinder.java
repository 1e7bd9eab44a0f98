package cn.cyrilia.cloudtask.module.webFlowActionsLoader.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.R;

/**
 * ActionListActivity$$ViewBinder automatically generated code to init ButterKnife
 */
public class ActionListActivity$$ViewBinder<T extends ActionListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.web_flow_get_all_actions_lv, "field 'mActionLv'");
        target.mActionLv = (ListView) finder.castView(view, R.id.web_flow_get_all_actions_lv, "field 'mActionLv'");
        view = (View) finder.findRequiredView(source, R.id.web_flow_get_all_actions_root_view, "field 'mRootRl'");
        target.mRootRl = (RelativeLayout) finder.castView(view, R.id.web_flow_get_all_actions_root_view, "field 'mRootRl'");
        view = (View) finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.activity_web_flow_get_all_actions_toolbar, "field 'mToolbar'");
        view = (View) finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_back_btn, "field 'mBackBtn'");
        target.mBackBtn = (RelativeLayout) finder.castView(view, R.id.activity_web_flow_get_all_actions_back_btn, "field 'mBackBtn'");
        view = (View) finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.activity_web_flow_get_all_actions_title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.web_flow_get_all_actions_toolbar_rl, "field 'mToolbarRl'");
        target.mToolbarRl = (RelativeLayout) finder.castView(view, R.id.web_flow_get_all_actions_toolbar_rl, "field 'mToolbarRl'");
        view = (View) finder.findRequiredView(source, R.id.activity_web_flow_get_all_actions_ll, "field 'mToolbarLl'");
        target.mToolbarLl = (LinearLayout) finder.castView(view, R.id.activity_web_flow_get_all_actions_ll, "field 'mToolbarLl'");
        view = (View) finder.findRequiredView(source, R.id.web_flow_get_all_actions_search_iv_ll, "field 'mSearchViewLl'");
        target.mSearchViewLl = (LinearLayout) finder.castView(view, R.id.web_flow_get_all_actions_search_iv_ll, "field 'mSearchViewLl'");
        view = (View) finder.findRequiredView(source, R.id.web_flow_get_all_actions_search_iv, "field 'mSearchIv'");
        target.mSearchIv = (ImageView) finder.castView(view, R.id.web_flow_get_all_actions_search_iv, "field 'mSearchIv'");
    }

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
