/*
 * Hosts a two-page pager, a MineView page and a StoreView page, under a toolbar and page
 * indicator. The toolbar switches between an overflow button and a "complete" button while the
 * mine page is in edit mode. onAttach stores the host activity. onCreateView inflates, binds views
 * via ButterKnife, then runs initViewPager, which sets up the toolbar, builds both pages into the
 * shared mViews list, and hands that list to the adapter. The page views talk only through this
 * fragment: a store addition makes the mine grid update, and MineView's edit-mode callback swaps
 * the toolbar buttons.
 */
package cn.cyrilia.cloudtask.module.main;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.ContentPagerAdapter;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.main.mine.MineView;
import cn.cyrilia.cloudtask.module.main.store.StoreView;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomPopUpWindowOfOverflow;
import cn.cyrilia.cloudtask.widget.customIndicator.CustomViewpagerIndicator;
import cn.cyrilia.cloudtask.widget.customViewPager.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment{
    @Bind(R.id.fragment_content_vp)
    CustomViewPager mViewPager;

    @Bind(R.id.fragment_content_indicator)
    CustomViewpagerIndicator mIndicator;

    @Bind(R.id.fragment_content_toolbar_edit_complete_rl)
    RelativeLayout mCompleteRl;

    @Bind(R.id.fragment_content_toolbar_action_overflow_rl)
    RelativeLayout mOverFlowRl;

    ContentPagerAdapter mPageAdapter;

    CustomPopUpWindowOfOverflow overflowMenu;
    /**
     * Page order follows insertion order: initCloudTaskMine runs before initCloudTaskStore, so
     * mine is page 0 and store is page 1.
     */
    List<View> mViews = new ArrayList<>();

    StoreView mCloudTaskStoreView;
    MineView mCloudTaskMineView;

    /**
     * Set in onAttach, which must run before onCreateView; the cast requires the host to be an
     * AppCompatActivity, or a ClassCastException is thrown.
     */
    AppCompatActivity mActivity;

    @Bind(R.id.fragment_content_toolbar)
    Toolbar mToolbar;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = (AppCompatActivity)activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, null);
        // Binding must come before initViewPager, which uses every bound field.
        ButterKnife.bind(this, view);
        initViewPager();
        return view;
    }

    public void initViewPager(){
        // The complete-button listener set here uses mCloudTaskMineView, which is created on the
        // next line; this works because the listener runs only at click time.
        initToolBar();
        initCloudTaskMine();
        initCloudTaskStore();
        // The adapter is built only after both pages are in mViews, so it sees two pages.
        mPageAdapter = new ContentPagerAdapter(mActivity,mViews);
        mViewPager.setAdapter(mPageAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new CustomViewpagerIndicator.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager in step with the page the indicator reports as selected.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    public void initToolBar(){
        // The bound toolbar becomes the activity's action bar.
        mActivity.setSupportActionBar(mToolbar);
        // Starts in normal mode, with the overflow button shown and the complete button hidden.
        mCompleteRl.setVisibility(View.GONE);
        mOverFlowRl.setVisibility(View.VISIBLE);

        mCompleteRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while edit mode is showing: the toolbar leaves edit mode first, then
                // the mine grid is told to finish editing.
                if (mCompleteRl.getVisibility() == View.VISIBLE) {
                    onFinishEditMode();
                    mCloudTaskMineView.finishGridViewEditMode();
                }
            }
        });

        // The popup is given the overflow layout, which it uses as its anchor view.
        overflowMenu = new CustomPopUpWindowOfOverflow(mActivity,mOverFlowRl);
        mOverFlowRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenu.show();
            }
        });
    }

    public void initCloudTaskStore(){
        mCloudTaskStoreView = new StoreView(mActivity);
        mViews.add(mCloudTaskStoreView.getRootView());
        mCloudTaskStoreView.setStoreListener(new StoreView.StoreListener() {
            @Override
            public void addWebFlow(WebFlow webFlow) {
                // The added WebFlow is not passed on; only the mine page's grid is told to update.
                mCloudTaskMineView.notifyGridView();
            }
        });
    }

    public void initCloudTaskMine(){
        mCloudTaskMineView = new MineView(mActivity);
        mViews.add(mCloudTaskMineView.getRootView());
        mCloudTaskMineView.setMineViewListener(new MineView.MineViewListener() {
            @Override
            public void onInitMine() {

            }

            @Override
            public void onEditMode() {
                // The mine page reports entering edit mode, and the toolbar is swapped to match.
                onStartEditMode();
            }
        });
    }


    /**
     * The inverse of onFinishEditMode; between them exactly one of the two toolbar buttons is
     * visible.
     */
    public void onStartEditMode(){
        mCompleteRl.setVisibility(View.VISIBLE);
        mOverFlowRl.setVisibility(View.GONE);
    }

    public void onFinishEditMode(){
        mCompleteRl.setVisibility(View.GONE);
        mOverFlowRl.setVisibility(View.VISIBLE);
    }

    /**
     * Public hooks for callers outside the fragment. They assume onCreateView has already run,
     * because the mine view and overflowMenu are created there.
     */
    public void notifyMine(){
        mCloudTaskMineView.notifyGridView();
    }

    public void showMenu(){
        overflowMenu.show();
    }

    public void setIsMenuShow(boolean isMenuShow){
        overflowMenu.setIsMenuShow(isMenuShow);
    }
}
