/*
 * Serves as the JavaScript bridge object for a CommonWebView page in a web-flow step. The page
 * pulls its configuration with getConfig, which calls a named JavaScript callback with the stored
 * JSON, and ends the step with next or cancel, which pass straight to the OpenWebPageListener. The
 * context must be an Activity, and the listener must be set before the page calls next or cancel.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.cyrilia.cloudtask.common.WebViewHelper.CommonWebView;
import cn.cyrilia.cloudtask.common.webFlowAction.webAction.WebFlowWebPageActivity;

public class WebFlowComponent {
    private CommonWebView mCommonWebView;

    private Context mContext;
    private String mJsonData;
    WebFlowWebPageActivity.OpenWebPageListener mOpenWebPageListener;

    public WebFlowComponent(CommonWebView commonWebView, Context context) {
        this.mCommonWebView = commonWebView;
        mContext = context;
    }


    public void setJsonData(String jsonData) {
        mJsonData = jsonData;
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, so the reply is
     * posted to the UI thread before touching the WebView.
     */
    @JavascriptInterface
    public void getConfig(final String callback) {
        Log.e("cloud task", "get config");
        // Null data is replaced before being spliced into the script text.
        if (null == mJsonData) {
            mJsonData = "";
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from KITKAT (API 19); older devices run the same
                // script through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Calls back error-first: for callback "cb" and data {"a":1} the script is
                    // cb(null,{"a":1}). The data is inserted as raw script text, so it must be a
                    // valid JavaScript expression.
                    mCommonWebView.evaluateJavascript(callback + "(null," + mJsonData + ")", null);
                } else {
                    mCommonWebView.loadUrl("javascript:" + callback + "(null," + mJsonData + ")", null);
                }
            }
        });
    }

    @JavascriptInterface
    public void next(String jsonData) {
        mOpenWebPageListener.onNext(jsonData);
    }

    @JavascriptInterface
    public void cancel() {
        mOpenWebPageListener.onCancel();
    }

    public void setOpenWebPageListener(WebFlowWebPageActivity.OpenWebPageListener openWebPageListener) {
        mOpenWebPageListener = openWebPageListener;
    }
}
