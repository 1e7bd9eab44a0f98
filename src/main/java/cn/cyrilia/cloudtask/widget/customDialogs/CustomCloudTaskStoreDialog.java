/*
 * Builds the dialog from a flow scheme. The constructor sets the layout, fills the name and
 * description views and gives the scheme to a list adapter for the actions. It then wires two
 * buttons, and each one calls whichever listener field holds a value at the moment of the tap. The
 * constructor declares JSONException, which can only come from reading the scheme or building the
 * adapter; when it is thrown, the caller gets no dialog.
 */
package cn.cyrilia.cloudtask.widget.customDialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.WebFlowStoreSimpleAdapter;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;

import org.json.JSONException;

/**
 * Store flow dialog: name, description and action chain of a flow. The buttons only forward to the
 * caller's listeners, which save and dismiss.
 */
public class CustomCloudTaskStoreDialog extends Dialog {

    private OnAddClickListener mOnAddClickListener;
    private OnCancelClickListener mOnCancelClickListener;

    /**
     * The layout must be set before the findViewById lookups, or they would find no views.
     */
    public CustomCloudTaskStoreDialog(Context context, int themesId, WebFlowScheme webFlowScheme) throws JSONException {
        super(context, themesId);
        this.setContentView(R.layout.dialog_cloud_task_store);
        TextView name = (TextView) findViewById(R.id.dialog_store_name_tv);
        TextView description = (TextView) findViewById(R.id.dialog_store_description_tv);
        ListView actionsLv = (ListView) findViewById(R.id.dialog_store_actions_lv);
        name.setText(webFlowScheme.getName());
        description.setText(webFlowScheme.getDescription());
        actionsLv.setAdapter(new WebFlowStoreSimpleAdapter(context, webFlowScheme));
        // The callers set the listeners after show(), so they are read at click time.
        findViewById(R.id.dialog_store_add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, and the dialog stays open because nothing
                // here dismisses it.
                if (mOnAddClickListener != null)
                    mOnAddClickListener.onClick();
            }
        });
        findViewById(R.id.dialog_store_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelClickListener != null)
                    mOnCancelClickListener.onClick();
            }
        });
    }

    /**
     * Can be called at any time, including after show(); it replaces any earlier listener, and
     * null makes the button inert.
     */
    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.mOnAddClickListener = onAddClickListener;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.mOnCancelClickListener = onCancelClickListener;
    }

    public interface OnAddClickListener {
        public void onClick();
    }

    public interface OnCancelClickListener {
        public void onClick();
    }
}
