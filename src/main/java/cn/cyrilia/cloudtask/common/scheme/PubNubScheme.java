/*
 * Parses one socket message when it is constructed and reads its fields on demand. getJsonObj
 * hands out the same parsed object, so changes made through it show in later reads.
 */
package cn.cyrilia.cloudtask.common.scheme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result published on the socket: {"code", "instanceId", "returns":{type:[values]}}.
 */
public class PubNubScheme {

    JSONObject mJsonObject;

    public PubNubScheme(String jsonString) throws JSONException {
        mJsonObject = new JSONObject(jsonString);
    }

    public JSONObject getJsonObj() {
        return mJsonObject;
    }

    public String getInstanceId() throws JSONException {
        return mJsonObject.getString("instanceId");
    }

    public JSONObject getReturns() throws JSONException {
        return mJsonObject.getJSONObject("returns");
    }

    /**
     * The first element of returns.WebPage.
     */
    public JSONObject getWebPage() throws JSONException {
        // Throws when returns has no WebPage array or that array is empty; any further elements
        // are ignored.
        return getReturns().getJSONArray("WebPage").getJSONObject(0);
    }
}
