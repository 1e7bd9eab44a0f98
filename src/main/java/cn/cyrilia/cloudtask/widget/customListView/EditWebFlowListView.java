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
     * Refreshes the list. A report with no positions is a run-state change: the adapter styles each row from its
     * last reported state, and the shown rows are re-bound in place at once rather than at the next layout.
     */
    public void notifyDataSetChanged(int[] addPositions, int[] deletePositions) {
        if (addPositions.length == 0 && deletePositions.length == 0 && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getAdapter().getView(getFirstVisiblePosition() + i, getChildAt(i), this);
            }
        } else {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }
}
