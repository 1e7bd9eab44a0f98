/*
 * Builds the store screen: a grid of all web flows with a header holding a swipeable pager of
 * topic flows and a row of dot indicators. The constructor inflates the layouts and then creates a
 * StorePresenterImpl, which loads the data and calls back into showProgressBar, hideProgressBar,
 * initGridView and initViewPager. Tapping a pager page opens a CustomCloudTaskStoreDialog whose
 * add button saves the flow through saveToDB, while adding from the grid is only forwarded to the
 * StoreListener. OnStorePageChangeListener tracks the selected page and keeps the dots in step
 * with it.
 */
package cn.cyrilia.cloudtask.module.main.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.CloudTaskStoreGridViewAdapter;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomCloudTaskStoreDialog;
import cn.cyrilia.cloudtask.widget.customGridView.CustomGridView;
import cn.cyrilia.cloudtask.widget.customViewPager.CloudTaskViewPager;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.CircleProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StoreView {
    public CloudTaskStoreGridViewAdapter mStoreGridViewAdapter;
    public OnStorePageChangeListener mOnPageChangeListener;
    public StorePresenterImpl mStorePresenter;
    public CustomCloudTaskStoreDialog mViewPagerDialog;
    public CircleProgressBar mProgressBar;
    public CustomGridView mStoreGridView;
    public LinearLayout mStoreCirclesLinearLayout;
    public CloudTaskViewPager mStoreViewPager;
    public View mStoreHeadView;
    /**
     * Replaced by the list passed to initGridView, so the grid adapter and this field share the
     * same list object.
     */
    public List<WebFlowScheme> mGridViewItems = new ArrayList<>();
    /**
     * Holds the background color chosen for each topic page, by page index, as filled by
     * setTopicBackgroundColor.
     */
    public List<String> mColorList = new ArrayList<>();
    /**
     * One dot per pager page, kept parallel to mViewPagerItems: initCircles reads mCircles at
     * every index of mViewPagerItems.
     */
    public List<ImageView> mCircles = new ArrayList<>();
    public List<View> mViewPagerItems = new ArrayList<>();
    View mRootView;
    private Context mContext;
    private Activity mActivity;
    /**
     * Only the web flows whose getTopic() is 1. Pager page i shows element i, and the click and
     * add handlers read it by that position.
     */
    private List<WebFlowScheme> mTopicFlowSchemes;
    private DisplayImageOptions mOptions;

    public StoreView(Activity activity) {
        mContext = activity;
        mActivity = activity;
        initView(mContext);
    }

    public View getRootView() {
        return mRootView;
    }

    private void initView(Context context) {
        // Inflated with no parent, so it is not attached until a caller adds getRootView() to a
        // layout.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_cloud_task_store, null);

        mStoreGridView = (CustomGridView) mRootView.findViewById(R.id.web_flow_cloud_task_store_grid_view);
        mProgressBar = (CircleProgressBar) mRootView.findViewById(R.id.web_flow_cloud_task_store_progress_bar);
        // The header is a separate layout and is attached to the grid only in initGridView,
        // through addHeadView.
        mStoreHeadView = LayoutInflater.from(context).inflate(R.layout.item_cloud_task_store_grid_view_head, null);
        mStoreViewPager = (CloudTaskViewPager) mStoreHeadView.findViewById(R.id.cloud_task_store_viewPager);
        // Keeps pages within 10 positions of the current one instantiated. Pages farther away go
        // through destroyItem and are re-added later by instantiateItem.
        mStoreViewPager.setOffscreenPageLimit(10);
        mStoreCirclesLinearLayout = (LinearLayout) mStoreHeadView.findViewById(R.id.cloud_task_store_viewPager_ll);
        // Created last, once every view field above is set, because the presenter's constructor
        // immediately schedules showProgressBar and starts the load whose callbacks use these
        // views.
        mStorePresenter = new StorePresenterImpl(context, this);

    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    public View getHeadView() {
        return mStoreHeadView;
    }

    public void initGridView(List<WebFlowScheme> webFlowSchemeList) {
        // A null list leaves the grid without an adapter and the header unattached.
        if (webFlowSchemeList != null) {
            mStoreGridView.setVerticalScrollBarEnabled(false);
            mGridViewItems = webFlowSchemeList;
            mStoreGridViewAdapter = new CloudTaskStoreGridViewAdapter(mGridViewItems, mContext);
            mStoreGridView.setAdapter(mStoreGridViewAdapter);
            // Adding from the grid only reports the flow to mStoreListener and to analytics; this
            // path writes nothing to the database itself. With no StoreListener set, neither call
            // happens.
            mStoreGridViewAdapter.setStoreListener(new CloudTaskStoreGridViewAdapter.StoreGridListener() {
                @Override
                public void add(WebFlow webFlow) {
                    if (mStoreListener != null) {
                        mStoreListener.addWebFlow(webFlow);
                        Log.e("store view", "flow string: " + webFlow.getJsonString());
                        try {
                            // Re-parses the flow's JSON into a WebFlowScheme for the analytics
                            // event. A parse failure is only logged, and the flow has already been
                            // handed to the listener by then.
                            MixPanelStatic.Add_Webflow("gallery", new WebFlowScheme(webFlow.getJsonString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mStoreGridView.addHeadView(mStoreHeadView);
            // Fades the grid to full opacity over 800 ms.
            mStoreGridView.animate().alpha(1.0f).setDuration(800).start();
        }
    }

    public void initViewPager(List<WebFlowScheme> webFlowSchemeList) throws JSONException {
        if (webFlowSchemeList != null) {
            // Images show ic_placeholder while loading, for an empty URI and on failure. They are
            // cached in memory and on disk and drawn with rounded corners of radius 25.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_placeholder)
                    .showImageForEmptyUri(R.mipmap.ic_placeholder)// resource or drawable
                    .showImageOnFail(R.mipmap.ic_placeholder) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(25))
                    .build();

            //拿出topic类型的flowScheme
            mTopicFlowSchemes = new ArrayList<>();
            for (int i = 0; i < webFlowSchemeList.size(); i++) {
                // For example, five flows with topics 0, 1, 0, 1, 1 yield three pager pages
                // holding the second, fourth and fifth flow in that order.
                if (webFlowSchemeList.get(i).getTopic() == 1) {
                    mTopicFlowSchemes.add(webFlowSchemeList.get(i));
                }
            }


            for (int i = 0; i < mTopicFlowSchemes.size(); i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_task_store_view_pager, null);
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.item_cloud_task_store_recommend_ll);
                TextView name = (TextView) view.findViewById(R.id.item_cloud_task_store_recommend_name);
                TextView description = (TextView) view.findViewById(R.id.item_cloud_task_store_recommend_description);
                LinearLayout icons = (LinearLayout) view.findViewById(R.id.item_cloud_task_store_recommend_icons_ll);

                String nameString = mTopicFlowSchemes.get(i).getName();
                String descriptionString = mTopicFlowSchemes.get(i).getDescription();
                name.setText(nameString);
                description.setText(descriptionString);
                // Adds one 40 dp icon with 2 dp padding per action, taking icon j from getIcon(j).
                for (int j = 0; j < mTopicFlowSchemes.get(i).getActions().length(); j++) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(40, mContext.getResources()), Utils.dpToPx(40, mContext.getResources())));
                    imageView.setPadding(Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(2, mContext.getResources()),
                            Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(2, mContext.getResources()));
                    ImageLoader.getInstance().displayImage(mTopicFlowSchemes.get(i).getIcon(j), imageView, mOptions);
                    icons.addView(imageView);
                }
                // Called once per page, with i counting up from 0.
                setTopicBackgroundColor(i, view);
                //设置布局的点击事件
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // The page view and its dot are added together, which keeps mViewPagerItems and
                // mCircles the same length.
                mViewPagerItems.add(view);
                mCircles.add(new ImageView(mContext));
            }
            // Created before the adapter so the touch handler in instantiateItem can ask it for
            // the current page.
            mOnPageChangeListener = new OnStorePageChangeListener();
            mStoreViewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return mViewPagerItems.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    // A view not in the list maps to PagerAdapter.POSITION_NONE, so the pager
                    // drops it. A raw -1 would mean POSITION_UNCHANGED instead.
                    int index = mViewPagerItems.indexOf(object);
                    if (index == -1) {
                        index = PagerAdapter.POSITION_NONE;
                    }
                    return index;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes the stored view for that position. The view stays in
                    // mViewPagerItems, so instantiateItem can add the same object back later.
                    container.removeView(mViewPagerItems.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, final int position) {

                    // A one-element array, so the touch listener below can update the down
                    // position from inside the anonymous class.
                    final int[] downX = {0};

                    View view = mViewPagerItems.get(position);
                    // Installed on the pager itself, so each call replaces the previous listener.
                    // A touch whose up x equals its down x after truncation to int counts as a tap
                    // and clicks the page at getCurrentPage(). For example, down at 120.4 and up
                    // at 120.9 both give 120. Returning false leaves the event to the pager's own
                    // handling.
                    container.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downX[0] = (int) event.getX();
                                    break;
                                case MotionEvent.ACTION_UP:

                                    int upX = (int) event.getX();
                                    if (downX[0] == upX) {
                                        mViewPagerItems.get(mOnPageChangeListener.getCurrentPage()).performClick();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    // The handler captures position, so each page opens the dialog for the element
                    // of mTopicFlowSchemes at its own index.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // The dialog constructor can throw JSONException. The exception is
                                // then only logged and no dialog appears.
                                mViewPagerDialog = new CustomCloudTaskStoreDialog(mContext,
                                        R.style.customTranslucentDialog, mTopicFlowSchemes.get(position));
                                mViewPagerDialog.getWindow().setGravity(Gravity.CENTER);
                                mViewPagerDialog.show();
                                mViewPagerDialog.setOnAddClickListener(new CustomCloudTaskStoreDialog.OnAddClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Add saves the flow to the database, which also notifies
                                        // mStoreListener. It then logs the analytics event and
                                        // closes the dialog.
                                        saveToDB(mTopicFlowSchemes.get(position));
                                        MixPanelStatic.Add_Webflow("gallery", mTopicFlowSchemes.get(position));
                                        mViewPagerDialog.dismiss();
                                    }
                                });
                                mViewPagerDialog.setOnCancelClickListener(new CustomCloudTaskStoreDialog.OnCancelClickListener() {
                                    @Override
                                    public void onClick() {
                                        mViewPagerDialog.dismiss();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The same view object is returned as the page key, which is what the identity
                    // check in isViewFromObject and the indexOf in getItemPosition expect.
                    container.addView(view);
                    return view;
                }
            });
            mStoreViewPager.animate().alpha(1.0f).setDuration(800).start();
            // Runs after the pages are built because it adds one dot per entry in mViewPagerItems.
            initCircles();
            mStoreViewPager.setOnPageChangeListener(mOnPageChangeListener);
            mStoreViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Asks the pager's parent not to intercept this gesture so swipes reach the
                    // pager. Returning false lets the pager still handle the event.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    public void initCircles() {
        // Only dot 0 starts as selected, matching the pager's first page;
        // OnStorePageChangeListener updates the dots afterwards. mCircles must hold at least as
        // many entries as mViewPagerItems.
        for (int i = 0; i < mViewPagerItems.size(); i++) {
            if (i == 0) {
                mCircles.get(i).setImageResource(R.mipmap.store_circles_selected);
            } else {
                mCircles.get(i).setImageResource(R.mipmap.store_circles_unselected);
            }
            mCircles.get(i).setPadding(Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(2, mContext.getResources()),
                    Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(2, mContext.getResources()));
            mStoreCirclesLinearLayout.addView(mCircles.get(i));
        }
    }

    /**
     * n is 0..99, so m = n / 25 is 0..3 and each of the four colors has a 25% chance; for example,
     * n = 62 gives m = 2. add(i, ...) needs mColorList to already hold at least i entries. That
     * holds when it is called for i = 0, 1, 2 in order on an empty list.
     */
    public void setTopicBackgroundColor(int i, View v) {
        int n = (int) (Math.random() * 100);
        int m = n / 25;
        switch (m) {
            case 0:
                mColorList.add(i, "#33465b");
                v.setBackgroundColor(Color.parseColor("#33465b"));
                break;
            case 1:
                mColorList.add(i, "#513a40");
                v.setBackgroundColor(Color.parseColor("#513a40"));
                break;
            case 2:
                mColorList.add(i, "#33565b");
                v.setBackgroundColor(Color.parseColor("#33565b"));
                break;
            case 3:
                mColorList.add(i, "#50463e");
                v.setBackgroundColor(Color.parseColor("#50463e"));
                break;
        }
    }

    public CloudTaskStoreGridViewAdapter getStoreGridViewAdapter() {
        return mStoreGridViewAdapter;
    }

    public OnStorePageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public List<View> getViewPagerItems() {
        return mViewPagerItems;
    }

    public List<WebFlowScheme> getTopicFlowSchemes() {
        return mTopicFlowSchemes;
    }

    public CustomCloudTaskStoreDialog getViewPagerDialog() {
        return mViewPagerDialog;
    }

    /**
     * Stores only the flow's JSON, with an order_by of 0.0, through insertOrUpdateWebFlow. It then
     * passes the same WebFlow to mStoreListener if one is set.
     */
    public void saveToDB(WebFlowScheme webFlowScheme) {
        WebFlow webFlow = new WebFlow();
        webFlow.setJsonString(webFlowScheme.getJsonString());
        webFlow.setOrder_by(0.0);
        DBService.getInstance(mContext).insertOrUpdateWebFlow(webFlow);
        if (mStoreListener != null) {
            mStoreListener.addWebFlow(webFlow);
        }
    }

    private StoreListener mStoreListener;

    public void setStoreListener(StoreListener l) {
        mStoreListener = l;
    }


    public CloudTaskViewPager getInnerViewPager() {
        return mStoreViewPager;
    }

    public interface StoreListener {
        void addWebFlow(WebFlow webFlow);
    }

    /**
     * An inner class, so it can reach the pager and dot row of its StoreView.
     */
    public class OnStorePageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds 0, the pager's first page, until onPageSelected runs.
         */
        private int currentPage;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Repeated on every scroll frame so the parent keeps leaving the gesture to the pager
            // while the page moves.
            mStoreViewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Walks every dot so that only the one at position shows as selected. For example,
            // selecting page 2 of 4 marks dot 2 selected and dots 0, 1 and 3 unselected.
            for (int i = 0; i < mStoreCirclesLinearLayout.getChildCount(); i++) {
                if (position == i) {
                    ((ImageView) mStoreCirclesLinearLayout.getChildAt(position)).setImageResource(R.mipmap.store_circles_selected);
                } else {
                    ((ImageView) mStoreCirclesLinearLayout.getChildAt(i)).setImageResource(R.mipmap.store_circles_unselected);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        public final int getCurrentPage() {
            return currentPage;
        }
    }
}
