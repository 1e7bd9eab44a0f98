/*
 * Activity that shows a page from a JSON intent extra in a main WebView, with a bottom "glue"
 * WebView offering next and cancel controls. initData parses the extra into WebPageScheme, builds
 * the labels and body JSON for WebFlowComponent, and sizes the glue view. initView then loads both
 * views, with the glue view given two JavaScript interfaces. Next, cancel and back each send the
 * same broadcast action, with onSuccess set to "success" or "cancel", and then finish. On next,
 * the values found under the config's dataType key are forwarded as value_list.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.webAction;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.WebViewHelper.CommonWebView;
import cn.cyrilia.cloudtask.common.WebViewHelper.DataInteraction;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowComponent;
import cn.cyrilia.cloudtask.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action wrapped in a web page (webflow glue page)
 */
public class WebFlowWebPageActivity extends BaseActivity {

    private Intent mGetIntent;
    private String mTitle;
    private String mNext;
    private FrameLayout mWebPageComponentLayout;
    private FrameLayout mWebContentLayout;
    private CommonWebView mWebView;
    private CommonWebView mWebPageComponentView;
    private WebFlowComponent mWebFlowComponent;
    private String mWebPageString;
    private String mUrl;
    private WebPageScheme mWebPageScheme;
    private DataInteraction mDataInteraction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_flow_webpage);
        mWebContentLayout = (FrameLayout) findViewById(R.id.activity_web_flow_webpage_content_fl);
        mWebPageComponentLayout = (FrameLayout) findViewById(R.id.activity_web_flow_webpage_glue_fl);
        mWebView = new CommonWebView(WebFlowWebPageActivity.this);
        mWebPageComponentView = new CommonWebView(WebFlowWebPageActivity.this);
        // initData must come first: initView uses mUrl, mWebFlowComponent and mDataInteraction,
        // which are created there.
        initData();
        initView();
    }


    public void initData() {
        mGetIntent = getIntent();
        Bundle bundle = mGetIntent.getExtras();
        mTitle = bundle.getString("current_action");
        mNext = bundle.getString("next_action");
        // A missing or empty next label falls back to the localized "complete" string.
        if (mNext == null || mNext.equals("")) mNext = Utils.getStringById(R.string.complete);
        mWebPageString = bundle.getString("pubnub_string");

        Log.e("cloud task", "title: " + mTitle);
        Log.e("cloud task", "next: " + mNext);
        Log.e("cloud task", "web pages string: " + mWebPageString);

        try {
            // A parse failure is only logged, and mUrl stays null.
            mWebPageScheme = new WebPageScheme(mWebPageString);
            mUrl = mWebPageScheme.getUrl();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebFlowComponent = new WebFlowComponent(mWebPageComponentView, WebFlowWebPageActivity.this);
        mDataInteraction = new DataInteraction(mWebPageComponentView, WebFlowWebPageActivity.this);

        try {

            // Builds {"labels":{"next":…,"cancel":…}} and adds "body" with the config object only
            // when config exists.
            JSONObject glueWrapper = new JSONObject();
            JSONObject labels = new JSONObject();
                labels.put("next", mNext);
                labels.put("cancel",Utils.getStringById(R.string.cancel));
            glueWrapper.put("labels", labels);
            if(mWebPageScheme.getConfigObj() != null) {
                glueWrapper.put("body", mWebPageScheme.getConfigObj());
                // With a config body the glue view is 180dp tall to fit it; without one it is 48dp
                // for the buttons only; both are pinned to the bottom.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(180, this.getResources()));
                params.gravity = Gravity.BOTTOM;
                mWebPageComponentView.setLayoutParams(params);
            }else{
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(48, this.getResources()));
                params.gravity = Gravity.BOTTOM;
                mWebPageComponentView.setLayoutParams(params);
            }
            mWebFlowComponent.setJsonData(glueWrapper.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void initView() {
        initMainWebView();
        initGlueView();
    }


    public void initMainWebView() {
        mWebView.loadUrl(mUrl);
        mWebContentLayout.addView(mWebView);
    }


    public void initGlueView() {
        mWebFlowComponent.setOpenWebPageListener(new OpenWebPageListener() {

            @Override
            public void onNext(String value) {
                Intent intent = new Intent("com.lydiabox.android.webflow.open.webpage");
                Bundle bundle = new Bundle();
                bundle.putString("onSuccess", "success");
                try {
                    bundle.putString("dataType", mWebPageScheme.getConfigDataType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                List<String> value_list = new ArrayList<String>();
                try {
                    // The JSON array under the dataType key becomes a list of strings: with
                    // dataType "URL", {"URL":["a","b"]} gives value_list ["a","b"]; a JSON error
                    // only stops the filling, and the broadcast is still sent.
                    JSONObject jsonObject = new JSONObject(value);
                    if (mWebPageScheme.getConfigDataType() != null) {
                        JSONArray array = jsonObject.getJSONArray(mWebPageScheme.getConfigDataType());
                        for (int i = 0; i < array.length(); i++)
                            value_list.add(array.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putStringArrayList("value_list", (ArrayList<String>) value_list);
                intent.putExtras(bundle);
                sendBroadcast(intent);
                // The result goes out as a broadcast before the page closes, so the receiver gets
                // exactly one outcome per visit.
                finish();

            }

            @Override
            public void onCancel() {
                Intent intent = new Intent("com.lydiabox.android.webflow.open.webpage");
                Bundle bundle = new Bundle();
                bundle.putString("onSuccess", "cancel");
                intent.putExtras(bundle);
                sendBroadcast(intent);
                finish();
            }
        });
        // The glue page's scripts reach the two Java objects by these names; both are added before
        // loadUrl so they are present when the page loads.
        mWebPageComponentView.addJavascriptInterface(mDataInteraction, "_DataInteraction");
        mWebPageComponentView.addJavascriptInterface(mWebFlowComponent,"_webFlowComponent");
        mWebPageComponentView.loadUrl("https://cdn.appvendor.example/assets/WebflowGlue/index.html");

        mWebPageComponentLayout.addView(mWebPageComponentView);
    }

    public interface OpenWebPageListener {
        public void onNext(String value);

        public void onCancel();
    }

    /**
     * Reads the intent's JSON: getUrl and getConfigObj return null when their key is absent, but
     * the config getters use getString or getJSONArray, so a config missing that key throws
     * JSONException.
     */
    public class WebPageScheme {

        JSONObject mJsonObject;
        String mJsonString;

        public WebPageScheme(String jsonString) throws JSONException {
            mJsonString = jsonString;
            mJsonObject = new JSONObject(jsonString);
        }

        public String getUrl() throws JSONException {
            return mJsonObject.has("url") ? mJsonObject.getString("url") : null;
        }

        public JSONObject getConfigObj() throws JSONException {
            return mJsonObject.has("config") ? mJsonObject.getJSONObject("config") : null;
        }

        public String getConfigType() throws JSONException {
            // Each config getter parses config out again instead of caching it.
            return getConfigObj() != null ? getConfigObj().getString("type") : null;
        }

        public String getConfigTitle() throws JSONException {
            return getConfigObj() != null ? getConfigObj().getString("title") : null;
        }

        public String getConfigDescription() throws JSONException {
            return getConfigObj() != null ? getConfigObj().getString("description") : null;
        }

        public String getConfigDataType() throws JSONException {
            return getConfigObj() != null ? getConfigObj().getString("dataType") : null;
        }

        public JSONArray getConfigDataArray() throws JSONException {
            return getConfigObj() != null ? getConfigObj().getJSONArray("data") : null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back sends the same cancel broadcast as the glue cancel button, so the receiver treats
        // leaving by back as a cancel.
        super.onBackPressed();
        Intent intent = new Intent("com.lydiabox.android.webflow.open.webpage");
        Bundle bundle = new Bundle();
        bundle.putString("onSuccess", "cancel");
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
    }
}
