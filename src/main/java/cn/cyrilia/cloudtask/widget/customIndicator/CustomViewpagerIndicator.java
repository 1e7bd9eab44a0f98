/*
 * Builds a row of equal-width tab TextViews from the pager's adapter. From the pager's scroll
 * callbacks it keeps the page being left and the fraction scrolled, and dispatchDraw reads these
 * to place the underline. setViewPager reads the adapter's count and titles only at that call, so
 * it needs a pager that already has its adapter. Selecting a page recolours the tabs, and each
 * pager callback is passed on to the listener when one is set.
 */
package cn.cyrilia.cloudtask.widget.customIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

/**
 * One tab per page of the pager (titles from the adapter's getPageTitle) with an underline that
 * follows the scroll. Taps select a page; the pager's callbacks are passed on to the listener.
 */
public class CustomViewpagerIndicator extends LinearLayout {
    /**
     * Unselected tabs use white at alpha 153 of 255, about 60% opaque.
     */
    private static final int COLOR_SELECTED = Color.WHITE;
    private static final int COLOR_NORMAL = Color.argb(153, 255, 255, 255);

    private ViewPager mViewPager;
    private OnPageChangeListener mListener;
    private Paint mLinePaint = new Paint();
    /**
     * 2 dp, converted to pixels once at construction.
     */
    private int mLineHeight;
    private int mScrollPosition;
    private float mScrollOffset;

    public CustomViewpagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Continues the toolbar below it.
        setBackgroundColor(Utils.getColorByAttr(context, R.attr.Lydia_default_bg_color_blue));
        mLinePaint.setColor(COLOR_SELECTED);
        mLineHeight = Utils.dpToPx(2, getResources());
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Before any scroll callback arrives, the underline starts under the pager's current page
        // with an offset of 0.
        mScrollPosition = viewPager.getCurrentItem();
        highlight(mScrollPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left one of the two pages on screen and positionOffset runs from
                // 0 to 1 toward the next page, so their sum moves smoothly.
                mScrollPosition = position;
                mScrollOffset = positionOffset;
                invalidate();
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highlight(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Every child is cast to TextView, so only tabs may be added to this layout.
     */
    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            // For example, a width of 900 with 3 tabs gives tabWidth 300; position 1 with offset
            // 0.5 puts the underline from 450 to 750, half way between the second and third tabs.
            float tabWidth = (float) getWidth() / getChildCount();
            float left = (mScrollPosition + mScrollOffset) * tabWidth;
            // Drawn after the children so it lies on top of them along the bottom edge,
            // mLineHeight pixels tall.
            canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mLinePaint);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
