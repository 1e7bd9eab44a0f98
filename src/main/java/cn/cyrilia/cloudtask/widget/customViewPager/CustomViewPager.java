package cn.cyrilia.cloudtask.widget.customViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.cyrilia.cloudtask.widget.hammerWebFlowEffect.CloudTaskGridView;

/**
 * The main pager (mine, store). It leaves touches alone while the mine grid is in edit mode, so a
 * card dragged sideways does not flip the page.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !CloudTaskGridView.isInEditMode && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !CloudTaskGridView.isInEditMode && super.onTouchEvent(ev);
    }
}
