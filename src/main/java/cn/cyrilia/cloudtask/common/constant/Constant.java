package cn.cyrilia.cloudtask.common.constant;

import com.loopj.android.http.AsyncHttpClient;

public class Constant {

    private static AsyncHttpClient mClient;

    /**
     * The one HTTP client the app shares, created on first use.
     */
    public static AsyncHttpClient getClient() {
        if (mClient == null) {
            mClient = new AsyncHttpClient();
        }
        return mClient;
    }
}
