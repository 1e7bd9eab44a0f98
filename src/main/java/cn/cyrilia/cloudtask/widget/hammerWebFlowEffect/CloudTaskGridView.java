/*
 * A two-column grid ViewGroup that builds its children from a BaseAdapter while measuring, places
 * them in fixed 162×148 dp cells with equal gaps, and lets a long press drag one item. Holding
 * still for 500 ms, without moving past the touch slop, starts a drag. The pressed child is then
 * hidden and a bitmap snapshot of it, placed in an external FrameLayout, follows the finger.
 * Entering another cell makes createAnimators slide the children in between and update mViewMap,
 * the map from grid slot to child index. On release the snapshot animates to the final slot, then
 * the listener's reorder receives the start and end slots and the child is shown again.
 * setAdapter, setScrollView and setRootView must all be called before a drag can start.
 */
package cn.cyrilia.cloudtask.widget.hammerWebFlowEffect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.CloudTaskMineAdapter;
import cn.cyrilia.cloudtask.widget.zdepthshadowlayout.ZDepth;
import cn.cyrilia.cloudtask.widget.zdepthshadowlayout.ZDepthShadowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 长按响应拖动，并有回调事件
 * 其中，一次拖拽对应着 startDrag(), dragMove(), endDrag()这三个接口,对应着顺序的三个回调方法
 * 其他的移动过程中的计算都已不外露
 */
public class CloudTaskGridView extends ViewGroup {

    private int mWidth;   //父容器的宽度
    private int mHeight;  //父容器的高度

    /**
     * Static, so one flag is shared by every instance; it is written only through
     * setAdapterEditMode.
     */
    public static boolean isInEditMode = false; //是否处于编辑模式


    //为新的拖动效果引入的变量
    private FrameLayout mRootView; // 用于放置拖拽快照的根布局
    private ScrollView mScrollView;
    /**
     * The slot where the drag began; it stays fixed for the whole drag and is passed to reorder as
     * oldPosition.
     */
    private int mRawDragPosition;   // 未交换时的拖拽view位置
    /**
     * The slot the dragged child occupies now; createAnimators updates it on every swap.
     */
    private int mDragPosition; // 拖拽的view对应的位置
    private float mDownX;    //按下的x位置
    private float mDownY;    //按下的y位置
    private ImageView mFakeImageView;   //长按响应时使用该View
    private static int INVALID_POSITION = -1;

    //grid相关
    private int mColumnCount = 2; //列数
    /**
     * Derived in onMeasure from the item count, as count / 2 + 1.
     */
    private int mRowCount; //行数
    private int mItemWidth; //一个Item的宽度
    private int mItemHeight; //一个Item的高度
    private int mGapWidth; //间隔的宽度
    private int mItemTotalCount; //item的总数
    private BaseAdapter mBaseAdapter; //托管数据的adapter

    //拖动相关
    private View mDragView; //父容器内拖动的view
    /**
     * Taken from the ScrollView's getLeft/getTop, which are relative to the ScrollView's parent;
     * they convert grid positions into mRootView coordinates for the snapshot.
     */
    private float mToParentLeft; //ScrollView距离根布局的水平距离
    private float mToParentTop; //ScrollView距离根布局的竖直距离
    private float mPointToItemLeft; //按下位置距离item左边界的位置
    private float mPointToItemTop; //按下位置距离item上边界的位置

