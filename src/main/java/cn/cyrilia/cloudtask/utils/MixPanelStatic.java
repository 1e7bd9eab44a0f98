/*
 * Each public method names one event and passes its properties to track as alternating key and
 * value strings. track packs these into a JSONObject. initialization is the only place the client
 * is set, so it must run before any event can be recorded.
 */
package cn.cyrilia.cloudtask.utils;

import cn.cyrilia.cloudtask.CloudTaskApp;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;
import cn.cyrilia.cloudtask.greendao.WebFlow;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics: each call tracks one Mixpanel event with its arguments as properties. Events are dropped while
 * there is no Mixpanel instance.
 */
public class MixPanelStatic {

    public static final String _MIXPANEL_TOKEN = "YOUR_PROJECT_TOKEN";

    private static MixpanelAPI mMixpanel;

    public static void initialization() {
        mMixpanel = MixpanelAPI.getInstance(CloudTaskApp.getApplication(), _MIXPANEL_TOKEN);
    }

    public static void Open_Webflow_Gallery() {
        track("Open Webflow Gallery");
    }

    public static void Open_Actions_Gallery() {
        track("Open Actions Gallery");
    }

    public static void Take_Webflow_Guide(String step) {
        track("Take Webflow Guide", "step", step);
    }

    public static void Add_Webflow(String from, WebFlowScheme webFlowScheme) {
        String name = null;
        try {
            // A null scheme, or one whose name cannot be read, is tracked without a name property.
            name = webFlowScheme == null ? null : webFlowScheme.getName();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        track("Add Webflow", "from", from, "name", name);
    }

    public static void Create_Webflow(String status, WebFlow webFlow) {
        track("Create Webflow", "status", status, "webflow_id", idOf(webFlow));
    }

    public static void Run_Webflow(String status, WebFlow webFlow) {
        track("Run Webflow", "status", status, "webflow_id", idOf(webFlow));
    }

    public static void Share_WebFlow(WebFlow webFlow) {
        track("Share WebFlow", "webflow_id", idOf(webFlow));
    }

    private static String idOf(WebFlow webFlow) {
        // A null flow gives a null id.
        return webFlow == null ? null : webFlow.getWebFlowId();
    }

    // properties are given as key, value, key, value...; null values are left out
    private static void track(String event, String... properties) {
        if (mMixpanel == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < properties.length; i += 2) {
                // put with a null value removes the key rather than storing null, which is why
                // null properties are absent. A trailing key with no value fails the i + 1 <
                // length test; for example, three strings give one pair.
                json.put(properties[i], properties[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even if a put failed, carrying only the pairs added before the
        // failure.
        mMixpanel.track(event, json);
    }
}
