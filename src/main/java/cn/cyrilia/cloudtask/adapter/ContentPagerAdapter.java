/*
 * Supplies a ViewPager with a fixed list of views that are built elsewhere. instantiateItem
 * attaches the view at a position to the container and returns that same view as the page key,
 * destroyItem detaches it, and isViewFromObject matches the two by identity. Page titles come from
 * string resources, chosen by position.
 */
package cn.cyrilia.cloudtask.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.cyrilia.cloudtask.R;

import java.util.List;

/**
 * Pages of the main pager: page 0 is mine, page 1 is store.
 */
public class ContentPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<View> mViews;

    public ContentPagerAdapter(Context context, List<View> views) {
        mContext = context;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the store title, not only position 1.
        return mContext.getString(position == 0 ? R.string.mine : R.string.store);
    }
}
