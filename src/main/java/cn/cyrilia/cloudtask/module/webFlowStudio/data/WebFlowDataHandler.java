/*
 * Holds the single web flow being edited, as a WebFlow database record paired with a
 * MineFlowScheme that carries its JSON form. initData loads a stored record by id, feeds its JSON
 * into the scheme and turns each scheme action into a string for the list. Edits to the name,
 * description and actions go straight into the scheme. saveWebFlowToDB then copies the scheme's
 * string back into the record and hands it to DBService. A new handler starts with an empty
 * WebFlow, so saving without initData passes that empty record to insertOrUpdateWebFlow.
 */
package cn.cyrilia.cloudtask.module.webFlowStudio.data;

import android.content.Context;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.WebFlowAdapter;
import cn.cyrilia.cloudtask.common.scheme.MineFlowScheme;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customListView.EditWebFlowListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFlowDataHandler {
    private Context mContext;
    private DBService mDBService;
    private WebFlowAdapter mWebFlowAdapter;
    private EditWebFlowListView mListView;
    private WebFlow mWebFlow;
    private MineFlowScheme mWebFlowScheme;
    /**
     * Action strings collected by initData in scheme order; callers receive this same list object,
     * not a copy.
     */
    private List<String> mActionList = new ArrayList<>();
    private String mWebFlowName;

    public WebFlowDataHandler(Context context) throws JSONException {
        this.mContext = context;
        mDBService = DBService.getInstance(context);
        mWebFlow = new WebFlow();
        mWebFlowScheme = new MineFlowScheme();
    }

    public void setFlowName(String flowName) throws JSONException {
        mWebFlowScheme.setName(flowName);
        this.mWebFlowName = flowName;
    }

    public void setFlowDescription(String description) throws JSONException {
        mWebFlowScheme.setDescription(description);
    }

    public WebFlow getWebFlow() {
        return mWebFlow;
    }

    /**
     * Replaces the empty record with the stored one, then copies every scheme action, indexes 0 to
     * length-1, as JSON text into mActionList; a scheme with 3 actions adds 3 strings.
     */
    public List<String> initData(String flowId) throws JSONException {
        mWebFlow = mDBService.getWebFlowById(flowId);
        mWebFlowScheme.setSchemeString(mWebFlow.getJsonString());
        mWebFlowName = mWebFlowScheme.getName();
        int actionLength = mWebFlowScheme.getActions().length();
        for (int i = 0; i < actionLength; i++) {
            mActionList.add(mWebFlowScheme.getAction(i).toString());
        }
        return mActionList;
    }

    public List<String> getActionList() {
        return mActionList;
    }

    /**
     * Falls back to a string resource when neither setFlowName nor initData has set a name, and
     * keeps that default for later calls.
     */
    public String getWebFlowName() {
        if (mWebFlowName == null) {
            mWebFlowName = Utils.getStringById(R.string.cloud_task);
        }
        return mWebFlowName;
    }

    public JSONArray getWebFlowActions() throws JSONException {
        return mWebFlowScheme.getActions();
    }

    /**
     * The record's JSON is taken from the scheme only here, so scheme edits reach the database
     * only through this method.
     */
    public void saveWebFlowToDB() throws JSONException {
        // A missing name gets a default from a string resource before serialization, so the stored
        // JSON always has a name.
        if (mWebFlowScheme.getName() == null) {
            mWebFlowScheme.setName(Utils.getStringById(R.string.cloud_task_name));
        }
        mWebFlow.setJsonString(mWebFlowScheme.getSchemeString());
        if (mWebFlowScheme.getSchemeString() != null) {
            mDBService.insertOrUpdateWebFlow(mWebFlow);
        }
    }

    public void removeActionFromScheme(int position) throws JSONException {
        mWebFlowScheme.removeAction(position);
    }

    public void insertActionToScheme(int position, JSONObject jsonAction) throws JSONException {
        mWebFlowScheme.insertAction(position, jsonAction);
    }

}
