/*
 * Web request action that holds a context, a post scheme and the system ConnectivityManager, and
 * lets a caller attach a listener for success (response string), failure (error string) or cancel.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.webAction;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.cyrilia.cloudtask.common.scheme.WebPostScheme;
import cn.cyrilia.cloudtask.common.webFlowAction.Action;

import org.json.JSONException;

/**
 * web action wrapper
 */
public class WebAction extends Action{
    private Context mContext;
    private ConnectivityManager manager;
    private WebPostScheme mWebPostScheme;
    private WebActionListener mWebListener;

    public WebAction(Context context,WebPostScheme webPostScheme ){
        super();
        mContext = context;
        mWebPostScheme = webPostScheme;
        manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setWebActionListener(WebActionListener listener){
        mWebListener = listener;
    }

    /**
     * Every callback may throw JSONException, so the code that fires them must catch it.
     */
    public interface WebActionListener{
        public void onSuccess(String response) throws JSONException;
        public void onFailure(String error) throws JSONException;
        public void onCancel() throws JSONException;
    }

}
