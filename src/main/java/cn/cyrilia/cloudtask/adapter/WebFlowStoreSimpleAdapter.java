/*
 * Lists the actions of a WebFlowScheme, one row per action, each showing the action's icon and
 * Chinese name. The row count comes from the length of the scheme's action list. Each row is
 * inflated from scratch in getView, which shows the head line only on the first row and hides the
 * foot line on the last.
 */
package cn.cyrilia.cloudtask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;

/**
 * WebFlow Store 中使用的 WebFlow 指令样式
 *
 */
public class WebFlowStoreSimpleAdapter extends BaseAdapter {

    public Context mContext;
    private DisplayImageOptions options;
    public WebFlowScheme mWebFlowScheme;


    public WebFlowStoreSimpleAdapter(Context context, WebFlowScheme webFlowScheme){
        this.mWebFlowScheme = webFlowScheme;
        this.mContext = context;
        // Loading, empty-URI and failed images all show the same placeholder; images are cached in
        // memory and on disk and drawn with rounded corners of radius 25.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_placeholder)
                .showImageForEmptyUri(R.mipmap.ic_placeholder)
                .showImageOnFail(R.mipmap.ic_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(25))
                .build();
    }

    @Override
    public int getCount() {
        // If reading the actions throws JSONException, the count stays 0 and the list shows no
        // rows.
        int count = 0;
        try {
            count = mWebFlowScheme.getActions().length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 每次都新建一个 Item 的 View 并填充对应 Action 的图标与名称
     *
     * @param position   当前 Item 的位置
     * @param convertView 未使用
     * @param parent     当前 Item 的 ViewGroup
     * @return 返回 Item 的 {@link View}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every row starts from the layout's defaults and the first-row
        // and last-row visibility changes below never carry over to a reused row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_task_store_dialog_flow, null);
        //初始化控件
        ImageView icon = (ImageView) view.findViewById(R.id.item_cloud_task_store_dialog_flow_action_image_view);
        TextView actionName = (TextView) view.findViewById(R.id.item_cloud_task_store_dialog_flow_action_content_tv);
        RelativeLayout headLine = (RelativeLayout) view.findViewById(R.id.item_cloud_task_store_dialog_flow_action_head_work_line_rl);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.item_cloud_task_store_dialog_flow_action_foot_work_line_rl);
        ImageView workLine = (ImageView) view.findViewById(R.id.item_cloud_task_store_dialog_flow_action_foot_work_line_iv);
        //设置不同 Item 的格式：既样式
        if(position == 0){
            headLine.setVisibility(View.VISIBLE);
        }
        // With one action, position 0 is both first and last, so its head line is shown and its
        // foot line hidden; with 3 actions the foot line is hidden only at position 2.
        if(position == getCount()-1){
            workLine.setVisibility(View.GONE);
        }
        //获取到需要填充内容的 URl 地址 和 文字内容
        String urlStr = "";
        String contentStr = "";
        // If getIcon throws, both strings keep their defaults; if only the name lookup throws, the
        // icon URL is kept and the name stays at its default.
        try {
            urlStr = mWebFlowScheme.getIcon(position);
            contentStr = mWebFlowScheme.getActionNameCn(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //为文本控件以及图片控件填充参数
        actionName.setText(contentStr);
        //加载图片列表框
        ImageLoader.getInstance().displayImage(urlStr, icon, options);

        return view;
    }

}
