/*
 * A RelativeLayout that answers touches with a circle growing from its centre and fading out, then
 * calls performClick when both the effect and the touch have ended. onTouchEvent resets the shared
 * animation state on a press, starts a long-press timer and decides on release whether to click
 * now or later. onDraw advances the interpolation counters one step per frame and keeps
 * invalidating while needReDraw holds. The timer's onFinish switches onDraw from the timed tap
 * animation to a constant-speed growth mode.
 */
package cn.cyrilia.cloudtask.widget.materialDesignEffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

@SuppressWarnings("ConstantConditions")
public class LayoutCircleRipple extends RelativeLayout {

    boolean isTransparent = false;
    Integer rippleColor;
    int alphaRipple;
    int alphaBg;
    Paint paint_ripple, paint_bg;
    DecelerateInterpolator decelerateInterpolator;
    AccelerateInterpolator accelerateInterpolator;
    float interpolatorTimeRipple, interpolatorTimeBg, offsetX, offsetY,
            frameCountOfRipple, frameCountOfBg, rippleSpeed;
    private long dragResponseMS = ViewConfiguration.getLongPressTimeout();
    private float mDownX = -1;
    private float mDownY = -1;
    private int mTouchSlop;

    //Default
    int backgroundColor = Color.parseColor("#ffffff");

    boolean isUped = false;

    /**
     * Finishes once after the system long-press timeout; onTick, every 500 ms, does nothing.
     * onFinish puts onDraw into long-press mode, with the radius growing 2dp per frame and both
     * alphas at full.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(dragResponseMS, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            rippleSpeed = Utils.dpToPx(2, getResources());
            isLongPressed = true;
            needReDraw = true;
            alphaBg = 255;
            alphaRipple = 255;
            invalidate();
        }
    };
    boolean needReDraw = false;
    boolean needDownReDraw = false;
    float radius = 0;
    boolean isLongPressed = false;

    public LayoutCircleRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
        paint_bg = new Paint();
        paint_ripple = new Paint();
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Factor 2 makes the radius follow 1-(1-t)^4 and the fade follow t^4.
        decelerateInterpolator = new DecelerateInterpolator(2f);
        accelerateInterpolator = new AccelerateInterpolator(2f);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    protected void setAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LayoutRippleCircle, 0, 0);
        backgroundColor = ta.getColor(R.styleable.LayoutRippleCircle_circleRippleBackground, backgroundColor);
        setBackgroundColor(backgroundColor);
        // A transparent background keeps the view transparent but stores #fafafa in
        // backgroundColor. makeRippleColor then darkens each channel of 250 to 220 instead of
        // darkening zeros.
        if (backgroundColor == Color.parseColor("#00000000")) {
            backgroundColor = Color.parseColor("#fafafa");
            setBackgroundColor(Color.parseColor("#00000000"));
        }
        ta.recycle();

    }

    public void setRippleSpeed(int rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            // A press restarts the animation: the time counters, radius and alphas go to zero, and
            // the tap animation runs over 15 frames.
            case MotionEvent.ACTION_DOWN:
                mCountDownTimer.start();
                mDownX = x;
                mDownY = y;
                interpolatorTimeRipple = 0f;
                interpolatorTimeBg = 0f;
                frameCountOfRipple = 15f;
                radius = 0f;
                needReDraw = true;
                isLongPressed = false;
                offsetX = mDownX - getWidth() / 2;
                offsetY = mDownY - getHeight() / 2;
                alphaBg = 0;
                alphaRipple = 0;
                isUped = false;
                break;
            // If the animation is still running, the click is left to onDraw for when the
            // animation ends; otherwise it fires here. A drag past the slop only clears
            // needReDraw, so a moved touch also clicks on release. The 10dp speed shortens any
            // long-press growth still under way.
            case MotionEvent.ACTION_UP:
                mCountDownTimer.cancel();
                isUped = true;
                rippleSpeed = Utils.dpToPx(10, getResources());
                if (needReDraw) {
                    invalidate();
                } else if (!needReDraw) {
                    invalidate();
                    performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(x - mDownX);
                int yDiff = (int) Math.abs(y - mDownY);
                // Leaving the touch slop in either axis, measured from the down point, cancels the
                // long-press timer and stops the animation.
                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    mCountDownTimer.cancel();
                    needReDraw = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mCountDownTimer.cancel();
                needReDraw = false;
                break;
        }
        // Consuming every event keeps MOVE and UP arriving after DOWN.
        return true;
    }

    public void makeCircle(Canvas canvas) {

        paint_ripple.setColor(getRippleColor());
        paint_ripple.setAlpha(alphaRipple);
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                radius,
                paint_ripple
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus discards any ripple still in progress, so the next draw shows
        // none.
        if (hasWindowFocus) {
            needReDraw = false;
            radius = 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needReDraw) {
            if (!isLongPressed) {
                if (interpolatorTimeRipple <= 1) {
                    // At t = 0.5 with width 200: radius = 100 * 0.9375 = 93.75, and alpha =
                    // (int)(255 * 0.9375) = 239. getWidth() / 2 is integer division.
                    radius = getWidth() / 2 * decelerateInterpolator.getInterpolation(interpolatorTimeRipple);
                    alphaRipple = (int) (255.0f * (1 - accelerateInterpolator.getInterpolation(interpolatorTimeRipple)));
                } else {
                    radius = 0f;
                }
                alphaBg = (int) (255.0f * (4 * interpolatorTimeBg - 4 * interpolatorTimeBg * interpolatorTimeBg));
                // The counter passes 1 after about 15 frames of 1/15, which ends the tap animation
                // and fires a click that was deferred at release.
                if (interpolatorTimeRipple > 1) {
                    needReDraw = false;
                    radius = 0f;
                    if (isUped) {
                        performClick();
                        invalidate();
                    }
                }
            } else {
                // Long-press mode ignores the counters and grows the radius by rippleSpeed each
                // frame until it exceeds the full width.
                radius += rippleSpeed;
                if (radius > getWidth()) {
                    needReDraw = false;
                    radius = 0f;
                    if (isUped) {
                        performClick();
                        invalidate();
                    }
                }
            }
            makeCircle(canvas);

            // The counters advance after drawing, so the first frame after a press draws t = 0.
            interpolatorTimeRipple += 1f / frameCountOfRipple;
            interpolatorTimeBg += 1f / frameCountOfBg;
            if (needReDraw) {
                invalidate();
            }
        }
    }

    //Darken each channel by 30
    private int makeRippleColor() {
        // Each channel drops by 30 and clamps at 0, and the alpha byte is dropped. White becomes
        // rgb(225, 225, 225) and a channel of 20 becomes 0; makeCircle applies alphaRipple
        // afterwards.
        int r = (backgroundColor >> 16) & 0xFF;
        int g = (backgroundColor >> 8) & 0xFF;
        int b = (backgroundColor >> 0) & 0xFF;
        if (r - 30 < 0) {
            r = 0;
        } else {
            r -= 30;
        }
        if (g - 30 < 0) {
            g = 0;
        } else {
            g -= 30;
        }
        if (b - 30 < 0) {
            b = 0;
        } else {
            b -= 30;
        }
        return Color.rgb(r, g, b);
    }

    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    /**
     * The colour set by setRippleColor, else one derived from the background.
     */
    public int getRippleColor() {
        if (rippleColor != null) {
            return rippleColor;
        }
        return makeRippleColor();
    }

}
