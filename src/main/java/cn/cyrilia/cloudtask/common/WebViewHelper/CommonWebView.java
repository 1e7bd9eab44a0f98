/*
 * Sets up a WebView and runs app-wide scripts after every page load. The constructor turns on
 * JavaScript and DOM storage and installs a client. The client's onPageFinished passes the script
 * strings held by CloudTaskApp to runJavaScript, and its onReceivedError swaps in the app's 404
 * HTML. DataInteraction also calls into the page through runJavaScript.
 */
package cn.cyrilia.cloudtask.common.WebViewHelper;

import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.cyrilia.cloudtask.CloudTaskApp;

import org.json.JSONObject;

/**
 * WebView with JavaScript on that keeps navigation inside itself. After each page it runs the bridge and
 * ad-remover scripts (and the night style when night mode is on); a failed page shows the 404 page.
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                runJavaScript(CloudTaskApp.mJsInterfaceCode);
                runJavaScript(CloudTaskApp.mAdRemoverJSCode);
                // The preference is read on every page load, so a change of night mode takes
                // effect on the next page without rebuilding the view.
                boolean nightMode = getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE).getBoolean("night_mode", false);
                if (nightMode && CloudTaskApp.mNightModeJsCode != null && CloudTaskApp.mNightModeCssCode != null) {
                    // JSONObject.quote turns the CSS into a quoted JavaScript string literal with
                    // its quotes and line breaks escaped, so the text becomes a single call of the
                    // function with that string.
                    runJavaScript(CloudTaskApp.mNightModeJsCode + "(" + JSONObject.quote(CloudTaskApp.mNightModeCssCode) + ");");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (CloudTaskApp.m404Html != null) {
                    view.loadDataWithBaseURL(null, CloudTaskApp.m404Html, "text/html", "utf-8", null);
                }
            }
        });
    }

    void runJavaScript(String code) {
        // A script string that is still null is skipped, so scripts that have not been loaded have
        // no effect.
        if (code == null) {
            return;
        }
        // evaluateJavascript exists only from KitKat on; older versions run the code as a
        // javascript: URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(code, null);
        } else {
            loadUrl("javascript:" + code);
        }
    }
}
