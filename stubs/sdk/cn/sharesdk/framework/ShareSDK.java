// Stand-in for ShareSDK (social sharing service): only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Nothing to set up: there is no sharing service behind this stand-in.
     */
    public static void initSDK(Context context) {
    }

    /**
     * A new platform each call; the name is not looked at.
     */
    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
