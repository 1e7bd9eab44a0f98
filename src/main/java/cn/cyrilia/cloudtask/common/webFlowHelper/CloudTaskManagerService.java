/*
 * Runs as a bound Android service that starts and stops one web-flow task at a time for its
 * clients. onCreate opens the Whistle socket connection and subscribes it under the user's id.
 * Clients call the binder's startTask, which loads the WebFlow from the database, builds a
 * WebFlowTask, and starts it once a network and the socket are available. The binder keeps the
 * current task's status code, and the service fields set in startTask are shared by the later
 * binder calls.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowView;
import cn.cyrilia.cloudtask.utils.Utils;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.json.JSONException;

/**
 * <p>
 * 云助手任务管理类 <br/>
 */
public class CloudTaskManagerService extends Service {
    /**
     * These codes are only kept in the binder's mCurrentTaskStatus; they are separate from the
     * WebFlowTaskState values sent to the view.
     */
    public static final int TASK_WAIT = 0; //云助手等待中
    public static final int TASK_RUNNING = 1; //云助手正在执行
    public static final int TASK_SHUTDOWN = 2; //云助手任务被终止
    public static final int TASK_FINISHED = 3; //云助手已执行完毕
    public static final int TASK_FAILURE = 4; //云助手任务失败

    private TaskMangerBinder mBinder = new TaskMangerBinder();
    private WebFlowTask mWebFlowTask;
    /**
     * After startTask this is the same object as mWebFlowTask; it is what getCurrentWebFlowTask
     * hands out.
     */
    private WebFlowTask mCurrentWebFlowTask;
    private WebFlow mWebFlow;
    private Activity mActivity;
    private Context mActivityContext;
    private DBService mDBService;
    private Context mContext;
    private ConnectivityManager mConnectivityManager; //网络连接管理
    private WebFlowView mWebFlowView;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPreferences;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder, so all of them see and change one shared task and
        // status.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The socket is connected before subscribe emits on it, so the channel is joined as soon
        // as the service starts.
        Whistle.getInstance(mContext).connect();
        String userId = Utils.getOrInitUserId(mContext);
        Whistle.getInstance(mContext).subscribe(userId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class TaskMangerBinder extends Binder {
        /**
         * Starts at TASK_WAIT and is changed only by startTask, shutDownTask and setTaskStatus.
         */
        private int mCurrentTaskStatus = TASK_WAIT;

        /**
         * Needs onCreate to have run, since it reads mContext for the database and network checks;
         * each call replaces the previous task fields.
         */
        public void startTask(String webFlowId, final Activity activity, WebFlowView webFlowView) {
            mActivity = activity;
            mActivityContext = activity;
            mWebFlowView = webFlowView;
            mDBService = DBService.getInstance(mContext);
            mWebFlow = new WebFlow();
            mWebFlow = mDBService.getWebFlowById(webFlowId);
            mWebFlowTask = new WebFlowTask(mWebFlow, mActivityContext, mActivity, CloudTaskManagerService.this, mWebFlowView);
            mCurrentWebFlowTask = mWebFlowTask;
            if (hasNetWork()) {
                // Whistle.mSocket is the static socket created when onCreate first built the
                // Whistle instance.
                if (Whistle.mSocket.connected()) {
                    Log.e("cloud task", "whistle connected");
                    mWebFlowTask.startWebFlow();
                    mCurrentTaskStatus = TASK_RUNNING;
                } else {
                    Log.e("cloud task", "whistle connected failed");
                    // Reconnects and resubscribes, then starts the task after a 200 ms delay
                    // whether or not the connection came up in that time.
                    Whistle.mSocket.connect();
                    Whistle.getInstance(mContext).subscribe(Utils.getOrInitUserId(mContext));
                    // new Handler() binds to the calling thread's Looper, so startTask must be
                    // called from a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            mWebFlowTask.startWebFlow();
                            // Until the delayed start runs, getTaskStatus still returns the
                            // previous status.
                            mCurrentTaskStatus = TASK_RUNNING;
                        }
                    };
                    handler.postDelayed(runnable, 200);
                }
            } else {
                Snackbar snackbar = Snackbar.with(mContext)
                        .text("网络连接失败")
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT);
                SnackbarManager.show(snackbar);
                try {
                    // Reports failure to the view for index 0;
                    // WebFlowTaskState.State.STATE_FAILURE.getValue() gives 7, while
                    // mCurrentTaskStatus is left unchanged.
                    mWebFlowView.updateWebFlowStatus(0, WebFlowTaskState.State.STATE_FAILURE.getValue(),
                            mCurrentWebFlowTask.getWebFlowTaskName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public void shutDownTask() {
            // Before any startTask there is no task, so the call does nothing and the status stays
            // as it was.
            if (mWebFlowTask != null) {
                mWebFlowTask.shutDownWebFlow();
                mCurrentTaskStatus = TASK_SHUTDOWN;
            }
        }

        public WebFlowTask getCurrentWebFlowTask() {
            return mCurrentWebFlowTask;
        }

        public int getTaskStatus() {
            return mCurrentTaskStatus;
        }

        /**
         * Lets other code record states such as TASK_FINISHED or TASK_FAILURE, which this class
         * never sets itself.
         */
        public void setTaskStatus(int status) {
            mCurrentTaskStatus = status;
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the connectivity
     * service is missing or no network is connected.
     */
    public boolean hasNetWork() {
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
        boolean hasNetwork = false;
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo[] net = mConnectivityManager.getAllNetworkInfo();
        if (net != null) {
            for (int i = 0; i < net.length; i++) {
                if (net[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return hasNetwork;
    }


}
