package cn.cyrilia.cloudtask.greendao;

import cn.cyrilia.cloudtask.utils.Utils;

import java.util.Date;
import java.util.UUID;

public class WebFlow {
    private String webFlowId;
    private String jsonString;
    private boolean live;
    private Double order_by;

    /**
     * webFlowId is always null at this point, so the no-arg constructor always assigns an id from
     * Utils.md5 of the current epoch milliseconds and a random UUID, so flows made within the same
     * millisecond get different ids.
     */
    public WebFlow() {

        if (webFlowId == null || webFlowId.equals("")) {
            this.webFlowId = Utils.md5(new Date().getTime() + "" + UUID.randomUUID());
        }
    }

    /**
     * No id is generated here. jsonString must be set before the flow is stored.
     */
    public WebFlow(String id) {
        this.webFlowId = id;
    }

    /**
     * order_by may be null and is then stored as NULL.
     */
    public WebFlow(String webFlowId, String jsonString, Double order_by, boolean live) {
        this.webFlowId = webFlowId;
        this.jsonString = jsonString;
        this.order_by = order_by;
        this.live = live;
    }

    public String getWebFlowId() {
        return webFlowId;
    }

    public void setWebFlowId(String webFlowId) {
        this.webFlowId = webFlowId;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public Double getOrder_by() {
        return order_by;
    }

    public void setOrder_by(Double order_by) {
        this.order_by = order_by;
    }

    public boolean getLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
