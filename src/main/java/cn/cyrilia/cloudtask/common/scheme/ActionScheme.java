/*
 * Wraps the JSON of a single action and reads its fields on demand, with no caching. setJsonString
 * must run before any getter. The indexed getters address the required, optional and returns
 * arrays by position through getEntry, which throws when the array or the index is missing. The
 * identifier getters go through getIdentifier, which tolerates a missing entry or a missing
 * identifier.
 */
package cn.cyrilia.cloudtask.common.scheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of a flow: {"id", "platform", "type", "connectId", "name":{"cn"}, "icon",
 * "required":[entry], "optional":[entry], "returns":[entry]}, where an entry is
 * {"type", "count", "identifier"} or {"type":"or", "count", "or":[{"type"}, ...]}.
 */
public class ActionScheme {

    /**
     * Null until setJsonString runs, and every getter dereferences it, so calling a getter first
     * throws NullPointerException.
     */
    JSONObject mJsonObject;

    public ActionScheme() {
    }

    public void setJsonString(String jsonString) throws JSONException {
        // A malformed string throws before the assignment, so the previously parsed object stays
        // in place.
        mJsonObject = new JSONObject(jsonString);
    }

    public int getId() throws JSONException {
        return mJsonObject.getInt("id");
    }

    public String getPlatform() throws JSONException {
        return mJsonObject.getString("platform");
    }

    public String getType() throws JSONException {
        return mJsonObject.getString("type");
    }

    public String getNameCn() throws JSONException {
        return mJsonObject.getJSONObject("name").getString("cn");
    }

    public int getConnectId() {
        // optInt gives 0 when connectId is missing or not numeric, whereas getId throws in that
        // case.
        return mJsonObject.optInt("connectId");
    }

    public String getReturnsObjTypeValue(int i) throws JSONException {
        return getEntry("returns", i).getString("type");
    }

    public JSONArray getRequiredArray() throws JSONException {
        return mJsonObject.getJSONArray("required");
    }

    public String getRequiredObjTypeValue(int i) throws JSONException {
        return getEntry("required", i).getString("type");
    }

    public int getRequiredObjCountValue(int i) throws JSONException {
        return getEntry("required", i).getInt("count");
    }

    public JSONArray getRequiredObjTypeOrArray(int i) throws JSONException {
        // Only an entry of type "or" carries this array; calling it for a plain entry throws
        // JSONException.
        return getEntry("required", i).getJSONArray("or");
    }

    /**
     * k counts through the alternatives of entry i, so both indexes must be in range.
     */
    public JSONObject getRequiredObjTypeOrObj(int i, int k) throws JSONException {
        return getRequiredObjTypeOrArray(i).getJSONObject(k);
    }

    public String getRequiredObjIdentifierValue(int i) throws JSONException {
        return getIdentifier("required", i);
    }

    public JSONArray getOptionalArray() throws JSONException {
        return mJsonObject.getJSONArray("optional");
    }

    public String getOptionalObjTypeValue(int i) throws JSONException {
        return getEntry("optional", i).getString("type");
    }

    public int getOptionalObjCountValue(int i) throws JSONException {
        return getEntry("optional", i).getInt("count");
    }

    public JSONArray getOptionalObjTypeOrArray(int i) throws JSONException {
        return getEntry("optional", i).getJSONArray("or");
    }

    public JSONObject getOptionalObjTypeOrObj(int i, int k) throws JSONException {
        return getOptionalObjTypeOrArray(i).getJSONObject(k);
    }

    public String getOptionalObjIdentifierValue(int i) throws JSONException {
        return getIdentifier("optional", i);
    }

    /**
     * A missing key or an index out of range throws JSONException here.
     */
    private JSONObject getEntry(String key, int i) throws JSONException {
        return mJsonObject.getJSONArray(key).getJSONObject(i);
    }

    /**
     * The identifier of entry i, or null when there is no such entry or it has no identifier.
     */
    private String getIdentifier(String key, int i) throws JSONException {
        // optJSONObject returns null for an index out of range instead of throwing, so this yields
        // null where getEntry would fail. The array itself must still exist.
        JSONObject entry = mJsonObject.getJSONArray(key).optJSONObject(i);
        return entry != null && entry.has("identifier") ? entry.getString("identifier") : null;
    }
}
