/*
 * Wraps one process-wide socket.io client that connects to the address in VersionConfiguration and
 * carries push events for web actions. getInstance builds the socket in the private constructor;
 * connect adds logging listeners and opens the connection; subscribe sends the channel, app id and
 * app key and registers handlers for the server's reply events. Publish and error events are
 * forwarded as strings to the static WebActionListener. The socket and the listener are static, so
 * every caller shares them.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cyrilia.cloudtask.common.constant.VersionConfiguration;
import cn.cyrilia.cloudtask.common.webFlowAction.webAction.WebAction;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Whistle {


    //socket连接
    public static Socket mSocket;
    /**
     * mWhistle and mContext are static; the first application context passed to getInstance is the
     * one kept.
     */
    private static Whistle mWhistle;
    private static Context mContext;
    public static final String _EVENT_WHISTLE_ERROR = "_whistle_error";
    public static final String _EVENT_PUBLISH = "publish";
    public static final String _EVENT_WHISTLE_SUBSCRIBE = "_whistle_subscribe";
    public static final String _EVENT_WHISTLE_SUCCESS = "_whistle_success";
    public static final String _CHANNEL = "channel";
    /**
     * One listener for the whole process; the last one set through setWebActionListener receives
     * every publish and error event.
     */
    public static WebAction.WebActionListener mWebActionListener;
    public static final String _DEFAULT_APP_ID = "appId";
    public static final String _DEFAULT_APP_ID_VALUE = "YOUR_APP_ID";
    public static final String _DEFAULT_APP_KEY = "appKey";
    public static final String _DEFAULT_APP_KEY_VALUE = "YOUR_APP_KEY";
    private Activity mActivity;

    public static Whistle getInstance(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        if (mWhistle == null) {
            mWhistle = new Whistle();
        }
        return mWhistle;
    }

    private Whistle() {
        initWhistle();
    }

    private void initWhistle() {
        try {
            // On a URISyntaxException mSocket stays null and connect tries to build it again.
            mSocket = IO.socket(VersionConfiguration.mWhistlePost);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void connect() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(VersionConfiguration.mWhistlePost);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }
        }
        // Listeners are added without removing earlier ones, so each connect call adds another
        // logging listener for every event.
        onListenBaseCallBack();
        mSocket.connect();
    }

    /**
     * Needs mSocket to be built, which the constructor or connect does before this is called.
     */
    public void subscribe(String channelId) {
        Log.e("socket io", "subscribe");
        onListenWhistleCallBack();
        JSONObject object = new JSONObject();
        try {
            // The payload is {"channel": channelId, "appId": ..., "appKey": ...} with the values
            // from the constants above.
            object.put(_CHANNEL, channelId);
            object.put(_DEFAULT_APP_ID, _DEFAULT_APP_ID_VALUE);
            object.put(_DEFAULT_APP_KEY, _DEFAULT_APP_KEY_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit(_EVENT_WHISTLE_SUBSCRIBE, object);
    }

    public void onListenBaseCallBack() {

        mSocket.on("connect", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.e("socket io", "connect");
            }

        }).on("connect_error", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.e("socket io", "connect error");
                // The first argument carries the error the client library passes with the event.
                Log.e("socket io", "args 0:" + args[0].toString());
            }

        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("socket io", "error");
                Log.e("socket io", "args 0:" + args[0].toString());
            }
        }).on("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("socket io", "reconnect");
                Log.e("socket io", "args 0:" + args[0].toString());
            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("socket io", "disconnect");
                Log.e("socket io", "args 0:" + args[0].toString());
            }
        });
    }

    public void onListenWhistleCallBack() {

        // a repeated subscribe replaces the listeners of the one before
        mSocket.off(_EVENT_WHISTLE_SUCCESS).off(_EVENT_WHISTLE_ERROR).off(_EVENT_PUBLISH);
        // The subscribe confirmation is only logged; no listener is told.
        mSocket.on(_EVENT_WHISTLE_SUCCESS, new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Log.e("socket io", "event success");
                Log.e("socket io", "args 0: " + args[0].toString());
            }

        }).on(_EVENT_WHISTLE_ERROR, new Emitter.Listener() {

            @Override
            public void call(final Object... args) {
                Log.e("socket io", "event error");
                Log.e("socket io", "args: " + args[0].toString());
                try {
                    if (mWebActionListener != null) {
                        mWebActionListener.onFailure(args[0].toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }).on(_EVENT_PUBLISH, new Emitter.Listener() {

            @Override
            public void call(final Object... args) {
                Log.e("socket io", "event publish");
                Log.e("socket io", "args: " + args[0].toString());
                try {
                    if (mWebActionListener != null) {
                        mWebActionListener.onSuccess(args[0].toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * When disconnected it starts a connection and then blocks the calling thread for 200 ms; the
     * socket need not be connected when it returns.
     */
    public void checkWhistle() {
        if (mSocket.connected()) {

        } else {
            mSocket.connect();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Sets the static field, so setting it through any instance changes it for all.
     */
    public void setWebActionListener(WebAction.WebActionListener listener) {
        mWebActionListener = listener;
    }
}
