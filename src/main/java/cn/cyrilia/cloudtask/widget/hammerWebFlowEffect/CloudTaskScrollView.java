/*
 * A vertical ScrollView whose first child must be a CloudTaskGridView. It never intercepts while
 * the grid is dragging, so drag moves reach the grid. When it does take over a gesture to scroll,
 * it cancels the grid's pending long press and ends any drag. Both touch handlers log actions;
 * onTouchEvent otherwise behaves as a plain ScrollView.
 */
package cn.cyrilia.cloudtask.widget.hammerWebFlowEffect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 需要处理的事件：
 * 本身跟子View Gridview之间的事件拦截和传递， 包括一部分回调中处理了直接的事件传送，见onInterceptTouchEvent
 */
public class CloudTaskScrollView extends ScrollView {

    public CloudTaskScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 子view不在拖拽时才按ScrollView的方式拦截事件，
     * 拦截后取消子view的长按计时并结束拖拽
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i("scroll view","on scroll inter down");
                break;
            //松手
            case MotionEvent.ACTION_UP:
                Log.i("scroll view","on scroll inter up");
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                Log.i("scroll view","on scroll inter down");
                break;
        }
        boolean result = false;
        // Casting child 0 throws if the first child is not a CloudTaskGridView.
        CloudTaskGridView gridView = (CloudTaskGridView) getChildAt(0);
        // While the grid is dragging, super is skipped, so the ScrollView cannot steal the
        // gesture.
        if (!gridView.isDragging)
            result = super.onInterceptTouchEvent(ev);
        // super returns true once the finger has moved far enough to scroll. Stopping the timer
        // then keeps a long press from firing mid-scroll.
        if (result) {
            gridView.mCountDownTimer.cancel();
            gridView.endDrag(ev.getX(), ev.getY());
        }
        return result;
    }

    /**
     * 若在onInterceptTouchEvent中拦截了事件，则onTouchEvent就收不到down和move了
     * 该父容器相当于普通的ScrollView实现
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // 记录拖动过程中的时间状态
        switch (action) {
            //按下
            case MotionEvent.ACTION_DOWN:
                break;
            //松手
            case MotionEvent.ACTION_UP:
                Log.i("scroll view","on scroll touch up");
                break;
            //移动
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // All scrolling is left to ScrollView's own handling.
        return super.onTouchEvent(event);
    }
}
