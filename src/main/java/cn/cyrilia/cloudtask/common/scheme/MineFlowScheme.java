package cn.cyrilia.cloudtask.common.scheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flow stored on this device. Its JSON can be edited; the order and the id are taken from the
 * database row and are not part of the JSON.
 */
public class MineFlowScheme extends WebFlowScheme {

    private Double mOrderBy;
    private String mWebFlowId;

    /**
     * A new flow: no name yet and no actions.
     */
    public MineFlowScheme() throws JSONException {
        super("{\"actions\":[]}");
    }

    public MineFlowScheme(String jsonString) throws JSONException {
        super(jsonString);
    }

    public void setSchemeString(String jsonString) throws JSONException {
        mJsonObject = new JSONObject(jsonString);
    }

    public String getSchemeString() throws JSONException {
        return getJsonString();
    }

    public void setName(String name) throws JSONException {
        mJsonObject.put("name", name);
    }

    public void setDescription(String description) throws JSONException {
        mJsonObject.put("description", description);
    }

    public JSONObject getAction(int i) throws JSONException {
        return getActions().getJSONObject(i);
    }

    public String getActionIcon(int i) throws JSONException {
        return getIcon(i);
    }

    public int getActionId(int i) throws JSONException {
        return getAction(i).getInt("id");
    }

    public JSONArray getAllActionId() throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < getActions().length(); i++) {
            ids.put(getActionId(i));
        }
        return ids;
    }

    /**
     * Inserts the action at position, moving the following ones back by one.
     */
    public void insertAction(int position, JSONObject action) throws JSONException {
        JSONArray actions = getActions();
        for (int i = actions.length(); i > position; i--) {
            actions.put(i, actions.get(i - 1));
        }
        actions.put(position, action);
    }

    public void removeAction(int position) throws JSONException {
        JSONArray actions = getActions();
        JSONArray newActions = new JSONArray();
        for (int i = 0; i < actions.length(); i++) {
            if (i != position) {
                newActions.put(actions.get(i));
            }
        }
        mJsonObject.put("actions", newActions);
    }

    public double getOrderBy() {
        return mOrderBy != null ? mOrderBy : 0;
    }

    public void setOrderBy(Double orderBy) {
        this.mOrderBy = orderBy;
    }

    public String getWebFlowId() {
        return mWebFlowId;
    }

    public void setWebFlowId(String webFlowId) {
        this.mWebFlowId = webFlowId;
    }
}
