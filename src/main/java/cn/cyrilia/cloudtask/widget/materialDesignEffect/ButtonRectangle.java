/*
 * A LayoutRipple that shows a bold, single-line label centred over the ripple effect. The label
 * text and colour, the ripple colour and the background colour come from the ButtonRectangle
 * styleable attributes. After construction, the text setters and getters read and write the inner
 * TextView directly.
 */
package cn.cyrilia.cloudtask.widget.materialDesignEffect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

public class ButtonRectangle extends LayoutRipple {

    String text;
    int textColor;
    TextView textButton;
    Paint paint;
    float textSize;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // setAttributes is overridden, so LayoutRipple's constructor has already dispatched to it
        // once. This second call rereads the same attributes before the label is built from text
        // and textColor.
        setAttributes(context, attrs);
        paint = new Paint();
        textButton = new TextView(getContext());
        textButton.setText(text);
        textButton.setTextColor(textColor);
        textButton.setTypeface(null, Typeface.BOLD);
        textButton.setSingleLine(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The 8dp side margins and 1dp vertical margins keep the label off the edges, and
        // CENTER_IN_PARENT puts it in the middle of the RelativeLayout.
        params.setMargins(Utils.dpToPx(8, getResources()),
                Utils.dpToPx(1, getResources()),
                Utils.dpToPx(8, getResources()),
                Utils.dpToPx(1, getResources()));
        textButton.setLayoutParams(params);
        addView(textButton);
        textButton.setBackgroundColor(Color.parseColor("#00000000"));

    }

    @Override
    protected void setAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonRectangle, 0, 0);
        // Storing a non-null rippleColor here means getRippleColor always returns it and never
        // derives a colour from the background.
        rippleColor = ta.getColor(R.styleable.ButtonRectangle_rectangleRippleColor, Color.parseColor("#c9cfd2"));
        textColor = ta.getColor(R.styleable.ButtonRectangle_rectangleTextColor, Color.parseColor("#1E88E5"));
        text = ta.getString(R.styleable.ButtonRectangle_rectangleText);
        textSize = ta.getDimension(R.styleable.ButtonRectangle_rectangleTextSize, 12);
        // When the attribute is absent, this falls back to the current backgroundColor, which is
        // the white default set by LayoutRipple's field initializer.
        backgroundColor = ta.getColor(R.styleable.ButtonRectangle_rectangleBackground, backgroundColor);

        if (backgroundColor == Color.parseColor("#00000000")) {
            isTransparent = true;
        }
        setBackgroundColor(backgroundColor);
        ta.recycle();
    }

    public void setText(String text) {
        textButton.setText(text);
    }

    public String getText(){
        return textButton.getText().toString();
    }

    public void setTextColor(int textColor){
        textButton.setTextColor(textColor);
    }

    public int getTextColor(){
		// Returns the default colour of the label's ColorStateList and ignores colours for pressed
		// or other states.
		return textButton.getTextColors().getDefaultColor();
    }
}
