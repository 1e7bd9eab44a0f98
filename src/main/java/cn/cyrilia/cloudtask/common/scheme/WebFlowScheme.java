/*
 * Holds a parsed flow and reads its fields on demand from one JSONObject. MineFlowScheme, a
 * subclass in the same package, also changes that object in place.
 */
package cn.cyrilia.cloudtask.common.scheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flow as served by the store: {"name", "description", "topic", "actions":[action, ...]}.
 */
public class WebFlowScheme {

    JSONObject mJsonObject;

    public WebFlowScheme(String jsonString) throws JSONException {
        mJsonObject = new JSONObject(jsonString);
    }

    /**
     * The current content as JSON text, including any later changes.
     */
    public String getJsonString() {
        return mJsonObject.toString();
    }

    public String getName() throws JSONException {
        // has() guards the name, so a flow without one gives null instead of throwing; the
        // description getter below works the same way.
        return mJsonObject.has("name") ? mJsonObject.getString("name") : null;
    }

    public String getDescription() throws JSONException {
        return mJsonObject.has("description") ? mJsonObject.getString("description") : null;
    }

    public int getTopic() {
        // optInt gives 0 when topic is absent or not a number.
        return mJsonObject.optInt("topic");
    }

    public JSONArray getActions() throws JSONException {
        return mJsonObject.getJSONArray("actions");
    }

    /**
     * i counts into actions, and a missing icon, name or cn field throws JSONException.
     */
    public String getIcon(int i) throws JSONException {
        return getActions().getJSONObject(i).getString("icon");
    }

    public String getActionNameCn(int i) throws JSONException {
        return getActions().getJSONObject(i).getJSONObject("name").getString("cn");
    }
}
