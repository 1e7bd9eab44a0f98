package cn.cyrilia.cloudtask.greendao;

import cn.cyrilia.cloudtask.utils.Utils;

import java.util.Date;

/**
 * Entity for the USER_INPUT_HISTORY table. id and inputContent must be non-null before the entity
 * is inserted.
 */
public class UserInputHistory {

    private String id;
    private String inputContent;

    /**
     * Assigns an id from Utils.md5 of the current epoch milliseconds, as WebFlow() does.
     */
    public UserInputHistory() {
        this.id = Utils.md5(new Date().getTime() + "");
    }

    public UserInputHistory(String id, String inputContent) {
        this.id = id;
        this.inputContent = inputContent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInputContent() {
        return inputContent;
    }

    public void setInputContent(String inputContent) {
        this.inputContent = inputContent;
    }
}