    public boolean isDragging = false; //是否正在拖拽
    /**
     * A one-shot 500 ms timer: onTick does nothing and onFinish starts a drag at the last recorded
     * down point. It is cancelled and restarted on each ACTION_DOWN.
     */
    public CountDownTimer mCountDownTimer = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            startDrag(mDownX, mDownY);
        }
    };

    private int mTouchSlop; //系统常量,手指滑动距离大于该值时视为移动

    /**
     * A raw map whose keys are grid slots and whose values are child indices. startDrag resets it
     * to the identity, and createAnimators shifts entries as items swap.
     */
    private HashMap mViewMap; //使用一个map储存 position 和 子view序号 的对应
    private OnDragListener mOnDragListener;


    public CloudTaskGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGridView();
    }

    /**
     * 构造方法，设置基本属性
     */
    private void initGridView() {
        // 初始化宽度 和 高度
        mItemWidth = dpToPx(162, getResources());
        mItemHeight = dpToPx(148, getResources());

        // 获取TouchSlop常量
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The scaled touch slop is the distance in px a finger may move before a press stops
        // counting as held still.
        mTouchSlop = configuration.getScaledTouchSlop();

        // 用于记录view的顺序
        mViewMap = new HashMap();

        // 不裁剪超出范围的子view
        this.setClipChildren(false);
    }

    /**
     * 根据item个数计算自己的高
     * 根据设置的宽进行测量
     *
     * @param widthMeasureSpec  宽大小
     * @param heightMeasureSpec 高大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY width with an UNSPECIFIED height is accepted, as a vertical ScrollView
        // gives its child; any other combination throws.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 宽度必须为确定值,高度不受限制
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.UNSPECIFIED) {

            // 计算自己的宽度和间隔
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The leftover width is split into three equal gaps (left, middle, right). For
            // example, 1080 px width with 486 px items gives (1080 - 972) / 3 = 36 px.
            mGapWidth = (mWidth - mItemWidth * mColumnCount) / (mColumnCount + 1);
        } else {
            throw new RuntimeException("cloudTaskGridView width height mode illegal");
        }

        if (mBaseAdapter == null)
            return;

        // 重新测量自己每个子view的尺寸
        mItemTotalCount = mBaseAdapter.getCount();
        // Integer division plus one, so 3 items give 2 rows and 4 items give 3. Height is one gap
        // plus rows × (item height + gap).
        mRowCount = mItemTotalCount / mColumnCount + 1;
        mHeight = mGapWidth + (mItemHeight + mGapWidth) * mRowCount;
        // Child i is always bound to adapter item i, so child order matches adapter order.
        for (int i = 0; i < mItemTotalCount; i++) {
            View view = getChildAt(i);
            // 添加view
            if (view == null) {
                view = mBaseAdapter.getView(i, null, null);
                // The view type is kept in a tag so later passes can tell whether the existing
                // child can be rebound.
                view.setTag(R.id.ViewTypeTag, mBaseAdapter.getItemViewType(i));
                addView(view, i);
            } else {
                // 判断是否是同种viewType
                int viewTypeKey = (Integer) view.getTag(R.id.ViewTypeTag);
                // 不同种viewType,删除后再添加新view
                if (viewTypeKey != mBaseAdapter.getItemViewType(i)) {
                    // Removing and adding at the same index keeps child i aligned with item i.
                    removeViewAt(i);
                    view = mBaseAdapter.getView(i, null, null);
                    view.setTag(R.id.ViewTypeTag, mBaseAdapter.getItemViewType(i));
                    addView(view, i);
                } else {
                    // 复用
                    view = mBaseAdapter.getView(i, view, null);
                }
            }

            // 测量各item
            // view宽创建确定尺寸
            int width = MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY);
            // Each child is measured at exactly the fixed cell size, whatever its layout asks for.
            int height = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
            view.measure(width, height);
        }

        // 当子view减少
        int viewTotalCount = this.getChildCount();
        // Removing at index mItemTotalCount each time works because every removal shifts the later
        // children down one index.
        if (viewTotalCount > mItemTotalCount) {
            for (int i = mItemTotalCount; i < viewTotalCount; i++) {
                removeViewAt(mItemTotalCount);
            }
        }

        // 测量自己的宽高
        this.setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 重新布局时会触发
     *
     * @param changed 是否发生了变化
     * @param l       left
     * @param t       top
     * @param r       right
     * @param b       bottom
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 使用getChildAt获取的view顺序与 adapter是对应的，但是与界面上从左到右的顺序不一致
        for (int i = 0; i < mItemTotalCount; i++) {
            // Child i is placed at slot i. setX/setY here reset any translation left by drag
            // animations, so a later layout puts each child back at its own index's slot.
            View view = getChildAt(i);
            int x = getXByPosition(i);
            int y = getYByPosition(i);
            view.layout(x, y, x + mItemWidth, y + mItemHeight);


            view.setX(x);
            view.setY(y);
        }
    }

    /**
     * 拦截方法，处于拖拽状态时拦截事件交给onTouchEvent处理
     *
     * @param ev 触摸事件的参数,包含点击位置,触发事件等信息 MotionEvent.ACTION_DOWN 点击事件 MotionEvent.ACTION_MOVE 移动事件 MotionEvent.ACTION_UP 松开事件
     * @return boolean true拦截事件, false允许向下级传递
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 获取按下或移动时的位置
        float touchX = ev.getX();
        float touchY = ev.getY();

        // 获取当前处理触摸事件的状态(按下,移动,抬起)
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下位置,默认不拦截事件,等待长时间按住的事件回调
                mDownX = touchX;
                mDownY = touchY;
                isDragging = false;
                mCountDownTimer.cancel();
                mCountDownTimer.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel the pending long press is dropped. endDrag does nothing
                // unless a snapshot exists.
                mCountDownTimer.cancel();
                endDrag(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // 在按下的地方移动后,还没触发事件,取消长时间按下事件的回调
                float xDistance = Math.abs(touchX - mDownX);
                float yDistance = Math.abs(touchY - mDownY);
                // Moving past the slop on either axis counts as a scroll or swipe rather than a
                // hold, so the long press is cancelled.
                boolean shouldCancel = xDistance > mTouchSlop || yDistance > mTouchSlop;
                if (shouldCancel) {
                    mCountDownTimer.cancel();
                    isDragging = false;
                }
                break;
        }
        // Returns true only after the timer has fired startDrag; from then on the rest of the
        // gesture is routed to onTouchEvent.
        return isDragging;
    }

    /**
     * 消费触摸事件，拖拽状态下处理移动和松手
     *
     * @param event 触摸事件的参数,包含点击位置,触发事件等信息 MotionEvent.ACTION_DOWN 点击事件 MotionEvent.ACTION_MOVE 移动事件 MotionEvent.ACTION_UP 松开事件
     * @return boolean 始终返回true,消费事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        //父容器选择的是否是长按滑动的状态
        if (!isDragging) {

            // onInterceptTouchEvent在action_down时不拦截,onTouchEvent可能收不到down和move
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();

            // 记录拖动过程中的时间状态
            switch (action) {
                //按下
                case MotionEvent.ACTION_DOWN:
                    break;
                //松手
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mCountDownTimer.cancel();
                    endDrag(x, y);
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:
                    break;
            }
        } else {

            // In the dragging branch, moves drive the snapshot and swaps, and release ends the
            // drag.
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            // 记录拖动过程中的时间状态
            switch (action) {
                //按下
                case MotionEvent.ACTION_DOWN:
                    break;
                //松手
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    endDrag(x, y);
                    isDragging = false;
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:
                    dragMove(x, y);
                    break;
            }
        }
        // Always consumes, so this view keeps receiving the gesture after ACTION_DOWN.
        return true;
    }


    /********
     * 底下皆为三个接口的实现
     */

    /**
     * 开始拖动某子view
     */
    public void startDrag(float x, float y) {
        // 在根布局中引入一个fakeView用来表现拖拽view的移动，所以仅支持一个拖拽view
        if (mFakeImageView != null && mFakeImageView.getParent() != null) {
            return;
        }
        // 获取按下位置对应的item
        int position = pointToPosition(x, y);
        // 拖拽的最后一个位置不发生位置交换，所以不开放它使用拖拽效果
        if (position == INVALID_POSITION || position == getChildCount() - 1) {
            return;
        }
        // 进入拖拽状态
        isDragging = true;

        // 计算ScrollView距离根布局向左和向上的值
        mToParentLeft = mScrollView.getLeft();
        mToParentTop = mScrollView.getTop();

        // 重置map
        mViewMap.clear();
        // Identity map: slot i holds child i, matching how onLayout placed them.
        for (int i = 0; i < mItemTotalCount; i++) {
            mViewMap.put(i, i);
        }

        // The adapter must be a CloudTaskMineAdapter, or the cast in setAdapterEditMode throws.
        // The re-layout that follows rebinds every child in edit mode.
        setAdapterEditMode(true);
        notifyDataSetChanged();

        if (mOnDragListener != null)
            mOnDragListener.startDrag(x, y);

        // Because the map was just reset, the child index equals the pressed slot.
        mDragView = getChildAt(position);
        // Each item view is expected to contain a task_shadow ZDepthShadowLayout, which is raised
        // while dragging.
        ZDepthShadowLayout zDepthShadowLayout = (ZDepthShadowLayout) mDragView.findViewById(R.id.task_shadow);
        zDepthShadowLayout.changeZDepth(ZDepth.Depth3);

        ImageView deleteIcon = (ImageView) mDragView.findViewById(R.id.task_delete_icon);
        if (deleteIcon != null) deleteIcon.setVisibility(INVISIBLE);

        // 已点击位置距离点击内容边缘的宽度
        mPointToItemLeft = x - mToParentLeft - mDragView.getLeft();
        mPointToItemTop = y - mToParentTop - mDragView.getTop();


        // 更新拖动开始标识
        mRawDragPosition = position;
        mDragPosition = position;

        // 获取要拖拽的bitmap
        mDragView.destroyDrawingCache();
        mDragView.setDrawingCacheEnabled(true);
        Bitmap dragBitmap = Bitmap.createBitmap(mDragView.getDrawingCache());

        // 将拖拽view的bitmap加入到快照imageview中
        mFakeImageView = new ImageView(getContext());
        mFakeImageView.setImageBitmap(dragBitmap);

        // 把fakeView加入到根布局
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The snapshot lives in mRootView so it can move outside the grid's and the ScrollView's
        // bounds.
        mRootView.addView(mFakeImageView, lp);

        // 将快照放置到原位置
        mFakeImageView.setX(mDragView.getX() + mToParentLeft);
        // Subtracting the scroll offset places the snapshot over the item's on-screen position.
        mFakeImageView.setY(mDragView.getY() + mToParentTop - mScrollView.getScrollY());

        // 显示快照,隐藏原view
        mDragView.setVisibility(GONE);
    }

    /**
     * 拖动过程中会持续回调
     *
     * @param x 拖动后的x坐标
     * @param y 拖动后的y坐标
     */
    public void dragMove(float x, float y) {

        if (mOnDragListener != null)
            mOnDragListener.dragMove(x, y);

        // 改变快照的位置,与手指移动一致
        mFakeImageView.setX(x - mPointToItemLeft);
        mFakeImageView.setY(y - mPointToItemTop - mScrollView.getScrollY());

        // 获取要交换的位置
        int movePosition = pointToPosition(x, y);


        // 当发生了位置变化时,进行位置互换
        if (movePosition != mDragPosition && movePosition != INVALID_POSITION) {
            // 把动画集合起来一起执行
            AnimatorSet set = createAnimators(mDragPosition, movePosition);
            set.start(); //开始执行动画
        }
    }

    /**
     * 手指松开后回调
     */
    public void endDrag(float x, float y) {
        // With no snapshot attached there is no drag to settle, so repeated release calls return
        // here.
        if (mFakeImageView == null) {
            return;
        }
        if (mOnDragListener != null)
            mOnDragListener.endDrag(x, y);
        // 拖拽结束时，快照移动到拖拽view当前所在的位置
        float itemX = getXByPosition(mDragPosition);
        float itemY = getYByPosition(mDragPosition);


        // 快照view归位到正确位置
        mFakeImageView
                .animate()
                .x(mToParentLeft + itemX)
                .y(mToParentTop + itemY - mScrollView
                        .getScrollY()).scaleX(1.0f)
                .scaleY(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Cleanup waits for the animation to end; until then mFakeImageView stays set, which
            // blocks a new startDrag.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnDragListener != null)
                    mOnDragListener.reorder(mRawDragPosition, mDragPosition);
                // 拖拽完成，显示拖拽view
                isDragging = false;

                ZDepthShadowLayout zDepthShadowLayout = (ZDepthShadowLayout) mDragView.findViewById(R.id.task_shadow);
                zDepthShadowLayout.changeZDepth(ZDepth.Depth1);
                mDragView.setVisibility(VISIBLE);

                ImageView deleteIcon = (ImageView) mDragView.findViewById(R.id.task_delete_icon);
                if (deleteIcon != null) deleteIcon.setVisibility(VISIBLE);
                // 移除拖拽view
                mRootView.removeView(mFakeImageView);
                // Clearing the snapshot lets the next long press start a drag.
                mFakeImageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }


    /*************
     * private与util methods
     */

    /**
     * 创建动画集合
     *
     * @param oldPosition 要移动的view的位置
     * @param newPosition 要移到的位置
     */
    private AnimatorSet createAnimators(int oldPosition, int newPosition) {
        //创建一个动画的集合，在这个集合中可以装所有需要执行的动画
        AnimatorSet animatorSet = new AnimatorSet();
        //创建一个列表来存放所有的动画
        List<Animator> animators = new ArrayList<Animator>();
        View otherView = null;
        // Saves the dragged child's index before the loops overwrite its slot in the map.
        Object dragIndex = mViewMap.get(oldPosition);

        //判断是挪到更后的位置，还是更前的位置，确定循环的次序，然后向相应的方向发起移动的动画
        if (oldPosition > newPosition) {

            //从oldPosition前一个位置到newPosition，各view后移一位
            for (int i = oldPosition - 1; i >= newPosition; i--) {

                float itemX = getXByPosition(i + 1);
                float itemY = getYByPosition(i + 1);
                // The map, not i, tells which child currently sits in slot i after earlier swaps.
                otherView = getChildAt((Integer) mViewMap.get(i));
                //创建沿X轴方向的移动动画
                ObjectAnimator otherX = ObjectAnimator.ofFloat(otherView, "x", itemX);
                //创建沿Y轴方向的移动动画
                ObjectAnimator otherY = ObjectAnimator.ofFloat(otherView, "y", itemY);
                //将这两个移动动画都添加到集合中
                animators.add(otherX);
                animators.add(otherY);

                mViewMap.put(i + 1, mViewMap.get(i));
            }
            mViewMap.put(newPosition, dragIndex);
        } else {

            //从oldPosition后一个位置到newPosition，各view前移一位
            for (int i = oldPosition + 1; i <= newPosition; i++) {

                float itemX = getXByPosition(i - 1);
                float itemY = getYByPosition(i - 1);

                otherView = getChildAt((Integer) mViewMap.get(i));
                //创建沿X轴方向的移动动画
                ObjectAnimator otherX = ObjectAnimator.ofFloat(otherView, "x", itemX);
                //创建沿Y轴方向的移动动画
                ObjectAnimator otherY = ObjectAnimator.ofFloat(otherView, "y", itemY);
                //将这两个移动动画都添加到集合中
                animators.add(otherX);
                animators.add(otherY);

                mViewMap.put(i - 1, mViewMap.get(i));
            }
            mViewMap.put(newPosition, dragIndex);
        }

        float itemX = getXByPosition(newPosition);
        float itemY = getYByPosition(newPosition);
        // The hidden dragged child is also moved to its new slot, so it is already in place when
        // shown at the end of the drag.
        ObjectAnimator dragX = ObjectAnimator.ofFloat(mDragView, "x", itemX);
        ObjectAnimator dragY = ObjectAnimator.ofFloat(mDragView, "y", itemY);
        animators.add(dragX);
        animators.add(dragY);

        // Every move in the set shares one 300 ms duration and starts together.
        mDragPosition = newPosition;
        //将集合中的所有动画同时播放
        animatorSet.playTogether(animators);
        //动画执行的时间
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * 方便调用父View皮肤使用
     *
     * @param l 设置长按拖动的回调事件
     */
    public void setOnDragListener(OnDragListener l) {
        mOnDragListener = l;
    }


    public void setScrollView(ScrollView sv) {
        mScrollView = sv;
    }

    public void setAdapter(BaseAdapter adapter) {
        mBaseAdapter = adapter;
    }

    public void setRootView(FrameLayout frameLayout) {
        mRootView = frameLayout;
    }

    /**
     * convert dip to px
     */
    public static int dpToPx(float dpValue, Resources resources) {
        // The cast truncates, e.g. 162 dp at density 2.625 is 425.25 and becomes 425 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resources.getDisplayMetrics());
    }

    //根据item的position获取对应的layout X坐标
    public int getXByPosition(int position) {
        // position = i * columns + j  (i  = row, j = column)
        int colIndex = position % 2;
        // The column comes from position % 2. For example, with 486 px items and 36 px gaps,
        // position 3 is column 1, so x = 522 + 36 = 558.
        return (mItemWidth + mGapWidth) * colIndex + mGapWidth;
    }

    //根据item的position获取对应的layout Y坐标
    public int getYByPosition(int position) {
        // position = i * columns + j  (i  = row, j = column)
        //  0~columnCount-1   ->  i == 0
        //  0 / 2 = 0 , 1 / 2 = 0
        //  columnCount~columnCount*2-1  ->  i == 1
        //  2 / 2 = 1 , 3 / 2 = 1
        int rowIndex = position / (mColumnCount);
        // Position 3 gives row 1, so y = item height + 2 gaps.
        return (mItemHeight + mGapWidth) * rowIndex + mGapWidth;
    }

    /**
     * 计算一个点击位置对应的item的position
     *
     * @param x 点击事件x坐标
     * @param y 点击事件y坐标
     * @return postion
     */
    public int pointToPosition(float x, float y) {
        int result = INVALID_POSITION;

        // Removes the leading gap, then takes the remainder within one cell-plus-gap stride. A
        // remainder larger than the item size means the point is in a gap.
        int remainX = ((int) x - mGapWidth) % (mGapWidth + mItemWidth);
        int remainY = ((int) y - mGapWidth) % (mGapWidth + mItemHeight);

        //处理分界线
        if (remainX > mItemWidth || remainY > mItemHeight) {
            return result;
        }

        // For example, with 36 px gaps and 486×444 px items, the point (600, 700) gives column 564
        // / 522 + 1 = 2 and row 664 / 480 + 1 = 2, so the position is 1 × 2 + 1 = 3. Points in the
        // leading gap give a negative remainder, which passes the check above and falls into the
        // first column or row.
        int column = ((int) x - mGapWidth) / (mGapWidth + mItemWidth) + 1;
        int row = ((int) y - mGapWidth) / (mGapWidth + mItemHeight) + 1;

        result = (row - 1) * mColumnCount + column - 1;

        //最后一个位置不能被拖拽掉
        if (result < 0 || result >= mItemTotalCount - 1) {
            result = INVALID_POSITION;
        }

        return result;
    }

    /**
     * 通知adapter数据更新
     */
    public void notifyDataSetChanged() {

        // 强制重新布局
        requestLayout();
        forceLayout();
    }

    public void setAdapterEditMode(boolean b) {
        // Sets the static flag and the adapter's mode together; mBaseAdapter must be a
        // CloudTaskMineAdapter.
        isInEditMode = b;
        ((CloudTaskMineAdapter) mBaseAdapter).setEditMode(b);
    }

    public boolean getIsEditMode() {
        return isInEditMode;
    }


    /**
     * During a drag, startDrag is called once, dragMove on each move, and endDrag on release.
     * reorder follows only after the settle animation ends.
     */
    public interface OnDragListener {
        /**
         * 开始拖拽
         *
         * @param x view x坐标
         * @param y view y坐标
         */
        void startDrag(float x, float y);

        /**
         * 拖拽中
         *
         * @param x view x坐标
         * @param y view y坐标
         */
        void dragMove(float x, float y);

        /**
         * 拖拽结束
         *
         * @param x view x坐标
         * @param y view y坐标
         */
        void endDrag(float x, float y);

        /**
         * 拖拽后位置交换回调
         *
         * @param oldPosition 拖拽view初始位置
         * @param newPosition 拖拽view当前位置
         */
        void reorder(int oldPosition, int newPosition);
    }
}
