package cn.cyrilia.cloudtask.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customListView.EditWebFlowListView;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.LayoutCircleRipple;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑 WebFlow 时使用的列表适配器
 * 图文结合地展示 WebFlow 中的各个 Action。
 *
 * 新增与删除 Item 通过 EditWebFlowListView 的
 * notifyDataSetChanged(新增数组, 删除数组) 进行刷新
 */
public class WebFlowAdapter extends BaseAdapter {

    /**
     * Item 的 type {@link #getItemViewType(int mPositionInList)} 的返回值可使用
     */
    public static final int ITEM_TYPE_DELETE = 0;
    /**
     * Item 的 type {@link #getItemViewType(int mPositionInList)} 的返回值可使用
     */
    public static final int ITEM_TYPE_ADD = 1;
    /**
     * Item 的 type {@link #getItemViewType(int mPositionInList)} 的返回值可使用
     */
    public static final int ITEM_TYPE_FINISHED = 2;

    /**
     * 当前运行的 Action 处于刚开始运行中状态
     */
    private static final int ACTION_RUNNING_STATUS_RUNNING = 0;
    /**
     * 当前运行的 Action 处于运行成功状态
     */
    private static final int ACTION_RUNNING_STATUS_SUCCEED = 1;
    /**
     * 当前运行的 Action 处于运行失败状态
     */
    private static final int ACTION_RUNNING_STATUS_FAILURE = 2;
    /**
     * 当前运行的 Action 处于停止运行状态
     */
    private static final int ACTION_RUNNING_STATUS_CANCEL = 3;

    /**
     * 当前整个 WebFlow 处于编辑状态
     */
    private static final int WEB_FLOW_BUILD_STATUS_EDITING = 0;
    /**
     * 当前整个 WebFlow 处于完成状态
     */
    private static final int WEB_FLOW_BUILD_STATUS_FINISHED = 1;

    /**
     * These two values are what the constructor's buildStatus is matched against: 0 builds the
     * edit layout and 1 builds the finished layout.
     */
    private static final int CURRENT_BUILD_STATUS_EDIT = 0;
    private static final int CURRENT_BUILD_STATUS_FINISHED = 1;

    /**
     * 当前运行的 Action 所处的 ListView 中的位置
     */
    private int mPositionInList;
    /**
     * Last reported run state of each action row, by row position; rows not in it are idle (-1).
     */
    private SparseIntArray mRowStatus = new SparseIntArray();
    /**
     * 当前整个 WebFlow 所处的状态 :
     * {@link #WEB_FLOW_BUILD_STATUS_EDITING}
     * {@link #WEB_FLOW_BUILD_STATUS_FINISHED}
     */
    private int mWebFlowBuildStatus;

    /**
     * 这个 List 保存的是各个 Action 的 Json 字符串
     */
    private List<String> mDeleteTypeDataList;
    /**
     * 这个 List 在 Action 列表的基础上附加了一个 {@code "add"} 项
     */
    private List<String> mAddTypeDataList;

    /**
     * Shared by the delete rows; the finished rows build their own options with the same settings.
     */
    private DisplayImageOptions options;
    private Context mContext;
    private WebFlowAdapterListener mListener;
    private EditWebFlowListView mListView;


