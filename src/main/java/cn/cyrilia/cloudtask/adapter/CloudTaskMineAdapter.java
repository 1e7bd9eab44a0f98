/*
 * Backs a grid of the user's saved flow schemes followed by one trailing "add" cell, and keeps the
 * schemes sorted by a double orderBy key. getView binds each scheme's name, up to four action
 * icons and click targets. Those targets report the position and web flow id to an
 * OnEventListener. Edit mode shows delete icons, hides the add cell and suppresses the other
 * clicks. reOrder gives a dragged scheme a key between its new neighbours, re-sorts the list and
 * writes that scheme through DBService.
 */
package cn.cyrilia.cloudtask.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.scheme.MineFlowScheme;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.hammerWebFlowEffect.CloudTaskGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class CloudTaskMineAdapter extends BaseAdapter {

    /**
     * Every handler calls this without a null check, so setOnEventListener must run before any
     * cell can be clicked.
     */
    private OnEventListener mOnEventListener;
    private Activity mActivity;
    private Context mContext;
    private List<MineFlowScheme> mMineFlowSchemes;
    private DisplayImageOptions mOptions;
    /**
     * When true, delete icons show, the add cell is invisible and detail, start and build clicks
     * are ignored. setEditMode does not redraw, so callers must refresh the grid.
     */
    private boolean isInEditMode;
    private DBService mDBService;
    private CloudTaskGridView mGridView;

    public CloudTaskMineAdapter(Context context, Activity activity, CloudTaskGridView gridView) {
        mContext = context;
        mActivity = activity;
        mMineFlowSchemes = new ArrayList<>();
        mGridView = gridView;
        mDBService = DBService.getInstance(mContext);

        // Uses the placeholder while loading, for an empty URI and on failure, caches in memory
        // and on disk, and draws 15-pixel rounded corners.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_placeholder)
                .showImageForEmptyUri(R.mipmap.ic_placeholder)
                .showImageOnFail(R.mipmap.ic_placeholder)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(15)).build();
    }

    @Override
    public int getCount() {
        // The extra slot is the add cell, so an empty list still shows one cell.
        return mMineFlowSchemes.size() + 1;
    }


    @Override
    public Object getItem(int position) {
        // Only valid below mMineFlowSchemes.size(); the last position is the add cell and has no
        // scheme.
        return mMineFlowSchemes.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add cell at the last position and type 0 is a scheme row. With two view
        // types the grid recycles a view only into a slot of the same type, which getView relies
        // on when reusing convertView.
        return position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(MineFlowScheme mineFlowScheme) {
        mMineFlowSchemes.add(mineFlowScheme);
    }

    /**
     * Changes the list only: the grid is not notified and the database is untouched.
     */
    public void deleteItem(int position) {
        mMineFlowSchemes.remove(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        // Inflates only for a fresh view; a recycled one already has the layout for this type.
        if (convertView == null) {

            if (getItemViewType(position) == 0) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_task_mine_view, null);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_task_mine_add, null);
            }
        }

        if (getItemViewType(position) == 0) {
            LinearLayout contentLinearLayout = (LinearLayout) view.findViewById(R.id.item_cloud_task_mine_content_ll);
            final LinearLayout iconsLinearLayout = (LinearLayout) view.findViewById(R.id.item_cloud_task_mine_icons_ll);
            LinearLayout startLinearLayout = (LinearLayout) view.findViewById(R.id.item_cloud_task_mine_start_ll);
            TextView name = (TextView) view.findViewById(R.id.item_cloud_task_mine_name_tv);
            ImageView delete_icon = (ImageView)view.findViewById(R.id.task_delete_icon);

            if(isInEditMode) {
                delete_icon.setVisibility(View.VISIBLE);
                // Position and id are stored on the view and read back in onClick, so a recycled
                // icon reports the row it currently shows.
                delete_icon.setTag(R.id.tag_first, position);
                delete_icon.setTag(R.id.CloudTaskId, mMineFlowSchemes.get(position).getWebFlowId());
                delete_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnEventListener.deleteTask((int) v.getTag(R.id.tag_first), (String)v.getTag(R.id.CloudTaskId));
                    }
                });
            } else {
                delete_icon.setVisibility(View.GONE);
            }

            try {
                // A recycled view still holds the previous row's icons, so they are cleared first.
                iconsLinearLayout.removeAllViews();
                int width = 0;


                name.setText(mMineFlowSchemes.get(position).getName()+"");
                if(mMineFlowSchemes.get(position).getActions()!=null) {
                    for (int i = 0; i < mMineFlowSchemes.get(position).getActions().length(); i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(36, mContext.getResources()), Utils.dpToPx(36, mContext.getResources())));
                        imageView.setPadding(Utils.dpToPx(3, mContext.getResources()), Utils.dpToPx(3, mContext.getResources()), Utils.dpToPx(3, mContext.getResources()), Utils.dpToPx(3, mContext.getResources()));
                        ImageLoader.getInstance().displayImage(mMineFlowSchemes.get(position).getActionIcon(i), imageView, mOptions);
                        width += imageView.getWidth();
                        // The check runs before addView, so only i = 0..3 are added; a six-action
                        // flow shows four icons.
                        if(i>3){
                            break;
                        }
                        iconsLinearLayout.addView(imageView);
                    }


                }
            } catch (JSONException e) {
                // A JSON failure keeps any icons already added, and the clicks below are still
                // bound.
                e.printStackTrace();
            }

            contentLinearLayout.setTag(Integer.valueOf(position));
            contentLinearLayout.setTag(R.id.CloudTaskId, mMineFlowSchemes.get(position).getWebFlowId());
            contentLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isInEditMode) {
                        mOnEventListener.toTaskDetail((int) v.getTag(), (String) v.getTag(R.id.CloudTaskId));
                    }
                }
            });

            startLinearLayout.setTag(Integer.valueOf(position));
            startLinearLayout.setTag(R.id.CloudTaskId, mMineFlowSchemes.get(position).getWebFlowId());
            startLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isInEditMode) {
                        mOnEventListener.onStartTask((int) v.getTag(), (String) v.getTag(R.id.CloudTaskId));
                    }
                }
            });

            // Restores a reused view that was left INVISIBLE, so a scheme row is never hidden.
            if(view.getVisibility() == View.INVISIBLE){
                view.setVisibility(View.VISIBLE);
            }

        } else {
            // INVISIBLE rather than GONE keeps the add cell's slot in the grid while editing.
            if(isInEditMode){
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isInEditMode) {
                        mOnEventListener.buildTask();
                    }
                }
            });
        }

        return view;
    }

    /**
     * toTaskDetail, onStartTask and buildTask arrive only outside edit mode; deleteTask comes only
     * from the delete icon shown in edit mode.
     */
    public interface OnEventListener {
        void toTaskDetail(int position, String webFlowId);

        void onStartTask(int position, String webFlowId);

        void buildTask();

        void deleteTask(int position, String webFlowId);
    }

    public void clear() {
        if (mMineFlowSchemes != null) {
            mMineFlowSchemes.clear();
        }
    }

    /**
     * Appends, then sorts the whole list ascending by orderBy, so new items land by key rather
     * than at the end. Equal keys keep their order because Collections.sort is stable.
     */
    public void addItems(List<MineFlowScheme> list) {
        for (int i = 0; i < list.size(); i++) {
            mMineFlowSchemes.add(list.get(i));
        }
        Collections.sort(mMineFlowSchemes, new Comparator<MineFlowScheme>() {
            @Override
            public int compare(MineFlowScheme lhs, MineFlowScheme rhs) {
                return Double.compare(lhs.getOrderBy(), rhs.getOrderBy());
            }
        });
        mGridView.notifyDataSetChanged();
    }

    public void removeItems(int position) {
        mMineFlowSchemes.remove(position);
    }

    /**
     * Nothing changes for an unmoved item. Example with keys 1,2,3,4 moving 0 to 2: the key
     * becomes (3+4)/2 = 3.5 and the sort gives 2,3,3.5,4, so index 2 holds the moved scheme. Every
     * scheme is copied to a WebFlow, but only that one is written.
     */
    public void reOrder(int oldPosition, int newPosition) {
        if(oldPosition != newPosition) {
            mMineFlowSchemes.get(oldPosition).setOrderBy(updateOrderBy(mMineFlowSchemes, oldPosition, newPosition));
            Collections.sort(mMineFlowSchemes, new Comparator<MineFlowScheme>() {
                @Override
                public int compare(MineFlowScheme lhs, MineFlowScheme rhs) {
                    return Double.compare(lhs.getOrderBy(), rhs.getOrderBy());
                }
            });

            List<WebFlow> webFlowList = new ArrayList<>();
            for (int i = 0; i < mMineFlowSchemes.size(); i++) {
                WebFlow webFlow = new WebFlow();
                // If the scheme string fails to parse, the WebFlow is still added, holding only
                // the fields set before the exception.
                try {
                    webFlow.setJsonString(mMineFlowSchemes.get(i).getSchemeString());
                    webFlow.setOrder_by(mMineFlowSchemes.get(i).getOrderBy());
                    webFlow.setWebFlowId(mMineFlowSchemes.get(i).getWebFlowId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webFlowList.add(webFlow);
            }
            // Only the moved scheme is persisted, since no other key changed.
            mDBService.updateWebFlow(webFlowList.get(newPosition));
        }
    }

    /**
     * Uses the keys as they stand before the move. First slot: half the first key (2 gives 1).
     * Last slot: last key plus 1. Moving down: midpoint of the target and the next key. Moving up:
     * midpoint of the target and the previous key, so keys 1,2,3,4 moving 3 to 1 give 1.5. Equal
     * positions return -1.
     */
    public double updateOrderBy(List<MineFlowScheme> list, int oldPosition, int newPosition){
        double temp = -1;
        if(newPosition == 0){
            temp = list.get(newPosition).getOrderBy()/2;
        }else if(newPosition == list.size()-1) {
            temp = list.get(list.size()-1).getOrderBy() + 1;
        }else if(oldPosition < newPosition) {
            temp = (list.get(newPosition).getOrderBy() + list.get(newPosition+1).getOrderBy())/2;
        }else if(oldPosition > newPosition){
            temp = (list.get(newPosition).getOrderBy() + list.get(newPosition-1).getOrderBy())/2;
        }
        return temp;
    }
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public void setEditMode(boolean b) {
        isInEditMode = b;
    }
}
