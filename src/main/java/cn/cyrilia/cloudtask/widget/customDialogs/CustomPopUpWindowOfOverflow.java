package cn.cyrilia.cloudtask.widget.customDialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.module.settings.SettingsActivity;

/**
 * Overflow menu of the main toolbar, dropped down from the overflow button. Its entry opens Settings.
 */
public class CustomPopUpWindowOfOverflow extends PopupWindow {

    private View mAnchor;
    private boolean mIsMenuShow = false;

    public CustomPopUpWindowOfOverflow(final Activity activity, View anchor) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_overflow, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAnchor = anchor;
        // A background is needed for an outside tap or back to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsMenuShow = false;
            }
        });
        getContentView().findViewById(R.id.popup_overflow_settings_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                dismiss();
            }
        });
    }

    /**
     * A toggle: hides the menu when it is showing, otherwise shows it under the anchor.
     */
    public void show() {
        if (mIsMenuShow) {
            dismiss();
        } else {
            showAsDropDown(mAnchor);
            mIsMenuShow = true;
        }
    }

    public void setIsMenuShow(boolean isMenuShow) {
        mIsMenuShow = isMenuShow;
    }
}
