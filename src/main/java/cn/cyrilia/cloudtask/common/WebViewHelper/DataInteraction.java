package cn.cyrilia.cloudtask.common.WebViewHelper;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.cyrilia.cloudtask.utils.Utils;

import org.json.JSONObject;

/**
 * The "_DataInteraction" bridge: pages ask it for the user id and close their screen through it.
 */
public class DataInteraction {

    private CommonWebView mCommonWebView;
    private Activity mActivity;

    public DataInteraction(CommonWebView commonWebView, Activity activity) {
        mCommonWebView = commonWebView;
        mActivity = activity;
    }

    /**
     * Calls back the page's global function named callback with (null, userId).
     */
    @JavascriptInterface
    public void getUserId(final String callback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCommonWebView.runJavaScript(callback + "(null," + JSONObject.quote(Utils.getOrInitUserId(mActivity)) + ")");
            }
        });
    }

    /**
     * Leaves the screen as the back key does, so the web page screen also reports the cancel to its flow.
     */
    @JavascriptInterface
    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        });
    }
}
