/*
 * Inflates the search_view layout into a separate view tree and keeps references to its parts,
 * including the inner parts of the support SearchView. setDefaultSettings styles these parts and
 * leaves the whole tree and the cancel button fully transparent. animateSearchView then fades the
 * tree in and, 120 ms later, slides and fades in the cancel button. setDefaultSettings therefore
 * has to run before animateSearchView, or the fade starts from an already opaque view and shows no
 * change. The getters and setters only read or replace the stored references.
 */
package cn.cyrilia.cloudtask.widget.customSearchView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

/**
 * 搜索栏的基本实现
 * 增加半透明黑色背景和透明度修改动画
 */
public class CustomSearchView extends LinearLayout {


    //自定义SearchView对象组
    private LinearLayout mRootLl;
    private LinearLayout mSearchViewLl;
    private SearchView mSearchView;
    private FrameLayout mSearchViewScrim;
    private LinearLayout mSearchViewCancel;

    //自定义SearchView属性
    private ImageView mSearchCloseIcon;
    private EditText mSearchEditText;
    private View mCustomSearchViewLayout;
    private View mSearchPlate;

    //Context，parentActivity
    private Context mContext;
    private Activity mActivity;

    /**
     * Without an activity argument, mActivity stays null.
     */
    public CustomSearchView(Context context) {
        super(context);
        mContext = context;
        initSearchView();
    }

    /**
     * Stores both the context and the activity before inflating, so every field is filled by the
     * time the constructor returns.
     */
    public CustomSearchView(Context context, Activity activity) {
        super(context);
        mContext = context;
        mActivity = activity;
        initSearchView();
    }

    /**
     * 初始化各个对象
     */
    public void initSearchView() {
        // The layout is inflated with no parent, so its root's XML layout params are not applied.
        // The tree is not added to this LinearLayout; it is reached through
        // getCustomSearchViewLayout.
        mCustomSearchViewLayout = LayoutInflater.from(mContext).inflate(R.layout.search_view, null);
        mRootLl = (LinearLayout) mCustomSearchViewLayout.findViewById(R.id.linearLayout_search_view);
        mSearchViewLl = (LinearLayout) mCustomSearchViewLayout.findViewById(R.id.search_view_ll);
        mSearchView = (SearchView) mCustomSearchViewLayout.findViewById(R.id.search_view);
        mSearchViewScrim = (FrameLayout) mCustomSearchViewLayout.findViewById(R.id.search_view_scrim);
        mSearchViewCancel = (LinearLayout) mCustomSearchViewLayout.findViewById(R.id.search_view_cancel);
        // search_src_text, search_close_btn and search_plate are ids inside the SearchView's own
        // layout, so they are looked up on mSearchView rather than on the outer tree.
        mSearchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        mSearchCloseIcon = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mSearchPlate = mSearchView.findViewById(R.id.search_plate);
    }

