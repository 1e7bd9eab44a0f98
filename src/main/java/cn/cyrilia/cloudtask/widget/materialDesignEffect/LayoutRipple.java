/*
 * A RelativeLayout that draws a pressed overlay and a ripple that starts under the finger and
 * drifts to the centre, then clicks the view once both the effect and the touch have ended.
 * onTouchEvent sets up the shared animation state and a long-press timer. onDraw advances that
 * state one frame at a time and re-invalidates while needReDraw holds, and the timer's onFinish
 * switches to constant-speed growth. Press and ripple colours are darkened from backgroundColor,
 * which the setBackgroundColor override keeps current. ButtonRectangle extends this class and
 * overrides setAttributes.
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
public class LayoutRipple extends RelativeLayout {

    boolean isTransparent = false;
    /**
     * Stays null until setRippleColor or a subclass sets it; getRippleColor then returns it
     * instead of a derived colour.
     */
    Integer rippleColor;
    int alphaRipple;
    int alphaBg;
    Paint paint_ripple, paint_bg;
    DecelerateInterpolator decelerateInterpolator;
    AccelerateInterpolator accelerateInterpolator;
    float interpolatorTimeRipple, interpolatorTimeBg, offsetX, offsetY,
            frameCountOfRipple, frameCountOfBg, rippleSpeed;
    private long dragResponseMS = ViewConfiguration.getLongPressTimeout();
    private LayoutRippleListener mRippleListener;
    private float mDownX = -1, mDownY = -1;
    private int mTouchSlop;
    //Default
    int backgroundColor = Color.parseColor("#ffffff");
    boolean isUped = false;
    boolean isMoved = false;
    /**
     * Finishes after the system long-press timeout; onFinish switches onDraw into long-press mode
     * with 2dp-per-frame growth and both alphas at full.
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
    float radius = 0;
    boolean isLongPressed = false;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttributes(context, attrs);
        paint_bg = new Paint();
        paint_ripple = new Paint();
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        decelerateInterpolator = new DecelerateInterpolator(2f);
        // Decelerate factor 2 moves the ripple as 1-(1-t)^4, and accelerate factor 1 fades it as
        // t^2.
        accelerateInterpolator = new AccelerateInterpolator(1f);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    protected void setAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomLayoutRipple, 0, 0);
        backgroundColor = ta.getColor(R.styleable.CustomLayoutRipple_layoutRippleBackground, backgroundColor);
        if (backgroundColor == Color.parseColor("#00000000")) {
            isTransparent = true;
        }
        setBackgroundColor(backgroundColor);
        ta.recycle();
    }

    /**
     * Keeping backgroundColor and isTransparent in sync means the press and ripple colours always
     * derive from the current background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        isTransparent = backgroundColor == Color.parseColor("#00000000");
        super.setBackgroundColor(backgroundColor);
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
            // A press resets every counter: the ripple runs for 15 frames and the overlay for 20.
            // offsetX and offsetY record how far the touch sits from the centre, for the drift in
            // onDraw.
            case MotionEvent.ACTION_DOWN:
                mCountDownTimer.start();
                mDownX = x;
                isUped = false;
                mDownY = y;
                isMoved = false;
                interpolatorTimeRipple = 0f;
                interpolatorTimeBg = 0f;
                frameCountOfRipple = 15f;
                frameCountOfBg = 20f;
                radius = 0f;
                needReDraw = true;
                isLongPressed = false;
                offsetX = mDownX - getWidth() / 2;
                offsetY = mDownY - getHeight() / 2;
                alphaBg = 0;
                alphaRipple = 0;
                isUped = false;
                break;
            case MotionEvent.ACTION_UP:
                // The listener is told of every release, including one after a drag.
                if (mRippleListener != null) {
                    mRippleListener.onEventUp();
                }
                mCountDownTimer.cancel();
                isUped = true;
                rippleSpeed = Utils.dpToPx(10, getResources());
                // While the animation runs, the click waits for onDraw to finish it. Once the
                // animation has ended, the click fires here unless the touch moved past the slop.
                if (needReDraw) {
                    invalidate();
                } else if (!needReDraw && !isMoved) {
                    invalidate();
                    performClick();
                }
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // onDraw rewrites mDownX and mDownY while the ripple drifts, so later slop checks
                // measure from the circle's current centre, not from the original press.
                int xDiff = (int) Math.abs(x - mDownX);
                int yDiff = (int) Math.abs(y - mDownY);
                if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
                    mCountDownTimer.cancel();
                    isMoved = true;
                    needReDraw = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mCountDownTimer.cancel();
                needReDraw = false;
                break;
        }
        // Returning true keeps MOVE and UP events arriving after DOWN.
        return true;
    }

    public void makeCircle(Canvas canvas) {
        paint_ripple.setColor(getRippleColor());
        paint_ripple.setAlpha(alphaRipple);
        canvas.drawCircle(
                mDownX,
                mDownY,
                radius,
                paint_ripple
        );
    }

    private void makePressed(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        int pressColor;
        // Darkening a transparent background's zero channels would give black, so the overlay uses
        // a fixed colour instead.
        if (!isTransparent) {
            pressColor = makePressColor();
        } else {
            pressColor = Color.parseColor("#e1e1e1");
        }
        paint_bg.setColor(pressColor);
        paint_bg.setAlpha(alphaBg);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint_bg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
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
                    // At t = 0.5, width 300, press at x = 50: radius = 100 * 0.9375 = 93.75.
                    // offsetX = -100, so the centre is 150 - 100 * 0.0625 = 143.75, and alpha =
                    // (int)(255 * 0.75) = 191.
                    radius = getWidth() / 3
                            * decelerateInterpolator.getInterpolation(interpolatorTimeRipple);
                    mDownX = getWidth() / 2 + offsetX
                            * (1.0f - decelerateInterpolator.getInterpolation(interpolatorTimeRipple));
                    mDownY = getHeight() / 2 + offsetY
                            * (1.0f - decelerateInterpolator.getInterpolation(interpolatorTimeRipple));
                    alphaRipple = (int) (255.0f * (1 - accelerateInterpolator.getInterpolation(interpolatorTimeRipple)));
                } else {
                    radius = 0f;
                }
                // The overlay alpha follows the parabola 4t - 4t²: 0 at t = 0, 255 at t = 0.5 and
                // 0 again at t = 1. For example, t = 0.25 gives (int)(255 * 0.75) = 191.
                alphaBg = (int) (255.0f * (4 * interpolatorTimeBg - 4 * interpolatorTimeBg * interpolatorTimeBg));
                // The end is tied to the 20-frame overlay counter. The ripple, hidden once its own
                // counter passes 1, stays at radius 0 for the last frames.
                if (interpolatorTimeBg > 1) {
                    needReDraw = false;
                    radius = 0f;
                    if (isUped) {
                        performClick();
                        invalidate();
                    }
                }
            } else {
                // Long-press mode grows the radius by rippleSpeed per frame until it passes the
                // full width. A release raises the speed to 10dp, so the growth finishes sooner.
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
            // The overlay is drawn before the circle so that the ripple sits on top.
            makePressed(canvas);
            makeCircle(canvas);

            interpolatorTimeRipple += 1f / frameCountOfRipple;
            interpolatorTimeBg += 1f / frameCountOfBg;
            if (needReDraw) {
                invalidate();
            }
        }
    }

    public void setRippleListener(LayoutRippleListener rippleListener) {
        this.mRippleListener = rippleListener;
    }

    //Make darker
    protected int makePressColor() {
        // Each channel drops by 20 and clamps at 0, so the press colour is lighter than the
        // 30-step ripple colour; white gives rgb(235, 235, 235).
        int r = (backgroundColor >> 16) & 0xFF;
        int g = (backgroundColor >> 8) & 0xFF;
        int b = (backgroundColor >> 0) & 0xFF;
        if (r - 20 < 0) {
            r = 0;
        } else {
            r -= 20;
        }
        if (g - 20 < 0) {
            g = 0;
        } else {
            g -= 20;
        }
        if (b - 20 < 0) {
            b = 0;
        } else {
            b -= 20;
        }
        return Color.rgb(r, g, b);
    }

    //Darken each channel by 30
    private int makeRippleColor() {
        // The same clamp with a step of 30: white gives rgb(225, 225, 225).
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
     * The colour set by setRippleColor, else one derived from the current background.
     */
    public int getRippleColor() {
        if (rippleColor != null) {
            return rippleColor;
        }
        if (!isTransparent) {
            return makeRippleColor();
        }
        // A transparent background has zero channels, so darkening it would give black; a fixed
        // colour is returned instead.
        return Color.parseColor("#c9cfd2");
    }

}
