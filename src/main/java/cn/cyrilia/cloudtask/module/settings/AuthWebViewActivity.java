/*
 * Shows a full-screen web view that loads a fixed authentication page and exposes a
 * DataInteraction object to the page's scripts under the name "_DataInteraction". Web contents
 * debugging is turned on only for debuggable builds running KitKat or later.
 */
package cn.cyrilia.cloudtask.module.settings;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.webkit.WebView;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.common.WebViewHelper.CommonWebView;
import cn.cyrilia.cloudtask.common.WebViewHelper.DataInteraction;

public class AuthWebViewActivity extends BaseActivity {

    CommonWebView mWebView;
    DataInteraction mDataInteraction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag test keeps web contents debugging off in release builds, and the API exists
        // only from KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
                ) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView = new CommonWebView(this);
        mWebView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        setContentView(mWebView);

        mDataInteraction = new DataInteraction(mWebView,this);
        // Registered before loadUrl so the bridge is already in place when the page loads.
        mWebView.addJavascriptInterface(mDataInteraction,"_DataInteraction");
        mWebView.loadUrl("https://auth.maker.example/");
    }
}
