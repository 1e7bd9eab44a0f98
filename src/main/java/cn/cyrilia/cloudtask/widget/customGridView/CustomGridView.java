package cn.cyrilia.cloudtask.widget.customGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The store grid: two columns, and an optional full-width header row that scrolls with the cells.
 * The header takes positions 0 and 1 of the adapter the grid really uses (the header and an
 * invisible cell of the same height beside it); the given adapter's items follow from 2 on.
 */
public class CustomGridView extends GridView {
    private HeaderContainer mHeaderContainer;
    private View mPlaceholder;
    private HeaderAdapter mHeaderAdapter;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeaderAdapter = new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    /**
     * Adds the header row; it may come before or after setAdapter. A view already shown as the
     * header is ignored.
     */
    public void addHeadView(View view) {
        if (mHeaderContainer == null) {
            mHeaderContainer = new HeaderContainer(getContext());
            mPlaceholder = new Placeholder(getContext());
        }
        if (view.getParent() == mHeaderContainer) {
            return;
        }
        mHeaderContainer.removeAllViews();
        mHeaderContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Spans the whole grid width, although the grid lays it out in the first column.
     */
    private class HeaderContainer extends FrameLayout {
        HeaderContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = CustomGridView.this.getMeasuredWidth() - CustomGridView.this.getPaddingLeft()
                    - CustomGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            // The grid takes a row's height from its last cell, so the placeholder must follow.
            mPlaceholder.forceLayout();
        }
    }

    /**
     * The invisible second cell of the header row, as tall as the header.
     */
    private class Placeholder extends View {
        Placeholder(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderContainer.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int getHeaderCount() {
            return mHeaderContainer == null ? 0 : 2;
        }

        @Override
        public int getCount() {
            return getHeaderCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < getHeaderCount() ? null : mAdapter.getItem(position - getHeaderCount());
        }

        @Override
        public long getItemId(int position) {
            return position < getHeaderCount() ? -1 : mAdapter.getItemId(position - getHeaderCount());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        /** The header views stay shown children, so they never go to the grid's recycler. */
        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCount()) {
                return ITEM_VIEW_TYPE_IGNORE;
            }
            return mAdapter.getItemViewType(position - getHeaderCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= getHeaderCount() && mAdapter.isEnabled(position - getHeaderCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < getHeaderCount()) {
                return position == 0 ? mHeaderContainer : mPlaceholder;
            }
            return mAdapter.getView(position - getHeaderCount(), convertView, parent);
        }
    }
}
