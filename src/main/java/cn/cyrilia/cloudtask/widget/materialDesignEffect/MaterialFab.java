/*
 * Keeps two drawables and a flag for which one is showing, and each setter swaps the image at once
 * only for the side currently shown. A rotate request strips the running animator's listeners
 * before cancelling it, so a cancelled turn fires neither its half nor its end callback; the
 * request then posts a fresh start. The animator runs from 0 to 180 over 300 ms, and onHalf
 * switches the drawable, alpha and flag and reports the half step once per turn. The status string
 * is only stored and returned.
 */
package cn.cyrilia.cloudtask.widget.materialDesignEffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button (its background comes from the layout) showing one of two drawables. showFirst /
 * showSecondDrawable turn it once round, switching the drawable half way, and report start, half
 * and end to the first or second rotate listener. A new turn cancels the running one silently.
 */
public class MaterialFab extends ImageView {
    private Drawable mFirstDrawable;
    private Drawable mSecondDrawable;
    /**
     * Stays true until a turn reaches its switch to the second drawable, and decides which setter
     * updates the image at once.
     */
    private boolean mShowingFirst = true;
    private String mFabStatus;
    private MaterialFabRotateListener mFirstListener;
    private MaterialFabRotateListener mSecondListener;
    private ValueAnimator mAnimator;
    /**
     * Kept so that a newer request can remove a start that has not run yet.
     */
    private Runnable mPendingRotation;

    public MaterialFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFabStatus(String fabStatus) {
        mFabStatus = fabStatus;
    }

    public String getFabStatus() {
        return mFabStatus;
    }

    public void setRotatingDrawable(Drawable drawable) {
        mFirstDrawable = drawable;
        if (mShowingFirst) {
            setImageDrawable(drawable);
        }
    }

    public void setSecondRotatingDrawable(Drawable drawable) {
        mSecondDrawable = drawable;
        if (!mShowingFirst) {
            setImageDrawable(drawable);
        }
    }

    public void setMaterialFirstFabRotateListener(MaterialFabRotateListener listener) {
        mFirstListener = listener;
    }

    public void setMaterialSecondFabRotateListener(MaterialFabRotateListener listener) {
        mSecondListener = listener;
    }

    public void showFirstDrawable(int alpha) {
        rotateTo(true, alpha);
    }

    public void showSecondDrawable(int alpha) {
        rotateTo(false, alpha);
    }

    /**
     * Starts on the next loop, so listeners set right after this call get every callback.
     */
    private void rotateTo(final boolean first, final int alpha) {
        // Dropping both the pending start and the running animator means only the latest request
        // goes on to run.
        removeCallbacks(mPendingRotation);
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mPendingRotation = new Runnable() {
            @Override
            public void run() {
                startRotation(first, alpha);
            }
        };
        post(mPendingRotation);
    }

    private void startRotation(final boolean first, final int alpha) {
        // A one-element array lets the update and end listeners share a flag they can both change.
        final boolean[] switched = {false};
        mAnimator = ValueAnimator.ofFloat(0, 180);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Turns to 90 degrees, then comes in from -90 with the new drawable upright at the end.
                if (value >= 90 && !switched[0]) {
                    switched[0] = true;
                    onHalf(first, alpha);
                }
                // For example, at 60 the view is turned 60 degrees; at 120, after the switch, it
                // is at -60; at 180 it is upright.
                setRotation(switched[0] ? value - 180 : value);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is looked up when the animation starts, not when it is requested,
                // so listeners set after rotateTo still count.
                MaterialFabRotateListener listener = first ? mFirstListener : mSecondListener;
                if (listener != null) {
                    listener.onRotateStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If no update reached 90 before the end, the switch and the half callback happen
                // here, so each finished turn calls onHalf exactly once.
                if (!switched[0]) {
                    switched[0] = true;
                    onHalf(first, alpha);
                }
                // Resets the view upright, since the last update may stop short of 180.
                setRotation(0);
                // Cleared so that a later rotateTo has no finished animator left to cancel.
                mAnimator = null;
                MaterialFabRotateListener listener = first ? mFirstListener : mSecondListener;
                if (listener != null) {
                    listener.onRotateEnd();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * alpha goes to setImageAlpha on a 0 to 255 scale and is applied only at the switch, together
     * with the new drawable.
     */
    private void onHalf(boolean first, int alpha) {
        mShowingFirst = first;
        setImageDrawable(first ? mFirstDrawable : mSecondDrawable);
        setImageAlpha(alpha);
        MaterialFabRotateListener listener = first ? mFirstListener : mSecondListener;
        if (listener != null) {
            listener.onRotateHalf();
        }
    }
}