    /**
     * 设置各种属性
     */
    public void setDefaultSettings() {
        //设置背景颜色
        mRootLl.setBackgroundColor(Color.parseColor("#6f000000"));
        // LayoutParams resolves to LinearLayout.LayoutParams here because the class extends
        // LinearLayout, which gives a full-width bar 56 dp high.
        mSearchView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(56, getResources())));
        //setIconified(false) 不显示按钮，直接显示输入框 setIconified(true) 显示搜索按钮，不显示输入框
        mSearchView.setIconified(false);
        //不显示提交按钮
        mSearchView.setSubmitButtonEnabled(false);
        // Text and hint colours are read from theme attributes, so they follow whichever theme
        // mContext carries.
        mSearchEditText.setTextColor(Utils.getColorByAttr(mContext, R.attr.Lydia_default_text_color_black));
        mSearchEditText.setHintTextColor(Utils.getColorByAttr(mContext, R.attr.Lydia_default_text_color_black_trans_26));
        mSearchEditText.setTextSize(16);
        // setPadding takes raw pixels, so the 4 is 4 px at any density, while setTextSize(16) is
        // in sp.
        mSearchEditText.setPadding(0, 4, 0, 4);
        mSearchEditText.setBackgroundResource(Utils.getDrawableByAttr(mContext, R.attr.Lydia_default_dw_rectangle));

        // Looks the plate and close button up again, which replaces any view handed in earlier
        // through setSearchPlate or setSearchCloseIcon.
        mSearchPlate = mSearchView.findViewById(R.id.search_plate);
        mSearchPlate.setBackgroundColor(Utils.getColorByAttr(mContext, R.attr.Lydia_default_bg_color_white));

        mSearchCloseIcon = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mSearchCloseIcon.setImageResource(Utils.getDrawableByAttr(mContext, R.attr.Lydia_default_close_icon));
        // The close button starts hidden; its 36 dp centred params below only matter once
        // something makes it visible again.
        mSearchCloseIcon.setVisibility(View.GONE);
        LayoutParams iconParams = new LayoutParams(Utils.dpToPx(36, getResources()), Utils.dpToPx(36, getResources()));
        iconParams.gravity = Gravity.CENTER;
        mSearchCloseIcon.setLayoutParams(iconParams);

        // The scrim fills its parent on both axes.
        mSearchViewScrim.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Starting the tree and the cancel button at alpha 0 is what gives the animations in
        // animateSearchView something to fade in from.
        mCustomSearchViewLayout.setAlpha(0f);
        //取消按钮
        mSearchViewCancel.setAlpha(0f);
    }

    /**
     * 进入动画定义
     * 延迟进入
     */
    public void animateSearchView() {
        // animate() starts on the next frame and returns at once, so the delayed post below runs
        // in parallel with this 300 ms fade.
        mCustomSearchViewLayout.animate().alpha(1f).setInterpolator(new DecelerateInterpolator()).setDuration(300);
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, normally the UI thread. The 120 ms delay staggers the cancel button
        // behind the layout fade.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // translationX(-12) is in pixels, shifting the cancel button 12 px left while its
                // alpha goes from 0 to 1.
                mSearchViewCancel.animate().translationX(-12).alpha(1f).setInterpolator(new DecelerateInterpolator()).setDuration(300);
            }
        }, 120);
    }

    public LinearLayout getSearchViewCancel() {
        return mSearchViewCancel;
    }

    /**
     * The setters only swap the stored reference and never touch the view tree; setDefaultSettings
     * looks the close icon and plate up again and overwrites them.
     */
    public void setSearchCloseIcon(ImageView mSearchCloseIcon) {
        this.mSearchCloseIcon = mSearchCloseIcon;
    }

    public ImageView getSearchCloseIcon() {
        return mSearchCloseIcon;
    }

    public View getSearchPlate() {
        return mSearchPlate;
    }

    public void setSearchPlate(View mSearchPlate) {
        this.mSearchPlate = mSearchPlate;
    }

    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public void setSearchEditText(EditText mSearchEditText) {
        this.mSearchEditText = mSearchEditText;
    }

    public View getCustomSearchViewLayout() {
        return mCustomSearchViewLayout;
    }

    /**
     * Replacing this reference changes which view setDefaultSettings makes transparent and
     * animateSearchView fades in, while the other fields still point into the first inflated tree.
     */
    public void setCustomSearchViewLayout(View mCustomSearchView) {
        this.mCustomSearchViewLayout = mCustomSearchView;
    }

    public LinearLayout getRootLl() {
        return mRootLl;
    }

    public void setRootLl(LinearLayout mRootLl) {
        this.mRootLl = mRootLl;
    }

    public LinearLayout getSearchViewLl() {
        return mSearchViewLl;
    }

    public void setSearchViewLl(LinearLayout mSearchViewLl) {
        this.mSearchViewLl = mSearchViewLl;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void setSearchView(SearchView mSearchView) {
        this.mSearchView = mSearchView;
    }

    public FrameLayout getSearchViewScrim() {
        return mSearchViewScrim;
    }

    public void setSearchViewScrim(FrameLayout mSearchViewScrim) {
        this.mSearchViewScrim = mSearchViewScrim;
    }
}
