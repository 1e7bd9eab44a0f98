/*
 * Builds the connector request body step by step in one JSONObject that starts with an empty
 * inputs array. The setters write top-level fields, while insertInput and setImageDataValues
 * change the inputs in place. getJsonString serialises only the changes made before it is called.
 */
package cn.cyrilia.cloudtask.common.scheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body posted to the connector: userId, instanceId, taskId, connectId and
 * inputs [{"type", "identifier", "values":[...]}].
 */
public class WebPostScheme {

    JSONObject mJsonObject;

    public WebPostScheme() throws JSONException {
        mJsonObject = new JSONObject();
        mJsonObject.put("inputs", new JSONArray());
    }

    public void setUserId(String userId) throws JSONException {
        mJsonObject.put("userId", userId);
    }

    public void setInstanceId(String instanceId) throws JSONException {
        mJsonObject.put("instanceId", instanceId);
    }

    public void setTaskId(String taskId) throws JSONException {
        mJsonObject.put("taskId", taskId);
    }

    public void setConnectId(int connectId) throws JSONException {
        mJsonObject.put("connectId", connectId);
    }

    /**
     * Inserts the input at position, moving the following ones back by one.
     */
    public void insertInput(int position, JSONObject input) throws JSONException {
        JSONArray inputs = getInputs();
        // For inputs [a, b, c] and position 1, the loop copies c to index 3 and b to index 2, and
        // then x goes to index 1, giving [a, x, b, c]. With a position past the end, org.json
        // fills the gap with nulls.
        for (int i = inputs.length(); i > position; i--) {
            inputs.put(i, inputs.get(i - 1));
        }
        inputs.put(position, input);
    }

    public JSONArray getInputs() throws JSONException {
        return mJsonObject.getJSONArray("inputs");
    }

    public String getInputObjType(int i) throws JSONException {
        return getInputs().getJSONObject(i).getString("type");
    }

    public JSONArray getValues(int i) throws JSONException {
        return getInputs().getJSONObject(i).getJSONArray("values");
    }

    /**
     * Returns the raw value, which may be a string, a number or nested JSON, depending on what was
     * stored.
     */
    public Object getInputObjValue(int i, int j) throws JSONException {
        return getValues(i).get(j);
    }

    public void setImageDataValues(int i, int j, String value) throws JSONException {
        // Overwrites value j of input i in the live array; an index j past the end is padded with
        // nulls.
        getValues(i).put(j, value);
    }

    public String getJsonString() {
        return mJsonObject.toString();
    }
}
