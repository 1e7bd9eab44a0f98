/*
 * Finds each of the nine views the activity needs in a source by resource id and writes it, cast
 * to the field's type, into the matching package-visible field of WebFlowActivity. unbind sets
 * those same fields back to null. bind has to run before any code reads the fields, and the
 * description string passed with each lookup names the field in the error raised when a view is
 * missing.
 */
package cn.cyrilia.cloudtask.module.webFlowStudio.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.widget.customListView.EditWebFlowListView;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.MaterialFab;

public class WebFlowActivity$$ViewBinder<T extends WebFlowActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout without one of these ids fails here
   * instead of leaving a field null. castView then converts the found view to the field's type,
   * such as EditWebFlowListView or MaterialFab.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_flow_lv, "field 'mWebFlowLv'");
    target.mWebFlowLv = finder.castView(view, R.id.web_flow_lv, "field 'mWebFlowLv'");
    view = finder.findRequiredView(source, R.id.web_flow_start_fab, "field 'mWebFlowStartFab'");
    target.mWebFlowStartFab = finder.castView(view, R.id.web_flow_start_fab, "field 'mWebFlowStartFab'");
    view = finder.findRequiredView(source, R.id.web_flow_root_rl, "field 'mRootRl'");
    target.mRootRl = finder.castView(view, R.id.web_flow_root_rl, "field 'mRootRl'");
    view = finder.findRequiredView(source, R.id.web_flow_tool_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.web_flow_tool_bar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.web_flow_tool_bar_menu_rl, "field 'mToolbarMenuRl'");
    target.mToolbarMenuRl = finder.castView(view, R.id.web_flow_tool_bar_menu_rl, "field 'mToolbarMenuRl'");
    view = finder.findRequiredView(source, R.id.web_flow_tool_bar_menu_tv, "field 'mToolbarMenuTv'");
    target.mToolbarMenuTv = finder.castView(view, R.id.web_flow_tool_bar_menu_tv, "field 'mToolbarMenuTv'");
    view = finder.findRequiredView(source, R.id.web_flow_name_et, "field 'mNameEt'");
    target.mNameEt = finder.castView(view, R.id.web_flow_name_et, "field 'mNameEt'");
    view = finder.findRequiredView(source, R.id.web_flow_name_tv, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.web_flow_name_tv, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.web_flow_back_iv, "field 'mBackIv'");
    target.mBackIv = finder.castView(view, R.id.web_flow_back_iv, "field 'mBackIv'");
  }

  /**
   * The fields are cleared in the order they were bound, so after this call the activity holds no
   * reference to these views and any read of them returns null.
   */
  @Override public void unbind(T target) {
    target.mWebFlowLv = null;
    target.mWebFlowStartFab = null;
    target.mRootRl = null;
    target.mToolbar = null;
    target.mToolbarMenuRl = null;
    target.mToolbarMenuTv = null;
    target.mNameEt = null;
    target.mNameTv = null;
    target.mBackIv = null;
  }
}
