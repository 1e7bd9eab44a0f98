/*
 * Application subclass that, once per process start, initialises ShareSDK, the image loader and
 * analytics, loads JavaScript and HTML assets into static strings, and starts a cloud pull of
 * action data. It also hands out one lazily created greenDAO DaoMaster and DaoSession over the
 * "cloud_task" SQLite database, kept in static fields and shared by the whole process. The static
 * fields are filled only after onCreate has run, so code that reads them depends on the
 * application having started.
 */
package cn.cyrilia.cloudtask;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sharesdk.framework.ShareSDK;
import cn.cyrilia.cloudtask.common.WebViewHelper.JavaScriptInterface;
import cn.cyrilia.cloudtask.greendao.ActionListDao;
import cn.cyrilia.cloudtask.greendao.DaoMaster;
import cn.cyrilia.cloudtask.greendao.DaoSession;
import cn.cyrilia.cloudtask.greendao.UserInputHistoryDao;
import cn.cyrilia.cloudtask.greendao.WebFlowDao;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.WebFlowSyncActionsJsonData;
import cn.cyrilia.cloudtask.utils.AssetUtil;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

public class CloudTaskApp extends Application {

    public static String mJsInterfaceCode;
    public static String m404Html;
    public static String mAdRemoverJSCode;

    public static String mNightModeJsCode;

    public static String mNightModeCssCode;

    private static CloudTaskApp mApplication;

    private static DaoMaster mDaoMaster;

    private static DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must be assigned before the init steps, because each of them passes mApplication as
        // its context.
        mApplication = this;
        initThirdPart();
        initLoadJs();
        initLoadAction();
    }

    private void initLoadAction() {
        WebFlowSyncActionsJsonData.getInstance(mApplication).pullActionsDataFromCloud();
    }

    private void initThirdPart() {
        ShareSDK.initSDK(mApplication);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MixPanelStatic.initialization();
    }

    private void initLoadJs() {
        // One try covers all three reads, so if an earlier read throws, the fields after it stay
        // unset.
        try {
            mJsInterfaceCode = AssetUtil.readFileFromAssets(CloudTaskApp.mApplication, "JavaScriptInterface.min.js");
            m404Html = AssetUtil.readFileFromAssets(CloudTaskApp.mApplication, "404.html");
            mAdRemoverJSCode = AssetUtil.readFileFromAssets(CloudTaskApp.mApplication.getApplicationContext(), "adremover.android.js");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These two are copied from constants outside the try, so they are set even when reading
        // the assets fails.
        mNightModeJsCode = JavaScriptInterface.JsCodeOfNightMode;
        mNightModeCssCode = JavaScriptInterface.CssCodeOfNightMode;
    }

    public static CloudTaskApp getApplication() {
        return mApplication;
    }

    /**
     * The first call opens a writable database and caches the master. Later calls return that same
     * instance and ignore their context argument.
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (mDaoMaster == null) {
            DaoMaster.OpenHelper helper = new OpenHelper(context, "cloud_task", null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    /**
     * The session is created once from the master, and getDaoMaster is called first if needed, so
     * callers can ask for the session directly.
     */
    public static DaoSession getDaoSession(Context context) {
        if (mDaoSession == null) {
            if (mDaoMaster == null) {
                mDaoMaster = getDaoMaster(context);
            }
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }

    /**
     * Opens the database with the generated schema. It replaces the upgrade step with a
     * per-version table-creation walk.
     */
    private static class OpenHelper extends DaoMaster.DevOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            super.onCreate(db);
        }

        /**
         * super is not called, so the generated helper's own upgrade path is skipped. Step i
         * handles the move from version i to i+1, and only step 1 does work. For example, going
         * from 1 to 3 runs i=1, which creates the three tables, then i=2, which does nothing.
         * Because ifNotExists is false, the create statements carry no IF NOT EXISTS clause.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            boolean ifNotExists = false;
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i) {
                    case 1:
                        ActionListDao.createTable(db, ifNotExists);
                        WebFlowDao.createTable(db, ifNotExists);
                        UserInputHistoryDao.createTable(db, ifNotExists);
                        break;
                }
            }
        }
    }
}
