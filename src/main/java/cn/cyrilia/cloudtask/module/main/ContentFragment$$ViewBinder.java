/*
 * Implements ButterKnife's ViewBinder for ContentFragment, copying views found by layout id into
 * the fragment's five bound fields and clearing them again in unbind. bind runs when the fragment
 * calls ButterKnife.bind(this, view) in onCreateView, with the inflated view as source. Each field
 * is filled in two steps: findRequiredView looks the id up in source, and castView casts the
 * result to the field's type; the quoted field name is used in the error raised when an id is
 * missing.
 */
package cn.cyrilia.cloudtask.module.main;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.widget.customIndicator.CustomViewpagerIndicator;
import cn.cyrilia.cloudtask.widget.customViewPager.CustomViewPager;

public class ContentFragment$$ViewBinder<T extends ContentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id throws here, so any layout used with this fragment must contain all five ids.
    view = finder.findRequiredView(source, R.id.fragment_content_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.fragment_content_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.fragment_content_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.fragment_content_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.fragment_content_toolbar_edit_complete_rl, "field 'mCompleteRl'");
    target.mCompleteRl = finder.castView(view, R.id.fragment_content_toolbar_edit_complete_rl, "field 'mCompleteRl'");
    view = finder.findRequiredView(source, R.id.fragment_content_toolbar_action_overflow_rl, "field 'mOverFlowRl'");
    target.mOverFlowRl = finder.castView(view, R.id.fragment_content_toolbar_action_overflow_rl, "field 'mOverFlowRl'");
    view = finder.findRequiredView(source, R.id.fragment_content_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.fragment_content_toolbar, "field 'mToolbar'");
  }

  /**
   * Nulls the same five fields that bind sets, so the fragment stops referring to the views.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mIndicator = null;
    target.mCompleteRl = null;
    target.mOverFlowRl = null;
    target.mToolbar = null;
  }
}
