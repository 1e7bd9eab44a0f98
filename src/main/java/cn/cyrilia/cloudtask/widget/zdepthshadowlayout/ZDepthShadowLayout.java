package cn.cyrilia.cloudtask.widget.zdepthshadowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.cyrilia.cloudtask.utils.Utils;

/**
 * Draws a shadow behind its child, into the padding the layout gives it. The shadow is painted, not
 * an elevation, so the drawing-cache snapshot of a dragged card shows it as well.
 */
public class ZDepthShadowLayout extends FrameLayout {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ZDepth mZDepth = ZDepth.Depth1;

    public ZDepthShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before API 28 a shadow layer on shapes is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void changeZDepth(ZDepth zDepth) {
        mZDepth = zDepth;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int color = Color.argb(mZDepth.mAlpha, 0, 0, 0);
            mPaint.setColor(color);
            mPaint.setShadowLayer(Utils.dpToPx(mZDepth.mBlurDp, getResources()), 0,
                    Utils.dpToPx(mZDepth.mOffsetDp, getResources()), color);
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
        }
        super.dispatchDraw(canvas);
    }
}
