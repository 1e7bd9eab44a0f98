/*
 * Backs a two-column store grid of flow schemes, where each cell shows a name and up to four
 * action icons, with padding computed from the screen width. Clicking a cell opens a dialog for
 * that scheme. The dialog's add button stores the scheme as a WebFlow through DBService and passes
 * it to the StoreGridListener, which must be set first.
 */
package cn.cyrilia.cloudtask.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomCloudTaskStoreDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CloudTaskStoreGridViewAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly.
     */
    public List<WebFlowScheme> mWebFlowList = new ArrayList<>();
    public Context mContext;
    StoreGridListener mStoreGridListener;
    CustomCloudTaskStoreDialog mDialog;
    private DisplayImageOptions mOptions;

    public CloudTaskStoreGridViewAdapter(List<WebFlowScheme> webFlows, Context context) {
        mWebFlowList = webFlows;
        mContext = context;
        // Re-initialises the shared ImageLoader singleton with a default configuration each time
        // an adapter is built.
        ImageLoaderConfiguration configs = new ImageLoaderConfiguration.Builder(mContext).build();
        ImageLoader.getInstance().init(configs);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_placeholder)
                .showImageForEmptyUri(R.mipmap.ic_placeholder)
                .showImageOnFail(R.mipmap.ic_placeholder)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(5)).build();

    }

    @Override
    public int getCount() {
        return mWebFlowList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWebFlowList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public CustomCloudTaskStoreDialog getDialog() {
        return mDialog;
    }

    public WebFlowScheme getWebFlowScheme(int position) {
        return mWebFlowList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a new view on every call and ignores convertView. Head and foot spacers
        // therefore start from the layout's own visibility and only need turning on.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_task_store_grid_view, null);


        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.item_cloud_task_store_flow_ll);
        LinearLayout headLl = (LinearLayout) view.findViewById(R.id.item_cloud_task_store_grid_view_head);
        LinearLayout footLl = (LinearLayout) view.findViewById(R.id.item_cloud_task_store_grid_view_foot);
        TextView name = (TextView) view.findViewById(R.id.item_cloud_task_store_flow_name);
        LinearLayout icons = (LinearLayout) view.findViewById(R.id.item_cloud_task_store_flow_icons_ll);


        // Positions 0 and 1, the first row of two, get the head spacer.
        if (position == 0 || (position-1) == 0){
            headLl.setVisibility(View.VISIBLE);
        }

        // The last two positions get the foot spacer.
        if((position+1) == getCount() || (position+2) == getCount()){
            footLl.setVisibility(View.VISIBLE);
        }


        try {
            name.setText(mWebFlowList.get(position).getName());
            for (int i = 0; i < mWebFlowList.get(position).getActions().length(); i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(30, mContext.getResources()), Utils.dpToPx(30, mContext.getResources())));
                imageView.setPadding(Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(2, mContext.getResources()), Utils.dpToPx(1, mContext.getResources()));
                // Breaks before adding, so at most four icons (i = 0..3) appear.
                if(i>3){
                    break;
                }
                icons.addView(imageView);
                ImageLoader.getInstance().displayImage(mWebFlowList.get(position).getIcon(i),imageView,mOptions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each click builds a new dialog, and mDialog, returned by getDialog, holds
                    // the latest one. A JSONException thrown in this block is only printed.
                    mDialog = new CustomCloudTaskStoreDialog(mContext, R.style.customTranslucentDialog, mWebFlowList.get(position));
                    mDialog.getWindow().setGravity(Gravity.CENTER);
                    mDialog.show();
                    mDialog.setOnAddClickListener(new CustomCloudTaskStoreDialog.OnAddClickListener() {
                        @Override
                        public void onClick() {
                            // Saves the scheme this cell was bound to, captured through the final
                            // position.
                            saveToDB(mWebFlowList.get(position));
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setOnCancelClickListener(new CustomCloudTaskStoreDialog.OnCancelClickListener() {
                        @Override
                        public void onClick() {
                            mDialog.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int hight = wm.getDefaultDisplay().getHeight();
        int itemWidth = Utils.dpToPx(158.0f, mContext.getResources());
        // Two cells share the width, leaving three gaps. Example: width 1080 and itemWidth 474
        // give gap (1080-948)/3 = 44 and closeGap 22. The left cell then pads 44 and 22 and the
        // right cell 22 and 44, using up the 132 spare pixels.
        int gap = (width - itemWidth * 2) / 3;
        int closeGap = gap / 2;


        int topWidth = Utils.dpToPx(10.0f, mContext.getResources());


        // Even positions form the left column, with the wide gap outside and the half gap toward
        // the neighbour. An odd position that is second to last gets double top padding and no
        // bottom padding; other odd positions mirror the left column.
        if (position % 2 == 0) {
            view.setPadding(gap, topWidth, closeGap, topWidth);
        } else if(position == mWebFlowList.size() -2){
            view.setPadding(closeGap, topWidth*2, gap, 0);
        } else {
            view.setPadding(closeGap, topWidth, gap, topWidth);
        }


        return view;
    }

    /**
     * Stores only the JSON and an order key of 0.0, then passes the same WebFlow to
     * mStoreGridListener, which is called without a null check.
     */
    public void saveToDB(WebFlowScheme webFlowScheme) {
        WebFlow webFlow = new WebFlow();
        webFlow.setJsonString(webFlowScheme.getJsonString());
        webFlow.setOrder_by(0.0);
        DBService.getInstance(mContext).insertOrUpdateWebFlow(webFlow);
        mStoreGridListener.add(webFlow);
    }

    public void setStoreListener(StoreGridListener storeGridListener) {
        this.mStoreGridListener = storeGridListener;
    }

    /**
     * Receives each WebFlow saved from the dialog.
     */
    public interface StoreGridListener {
        void add(WebFlow webFlow);
    }
}
