/*
 * Reads an action list held as a JSON array of groups. Each group has an "actions" array and the
 * fields "connectId", "auth" and "name", and each action has "id", "name" and "icon". The text
 * comes either from the first stored ActionList or from a given string. The accessors index groups
 * and actions by position and throw JSONException when a position or key is missing.
 * removeActionInGroup edits the parsed array in place and returns the whole array as text, which
 * callers save as the reduced list.
 */
package cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler;

import cn.cyrilia.cloudtask.CloudTaskApp;
import cn.cyrilia.cloudtask.greendao.DBService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseActionListJsonArray {
    JSONArray mJsonArray;
    String mJsonString;
    private DBService mDBService;

    /**
     * Needs at least one stored ActionList and reads only the first one.
     */
    public ParseActionListJsonArray() throws JSONException {

        mDBService = DBService.getInstance(CloudTaskApp.getApplication());
        mJsonString = mDBService.getAllActionList().get(0).getJsonString();
        mJsonArray = new JSONArray(mJsonString);
    }

    public ParseActionListJsonArray(String jsonString) throws JSONException {
        mJsonString = jsonString;
        mJsonArray = new JSONArray(mJsonString);
    }

    public String getJsonString(){
        return mJsonString;
    }

    /**
     * Parses again from mJsonString, which removeActionInGroup does not update, so the result
     * leaves out any removals made on the held array.
     */
    public JSONArray getJsonArray() throws JSONException {
        mJsonArray = new JSONArray(mJsonString);
        return mJsonArray;
    }
    
    /**
     * Sums the action counts of every group: groups with 3 and 2 actions give 5.
     */
    public int getAllActionCount() throws JSONException {
        int count = 0;
        for(int i = 0; i<mJsonArray.length();i++) {
            count += mJsonArray.getJSONObject(i).getJSONArray("actions").length();
        }
        return count;
    }

    public int getActionCountInGroup(int groupPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONArray("actions").length();
    }

    public int getGroupCount(){
        return mJsonArray.length();
    }

    public JSONObject getGroupJsonObject(int groupPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition);
    }
    
    public JSONArray getActionGroupByPosition(int groupPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONArray("actions");
    }
    
    public JSONObject getActionByPosition(int groupPosition, int actionPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONArray("actions").getJSONObject(actionPosition);
    }

    public int getConnectIdByPosition(int groupPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getInt("connectId");
    }

    public int getAuthByPosition(int position) throws JSONException {
        return mJsonArray.getJSONObject(position).getInt("auth");
    }

    public JSONObject getGroupNameByPosition(int groupPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONObject("name");
    }
    
    public JSONObject getActionNameByPosition(int groupPosition,int positionInGroup) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONArray("actions").getJSONObject(positionInGroup).getJSONObject("name");
    }
    
    public String getIconInGroupByPosition(int groupPosition,int actionPosition) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONArray("actions").getJSONObject(actionPosition).getString("icon");
    }

    public int getActionId(int groupPosition,int actionPositionInGroup) throws JSONException {
        return mJsonArray.getJSONObject(groupPosition).getJSONArray("actions").getJSONObject(actionPositionInGroup).getInt("id");
    }

    /**
     * Copies the group's actions without the one at actionPositionInGroup. Earlier indices keep
     * their place and later ones shift down by one: removing position 1 from [a,b,c] gives [a,c].
     * A position outside the array keeps every action.
     */
    public String removeActionInGroup(int groupPosition,int actionPositionInGroup) throws JSONException {
        JSONArray actionsArray = mJsonArray.getJSONObject(groupPosition).getJSONArray("actions");
        JSONArray fakeActionsArray = new JSONArray();
        for(int i =0;i<actionsArray.length();i++){
            if(i<actionPositionInGroup){
                fakeActionsArray.put(i,actionsArray.get(i));
            }
            if(i!=actionPositionInGroup && i> actionPositionInGroup){
                fakeActionsArray.put(i-1,actionsArray.get(i));
            }
        }
        // This is the same group object held by mJsonArray, so putting the new "actions" already
        // changes the array, and the put below stores it back at the same index.
        JSONObject fakeGroupObject = mJsonArray.getJSONObject(groupPosition);
        fakeGroupObject.put("actions",fakeActionsArray);
        mJsonArray.put(groupPosition,fakeGroupObject);
        // Returns the whole array including this removal, not just the changed group.
        return  mJsonArray.toString();
    }
}
