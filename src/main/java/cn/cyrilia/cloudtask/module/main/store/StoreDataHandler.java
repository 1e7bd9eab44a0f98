/*
 * Fetches the store's web flows over HTTP and hands the parsed result to one registered listener.
 * loadAllWebFlows sends a GET to the configured store address through the shared client. The JSON
 * array response becomes a StoreWebFlowsScheme, is converted to a list kept in mWebFlowSchemeList,
 * and is passed to LoadAllWebFlowsListener.onSuccess. Parse errors and HTTP failures both end in
 * onFailure, and library retries are forwarded to onRetry. setLoadWebFlowsListener must have been
 * called before any callback runs, since each callback calls the listener directly.
 */
package cn.cyrilia.cloudtask.module.main.store;

import android.content.Context;
import android.util.Log;

import cn.cyrilia.cloudtask.common.constant.Constant;
import cn.cyrilia.cloudtask.common.constant.VersionConfiguration;
import cn.cyrilia.cloudtask.common.scheme.StoreWebFlowsScheme;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDataHandler {

    public Context mContext;
    public StoreWebFlowsScheme mStoreWebFlowsScheme;
    /**
     * Starts empty and is replaced only when a response parses, so getWebFlowSchemeList returns an
     * empty list until then.
     */
    public List<WebFlowScheme> mWebFlowSchemeList = new ArrayList<>();
    LoadAllWebFlowsListener mLoadAllWebFlowsListener;

    public StoreDataHandler(Context context) {
        mContext = context;
    }

    public List<WebFlowScheme> getWebFlowSchemeList() {
        return mWebFlowSchemeList;
    }

    public void loadAllWebFlows(){
        Log.e("dove", "load web flows");
        // Each callback reads mLoadAllWebFlowsListener when it fires, not when the request starts.
        // The listener may therefore be set after this call, as long as it is in place before the
        // response is delivered.
        Constant.getClient().get(VersionConfiguration.mStoreData, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                mStoreWebFlowsScheme = new StoreWebFlowsScheme(response.toString());
                // The catch covers both parsing and the listener's own onSuccess, which is
                // declared to throw JSONException. A listener whose onSuccess throws therefore
                // also receives onFailure.
                try {
                    mWebFlowSchemeList =  mStoreWebFlowsScheme.toWebFlowSchemeList();
                    mLoadAllWebFlowsListener.onSuccess(mWebFlowSchemeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadAllWebFlowsListener.onFailure(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mLoadAllWebFlowsListener.onFailure(throwable);
            }

            /**
             * A failure with no body, such as a refused connection, or with a body that does not
             * parse, arrives here.
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mLoadAllWebFlowsListener.onFailure(throwable);
            }

            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
                mLoadAllWebFlowsListener.onRetry();
            }
        });
    }

    public void setLoadWebFlowsListener(LoadAllWebFlowsListener loadWebFlowsListener){
        mLoadAllWebFlowsListener = loadWebFlowsListener;
    }

    public interface LoadAllWebFlowsListener {
        void onSuccess(List<WebFlowScheme> webFlowSchemeList) throws JSONException;

        void onFailure(Throwable throwable);

        void onRetry();
    }
    public interface LoadTopicWebFlowsListener{
        void onSuccess(List<WebFlowScheme> webFlowSchemeList) throws JSONException;

        void onFailure(Throwable throwable);

        void onRetry();
    }
}
