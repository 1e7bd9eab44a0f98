package cn.cyrilia.cloudtask.widget.materialDesignEffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The store's loading spinner: an indeterminate circular progress bar.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
