/*
 * Holds one stored action list as a text id and its JSON text, which ActionListDao reads and
 * writes as the ACTION_LIST table's key and JSON_STRING column.
 */
package cn.cyrilia.cloudtask.greendao;

public class ActionList {

    private String actionListId;
    private String jsonString;

    public ActionList() {
    }

    public ActionList(String id) {
        this.actionListId = id;
    }

    public ActionList(String id, String jsonString) {
        this.actionListId = id;
        this.jsonString = jsonString;
    }

    public String getActionListId() {
        return actionListId;
    }

    public void setActionListId(String id) {
        this.actionListId = id;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
