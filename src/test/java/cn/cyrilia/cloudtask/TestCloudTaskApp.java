package cn.cyrilia.cloudtask;

import android.content.pm.ApplicationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowErrorHandler;
import cn.cyrilia.cloudtask.common.webFlowHelper.Whistle;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.WebFlowSyncActionsJsonData;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.widget.hammerWebFlowEffect.CloudTaskGridView;

/**
 * The application the tests run (robolectric.properties): CloudTaskApp itself, started as in a new process.
 * Robolectric keeps static fields from one test to the next, so the singletons an earlier test's app left are
 * cleared first, and the stubs/ backend is started. Mixpanel's start clears ApplicationInfo.flags, which only
 * Robolectric's package manager reads ("package not installed"), so FLAG_INSTALLED is set back after it.
 */
public class TestCloudTaskApp extends CloudTaskApp {

    @Override
    public void onCreate() {
        try {
            AppHarness.startBackend();
            if (Whistle.mSocket != null) {
                Whistle.mSocket.off();
                Whistle.mSocket.close();
            }
            clear(CloudTaskApp.class, "mDaoMaster", "mDaoSession");
            clear(DBService.class, "instance", "mContext");
            clear(WebFlowSyncActionsJsonData.class, "instance", "mContext");
            clear(WebFlowErrorHandler.class, "mInstance", "mContext");
            clear(Whistle.class, "mSocket", "mWhistle", "mContext", "mWebActionListener");
            clear(MixPanelStatic.class, "mMixpanel");
            CloudTaskGridView.isInEditMode = false;
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
        getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED;
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
