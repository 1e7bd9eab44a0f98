package cn.cyrilia.cloudtask.widget.customListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * The studio's action list. WebFlowAdapter changes its data and then reports the rows it added and
 * deleted here; the list refreshes on every report.
 */
public class EditWebFlowListView extends ListView {

    public EditWebFlowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refreshes the list at once, whatever the positions (empty arrays only re-bind the rows).
     */
    public void notifyDataSetChanged(int[] addPositions, int[] deletePositions) {
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