    /**
     * 我们需要在构造函数中传入对应的数据源
     * 并且传入 ListView 控件
     *
     * @param context  Context
     * @param dataList Action 的数据源
     * @param listView 显示 Action 信息的列表控件
     */
    public WebFlowAdapter(Context context,
                          List<String> dataList,
                          EditWebFlowListView listView,
                          int buildStatus) {
        mContext = context;
        //初始化删除数据组与新增状态数据组
        mDeleteTypeDataList = new ArrayList<>();
        // The caller's list is kept as is, so removeItem and addItem also change the list the
        // caller holds.
        mDeleteTypeDataList = dataList;
        // The add list holds every action plus a trailing "add" entry, so it has n+1 entries and
        // getCount returns 2n+1 while editing.
        mAddTypeDataList = new ArrayList<>();
        mAddTypeDataList.addAll(mDeleteTypeDataList);
        mAddTypeDataList.add("add");
        //初始化控件与适配器关联
        mListView = listView;
        // The adapter is attached before the switch, so the refresh calls below go to a list view
        // that already uses this adapter.
        mListView.setAdapter(this);

        switch (buildStatus) {
            // Edit mode keeps both lists and reports row 0 as the one added row.
            case CURRENT_BUILD_STATUS_EDIT:
                mListView.notifyDataSetChanged(new int[]{0}, new int[0]);
                break;
            case CURRENT_BUILD_STATUS_FINISHED:
                // With no actions, clearing the add list makes getCount 0, and row 0 is reported
                // as removed.
                if (dataList.size() == 0) {
                    mAddTypeDataList.clear();
                    mListView.notifyDataSetChanged(new int[0], new int[]{0});
                } else {
                    // The add list is cleared first so that getCount becomes n; every row from 0
                    // to n-1 is then reported as added, for example {0,1,2} for three actions.
                    mAddTypeDataList.clear();
                    int[] deleteArray = new int[0];
                    int[] addArray = new int[mDeleteTypeDataList.size()];
                    for (int i = 0; i < mDeleteTypeDataList.size(); i++) {
                        addArray[i] = i;
                    }
                    mListView.notifyDataSetChanged(addArray, deleteArray);
                }
                break;
            // Any other status keeps the edit-shaped lists (2n+1 rows) and triggers no refresh.
            default:
                break;
        }
        //初始化 DisplayImageOptions 用来加载图片
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_placeholder)
                .showImageForEmptyUri(R.mipmap.ic_placeholder)
                .showImageOnFail(R.mipmap.ic_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(25))
                .build();
    }

    /**
     * 返回当前 Action 的个数
     *
     * @return Action 的个数
     */
    public int getDataSize() {
        // This is the number of actions, not the number of rows.
        return mDeleteTypeDataList.size();
    }

    /**
     * Item 的个数为删除数组与新增数组长度之和
     *
     * @return Item 的个数
     */
    @Override
    public int getCount() {
        // In edit mode this is n + (n+1) = 2n+1, so two actions give 5 rows. In finished mode the
        // add list is empty and the count is n.
        return mDeleteTypeDataList.size() + mAddTypeDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get the row position back, not the action JSON; use getJsonString for the JSON.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * 通过判断新增数组的长度与删除数组的长度来
     * 判断当前的 Item 应该是什么类型
     *
     * @param mPositionInList Item 的位置
     * @return Item 类型 {@link #ITEM_TYPE_ADD} , {@link #ITEM_TYPE_DELETE} , {@link #ITEM_TYPE_FINISHED}
     */
    @Override
    public int getItemViewType(int mPositionInList) {
        //如果为编辑状态
        if (mAddTypeDataList.size() > mDeleteTypeDataList.size()) {
            //根据当前的位置来判断当前显示什么样的类型的 Item
            if ((mPositionInList + 1) % 2 == 0) {
                // A longer add list means edit mode. Odd rows are action rows and even rows are
                // add buttons, so with two actions rows 0, 2 and 4 are add rows and rows 1 and 3
                // are action rows.
                return ITEM_TYPE_DELETE;
            } else {
                return ITEM_TYPE_ADD;
            }
        }
        //如果为完成状态
        else {
            // In finished mode the add list is empty, so every row shows an action and row p is
            // action p.
            return ITEM_TYPE_FINISHED;
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must cover the three ITEM_TYPE values 0 to 2, because ListView expects every view
        // type to be below this count.
        return 3;
    }

    /**
     * This must be set before any add or delete row is clicked, because the click handler calls
     * the listener without checking it.
     */
    public void setWebFlowItemListener(WebFlowAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * 通过 {@link #getItemViewType(int mPositionInList)} 来获取到显示的 Item 的类型
     * 并且展示对应的 Item 类型的 View
     *
     * @param mPositionInList 当前 Item 的位置
     * @param convertView    可复用的 View
     * @param parent         当前 Item 的 ViewGroup
     * @return 返回对应 Item 类型的 {@link View}
     */
    @Override
    public View getView(int mPositionInList, View convertView, ViewGroup parent) {
        AddViewHolder addViewHolder;
        // The holder is built fresh on every bind and never stored on the view, so findViewById
        // runs each time.
        DeleteViewHolder deleteViewHolder = new DeleteViewHolder();
        // These keep their empty defaults when the row has no JSON or the JSON has no "icon" or
        // "name.cn" field.
        String urlStr = "";
        String contentStr = "";
        switch (getItemViewType(mPositionInList)) {
            case ITEM_TYPE_DELETE:
                deleteViewHolder = new DeleteViewHolder();
                // A recycled view of the same type is reused. Delete rows and finished rows
                // inflate the same layout.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_web_flow_action_delete, null);
                }
                //初始化 ViewHolder
                deleteViewHolder.deleteRipple = convertView.findViewById(R.id.item_web_flow_action_delete_ripple);
                deleteViewHolder.deleteImageView = convertView.findViewById(R.id.item_web_flow_action_delete_image_view);
                deleteViewHolder.deleteTv = convertView.findViewById(R.id.item_web_flow_action_delete_content_tv);
                deleteViewHolder.workLine = convertView.findViewById(R.id.item_web_flow_action_delete_work_line);

                //如果是最后一 Item 则隐藏 ListView 的线条
                if (deleteViewHolder.workLine != null) {
                    // Only the very last row hides its connecting line, so that the line does not
                    // run past the end of the list.
                    if (mPositionInList + 1 == getCount()) {
                        deleteViewHolder.workLine.setVisibility(View.INVISIBLE);
                    }
                    //其他 Item 则显示
                    else {
                        deleteViewHolder.workLine.setVisibility(View.VISIBLE);
                    }
                }
                //获取到需要填充内容的 URl 地址 和 文字内容
                if (mPositionInList / 2 < mDeleteTypeDataList.size()) {
                    try {
                        // The JSON string is parsed once per field, and a failure on either field
                        // leaves the rest at its default.
                        urlStr = new JSONObject(mDeleteTypeDataList.get(mPositionInList / 2)).optString("icon");
                        contentStr = new JSONObject(mDeleteTypeDataList.get(mPositionInList / 2)).getJSONObject("name").getString("cn");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //为 ImageView 与 TextView 填充图标与显示内容
                //但是如果控件为 null 表明该控件没有初始化
                if (deleteViewHolder.deleteImageView != null) {
                    ImageLoader.getInstance().displayImage(urlStr, deleteViewHolder.deleteImageView, options);
                }
                if (deleteViewHolder.deleteTv != null) {
                    deleteViewHolder.deleteTv.setText(contentStr);
                }
                //为删除 Action 按钮添加点击事件
                if (deleteViewHolder.deleteRipple != null) {
                    deleteViewHolder.deleteRipple.setVisibility(View.VISIBLE);
                    deleteViewHolder.deleteRipple.setBackgroundColor(Utils.getColorByAttr(mContext, R.attr.Lydia_default_bg_color_white));
                    // The listener holds the row position at bind time, not the action index.
                    deleteViewHolder.deleteRipple.setOnClickListener(
                            new WebFlowItemClickListener(ITEM_TYPE_DELETE, mPositionInList));
                }
                break;
            case ITEM_TYPE_ADD:
                if (convertView == null) {
                    // Add rows have no JSON data; the item only carries the click target and the
                    // line.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_web_flow_action_add, null);
                }
                //Ui控件的初始化
                addViewHolder = new AddViewHolder();
                addViewHolder.relativeLayout = convertView.findViewById(R.id.item_web_flow_action_add_rl);
                addViewHolder.addImageView = convertView.findViewById(R.id.item_web_flow_action_add_image_view);
                addViewHolder.workLine = convertView.findViewById(R.id.item_web_flow_action_add_work_line);
                //如果是最后一 Item 则隐藏 ListView 的线条
                if (addViewHolder.workLine != null) {
                    if (mPositionInList + 1 == getCount()) {
                        addViewHolder.workLine.setVisibility(View.INVISIBLE);
                    } else {
                        addViewHolder.workLine.setVisibility(View.VISIBLE);
                    }
                }
                //为新增 Action 按钮添加点击事件监听器
                WebFlowItemClickListener listener =
                        new WebFlowItemClickListener(ITEM_TYPE_ADD, mPositionInList);
                // The listener is only attached when the layout contains this container; otherwise
                // the add row cannot be clicked.
                if (addViewHolder.relativeLayout != null) {
                    addViewHolder.relativeLayout.setOnClickListener(listener);
                }
                break;
            case ITEM_TYPE_FINISHED:
                // This uses the same layout as delete rows, but the status views below are looked
                // up only here.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_web_flow_action_delete, null);
                }
                //初始化 ViewHolder
                deleteViewHolder.deleteRipple =
                        convertView.findViewById(R.id.item_web_flow_action_delete_ripple);
                deleteViewHolder.deleteImageView =
                        convertView.findViewById(R.id.item_web_flow_action_delete_image_view);
                deleteViewHolder.deleteTv =
                        convertView.findViewById(R.id.item_web_flow_action_delete_content_tv);
                deleteViewHolder.workLine =
                        convertView.findViewById(R.id.item_web_flow_action_delete_work_line);
                // These status views are only filled for finished rows, and the styling switch
                // below depends on them.
                deleteViewHolder.statusLl =
                        convertView.findViewById(R.id.item_web_flow_action_status_ll);
                deleteViewHolder.statusRl =
                        convertView.findViewById(R.id.item_web_flow_action_status_rl);
                deleteViewHolder.workLineIv =
                        convertView.findViewById(R.id.item_web_flow_action_delete_work_line_iv);
                //如果是最后一 Item 则隐藏 ListView 的线条
                if (mPositionInList + 1 == getCount()) {
                    if (deleteViewHolder.workLine != null) {
                        deleteViewHolder.workLine.setVisibility(View.INVISIBLE);
                    }
                }
                //其他 Item 则显示
                else {
                    if (deleteViewHolder.workLine != null) {
                        deleteViewHolder.workLine.setVisibility(View.VISIBLE);
                    }
                }
                //获取到需要填充内容的 URl 地址 和 文字内容
                if (mPositionInList < mDeleteTypeDataList.size()) {
                    try {
                        urlStr = new JSONObject(mDeleteTypeDataList.get(mPositionInList)).optString("icon");
                        contentStr = new JSONObject(mDeleteTypeDataList.get(mPositionInList)).getJSONObject("name").getString("cn");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //为 ImageView 与 TextView 填充图标与显示内容
                //但是如果控件为 null 表明该控件没有初始化
                if (deleteViewHolder.deleteImageView != null) {
                    deleteViewHolder.deleteTv.setText(contentStr);
                    deleteViewHolder.deleteRipple.setVisibility(View.GONE);
                    //为 ImageView 填充图片
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
                    //加载图片列表框
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.ic_placeholder)
                            .showImageForEmptyUri(R.mipmap.ic_placeholder)
                            .showImageOnFail(R.mipmap.ic_placeholder)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .displayer(new RoundedBitmapDisplayer(25))
                            .build();
                    // After the icon is shown, every row is styled from its own last run state,
                    // so a recycled view does not keep the scale and colours of another row.
                    ImageLoader.getInstance().displayImage(urlStr, deleteViewHolder.deleteImageView, options);

                    //设置运行状态的动画效果
                    if (mPositionInList < mDeleteTypeDataList.size()) {
                        //根据当前所处的不同状态来处理相应的事件
                        switch (mRowStatus.get(mPositionInList, -1)) {
                            // Running state: the row grows to 105% over 200 ms, gets white text
                            // and a blue background.
                            case ACTION_RUNNING_STATUS_RUNNING:
                                //设置控件状态
                                convertView.animate()
                                        .scaleX(1.05f)
                                        .scaleY(1.05f)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(200)
                                        .start();
                                deleteViewHolder.deleteTv.setTextColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_text_color_white));
                                deleteViewHolder.statusLl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_blue));
                                deleteViewHolder.statusRl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_blue));
                                deleteViewHolder.workLineIv.setBackgroundColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_bg_color_white));
                                break;
                            // Success state: the row returns to 100% over 300 ms, with black text,
                            // a blue status bar and a blue line.
                            case ACTION_RUNNING_STATUS_SUCCEED:
                                //设置控件状态
                                convertView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(300)
                                        .start();
                                deleteViewHolder.deleteTv.setTextColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_text_color_black));
                                deleteViewHolder.statusLl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_blue));
                                deleteViewHolder.statusRl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle));
                                deleteViewHolder.workLineIv.setBackgroundColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_bg_color_blue));

                                break;
                            // Failure state: the row returns to 100%, with white text and red
                            // backgrounds.
                            case ACTION_RUNNING_STATUS_FAILURE:
                                //设置控件状态
                                convertView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(300)
                                        .start();
                                deleteViewHolder.deleteTv.setTextColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_text_color_white));
                                deleteViewHolder.statusLl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_red));
                                deleteViewHolder.statusRl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_red));
                                deleteViewHolder.workLineIv.setBackgroundColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_bg_color_red));
                                break;
                            // Cancel state is drawn the same as failure.
                            case ACTION_RUNNING_STATUS_CANCEL:
                                //设置控件状态
                                convertView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(300)
                                        .start();
                                deleteViewHolder.deleteTv.setTextColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_text_color_white));
                                deleteViewHolder.statusLl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_red));
                                deleteViewHolder.statusRl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle_red));
                                deleteViewHolder.workLineIv.setBackgroundColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_bg_color_red));
                                break;
                            // This also covers -1, the idle value, and restores normal scale,
                            // black text and plain backgrounds.
                            default:
                                //设置控件状态
                                convertView.animate()
                                        .scaleX(1.0f)
                                        .scaleY(1.0f)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(300)
                                        .start();
                                deleteViewHolder.deleteTv.setTextColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_text_color_black));
                                deleteViewHolder.statusLl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle));
                                deleteViewHolder.statusRl.setBackgroundResource(Utils.getDrawableByAttr(mContext,R.attr.Lydia_default_dw_rectangle));
                                deleteViewHolder.workLineIv.setBackgroundColor(Utils.getColorByAttr(mContext,R.attr.Lydia_default_bg_color_white));
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // If getItemViewType ever returns a type not handled here, the incoming convertView is
        // returned as it is, which may be null.
        return convertView;
    }

    /**
     * 当前运行 Action 的运行状态 {@link #ACTION_RUNNING_STATUS_RUNNING}, {@link #ACTION_RUNNING_STATUS_CANCEL}
     * {@link #ACTION_RUNNING_STATUS_SUCCEED}, {@link #ACTION_RUNNING_STATUS_FAILURE}
     * 该方法在通知 ListView 时会展示不同的动画
     * <p>
     * 该方法会刷新 ListView 来达到动画效果
     *
     * @param mPositionInList 当前运行 Action 的 Item的位置
     * @param actionRunningStatus 当前 Action 的运行状态
     */
    public void updateActionState(int mPositionInList, int actionRunningStatus) {
        // The row's status is stored first, because getView reads it during the refresh that
        // follows.
        this.mPositionInList = mPositionInList;
        mRowStatus.put(mPositionInList, actionRunningStatus);
        //刷新 ListView 相应的 Item
        int[] addArray = new int[]{};
        int[] deleteArray = new int[]{};
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }
    /**
     * Each pass sets one action's row to idle (-1), so that row goes through the default styling
     * branch. Afterwards the stored row is the last action.
     */
    public void resetWebFlowState(){
        for(int i =0 ;i< mDeleteTypeDataList.size() ; i++){
            mPositionInList = i;
            mRowStatus.put(i, -1);
            //刷新 ListView 相应的 Item
            int[] addArray = new int[]{};
            int[] deleteArray = new int[]{};
            mListView.notifyDataSetChanged(addArray, deleteArray);
        }

    }


    /**
     * 获取到位于当前 List 中某个位置的 Json 字符串
     *
     * @param index string 的位置
     * @return Json 字符串
     */
    public String getJsonString(int index) {
        // This takes an action index (0 to n-1), not a list row position.
        return mDeleteTypeDataList.get(index);
    }


    /**
     * Only the status changes, for the row set by the last updateActionState.
     */
    public void setActionRunningStatusCancel(int status) {
        mRowStatus.put(mPositionInList, status);
        //刷新 ListView 相应的 Item
        int[] addArray = new int[]{};
        int[] deleteArray = new int[]{};
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }

    public void setActionRunningStatusProgressing(int mPositionInList) {
        //刷新 ListView 相应的 Item
        int[] addArray = new int[]{};
        int[] deleteArray = new int[]{};
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }

    public void setActionRunningStatusFailure(int mPositionInList) {
        //刷新 ListView 相应的 Item
        int[] addArray = new int[]{};
        int[] deleteArray = new int[]{};
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }

    public void setActionRunningStatusSuccess(int mPositionInList) {
        //刷新 ListView 相应的 Item
        int[] addArray = new int[]{};
        int[] deleteArray = new int[]{};
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }

    /**
     * 通过该函数将 WebFlow 设置为完成状态
     * <p>
     * 删除所有新增按钮 Item
     */
    public void setStatusToFinished() {
        //设置为完成状态
        mWebFlowBuildStatus = WEB_FLOW_BUILD_STATUS_FINISHED;
        //执行 UI 的刷新
        int[] addArray = new int[]{};
        // The array is sized and filled from getCount before the add list is cleared, while the
        // count is still 2n+1. It collects the even add rows, so two actions give {0,2,4}.
        int[] deleteArray = new int[getCount() / 2 + 1];
        for (int i = 0; i < getCount(); i++) {
            if (i % 2 == 0) {
                deleteArray[i / 2] = i;
            }
        }
        //清空新增按钮 List
        mAddTypeDataList.clear();
        //通知 ListView 进行刷新
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }

    /**
     * 通过该函数将 WebFlow 设置为编辑状态
     * <p>
     * 重新插入所有新增按钮 Item
     */
    public void setStatusToEdit() {
        //设置编辑状态进行中
        mWebFlowBuildStatus = WEB_FLOW_BUILD_STATUS_EDITING;
        //执行 UI 的刷新
        int[] deleteArray = new int[]{};
        // This assumes the add list is empty, as after setStatusToFinished. Otherwise the list
        // grows beyond n+1 entries and the odd/even row layout breaks.
        mAddTypeDataList.addAll(mDeleteTypeDataList);
        mAddTypeDataList.add("add");
        // After the refill getCount is 2n+1, and the even rows 0, 2 up to 2n are reported as the
        // new add rows.
        int[] addArray = new int[getCount() / 2 + 1];
        for (int i = 0; i < getCount(); i++) {
            if (i % 2 == 0) {
                addArray[i / 2] = i;
            }
        }
        //通知 ListView 进行刷新
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }


    /**
     * 处理删除 Action 的专用方法
     * <p>
     * 1 该方法处理当删除 Action 时候 UI 的变化
     * 直接删除指定的 Item 而别选择性刷新 ListView
     * <p>
     * 2 处理当前 Adapter 中数据源的更新
     *
     * @param mPositionInList Item 位于 ListView 中的位置数
     */
    public void removeItem(int mPositionInList) {
        //执行 UI 的刷新
        int[] addArray = new int[]{};
        // The position must be an odd action row p; its row and the add row after it are removed,
        // so p=3 drops rows 3 and 4.
        int[] deleteArray = new int[]{mPositionInList, mPositionInList + 1};

        //移除相应的 Action Json字符串
        mDeleteTypeDataList.remove(mPositionInList / 2);
        // Removing index p/2 from the add list keeps the trailing "add" entry, so the list stays
        // one longer than the action list.
        mAddTypeDataList.remove(mPositionInList / 2);

        //通知 ListView 进行刷新
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }


    /**
     * 处理新增 Action 的专用方法
     * <p>
     * 1 该方法处理当新增 Action 时候 UI 的变化
     * 直接新增指定的 Item 而别选择性刷新 ListView
     * <p>
     * 2 并且处理当前 Adapter 中数据源的更新
     *
     * @param mPositionInList Item 位于 ListView 中的位置数
     */
    public void addItem(int mPositionInList, String addJsonString) {
        //执行 UI 的刷新
        int[] addArray = new int[]{mPositionInList + 1, mPositionInList + 2};
        // Clicking add row p inserts the action at index p/2, so its new rows are p+1 (the action)
        // and p+2 (its add row). For example p=2 adds rows 3 and 4.
        int[] deleteArray = new int[]{};
        //修改 json 字符串数组
        List<String> tempData = new ArrayList<>();
        // This builds n+1 entries: entries before index p/2 are copied, then the new JSON, then
        // the rest shifted by one. Two actions and p=2 give [a0, new, a1].
        for (int i = 0; i < mDeleteTypeDataList.size() + 1; i++) {
            if (i == mPositionInList / 2) {
                tempData.add(i, addJsonString);
            } else {
                if (i > mPositionInList / 2) {
                    tempData.add(i, mDeleteTypeDataList.get(i - 1));
                } else {
                    tempData.add(i, mDeleteTypeDataList.get(i));
                }
            }
        }
        // The list is refilled in place rather than replaced, so the caller's list sees the
        // insertion too.
        mDeleteTypeDataList.clear();
        mDeleteTypeDataList.addAll(tempData);
        // The add list is rebuilt with "add", which matches edit mode only.
        mAddTypeDataList.clear();
        mAddTypeDataList.addAll(mDeleteTypeDataList);
        mAddTypeDataList.add("add");
        //通知 ListView 进行刷新
        mListView.notifyDataSetChanged(addArray, deleteArray);
    }

    /**
     * 重新设置适配器使用的 ListView
     *
     * @param listView 新的 ListView
     */
    public void setListView(EditWebFlowListView listView) {
        // Only the reference is swapped; the new view is not given this adapter here, and later
        // refreshes go to it.
        this.mListView = listView;
    }

    /**
     * 删除 Action 类型 Item 以及完成状态 Item 的 ViewHolder
     */
    public class DeleteViewHolder {
        /**
         * The first four fields serve both delete rows and finished rows; the status fields below
         * are only filled for finished rows.
         */
        LayoutCircleRipple deleteRipple;
        ImageView deleteImageView;
        TextView deleteTv;
        RelativeLayout workLine;

        LinearLayout statusLl;
        RelativeLayout statusRl;
        ImageView workLineIv;
    }

    /**
     * 新增 Action 类型 Item 的 ViewHolder
     */
    public class AddViewHolder {
        RelativeLayout relativeLayout;
        ImageView addImageView;
        RelativeLayout workLine;
    }

    /**
     * 我们需要为每个 Item 中心的点击事件进行监听并回调给实现接口的类
     * 我们需要为每一个点击事件标记 ViewType 进行相应的不同处理
     * 我们需要为每一个点击事件标记其实现的 position 位置
     */
    private class WebFlowItemClickListener implements View.OnClickListener {
        /**
         * This is one of the ITEM_TYPE values; only DELETE and ADD trigger a callback.
         */
        private int mType;
        private int mPosition;

        public WebFlowItemClickListener(int mType, int mPosition) {
            this.mType = mType;
            // This is the list row position, so the listener gets odd rows for delete and even
            // rows for add.
            this.mPosition = mPosition;
        }

        @Override
        public void onClick(View v) {
            //根据不同的 ViewType 进行不同的事件监听处理
            switch (mType) {
                case ITEM_TYPE_DELETE:
                    //删除 Action 的点击事件回调
                    mListener.ItemDeletePerformClick(mPosition);
                    break;
                case ITEM_TYPE_ADD:
                    //新增 Action 的点击事件回调
                    mListener.ItemAddPerformClick(mPosition);
                    break;
                default:
                    break;
            }
        }
    }

}
