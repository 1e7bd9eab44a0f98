package cn.cyrilia.cloudtask.common.constant;

/**
 * Backend addresses, all built from the system property cloudtask.server.host (default localhost).
 */
public class VersionConfiguration {

    private static final String mHost = System.getProperty("cloudtask.server.host", "localhost");

    public static String mStoreData = "http://" + mHost + ":18360/store";
    // a timestamp in ms is appended
    public static String mActionLoader = "http://" + mHost + ":18360/actions?t=";
    // the action id is appended
    public static String mConnector = "http://" + mHost + ":18360/connector/";
    // socket.io server
    public static String mWhistlePost = "http://" + mHost + ":18361";
}
