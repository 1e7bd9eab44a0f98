/*
 * Builds, edits, runs and shares a web flow, an ordered list of actions, while a bound task
 * manager service carries out the run. onCreate binds the views and the service, reads the task id
 * and status extras to choose edit or finished mode, and sets up the list, widgets and menu after
 * a 400 ms delay. WebFlowPresenterImpl makes the decisions and calls back into the WebFlowView
 * methods here, which swap the name widgets, toggle the FAB between start and stop, and report a
 * run's outcome. The service binder is set only by the connection callbacks and can be null at any
 * use. A first-run guide keeps its progress in the webFlowGuide preferences, and those keys decide
 * which overlay is placed on the root layout.
 */
package cn.cyrilia.cloudtask.module.webFlowStudio.view;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.WebFlowAdapter;
import cn.cyrilia.cloudtask.adapter.WebFlowAdapterListener;
import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;
import cn.cyrilia.cloudtask.common.webFlowHelper.CloudTaskManagerService;
import cn.cyrilia.cloudtask.common.webFlowHelper.WebFlowTaskState;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.view.ActionListActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.presenter.WebFlowPresenter;
import cn.cyrilia.cloudtask.module.webFlowStudio.presenter.WebFlowPresenterImpl;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customDialogs.CustomShareDialog;
import cn.cyrilia.cloudtask.widget.customListView.EditWebFlowListView;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.MaterialFab;
import cn.cyrilia.cloudtask.widget.materialDesignEffect.MaterialFabRotateListener;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * webFlow创作/编辑界面
 */
public class WebFlowActivity extends BaseActivity implements WebFlowView {

    /**
     * Intent extra key for the id of the flow to open; absent or equal to DEFAULT_TASK_ID means a new flow
     * is being created.
     */
    public static final String TASK_ID = "taskId";

    /**
     * intent extra
     */
    public static final String STATUS = "status";

    /**
     * 当前界面的状态
     * 标识当前是创作状态还是编辑状态
     */
    public static final int CURRENT_BUILD_STATUS_EDIT = 0;
    /**
     * Finished shows the flow read-only with the menu reading edit. onCreate picks this mode
     * whenever a task id other than DEFAULT_TASK_ID arrives.
     */
    public static final int CURRENT_BUILD_STATUS_FINISHED = 1;

    /**
     * default task id is -1 (a new task is being created).
     */
    public static final String DEFAULT_TASK_ID = "-1";

    //按钮点击间隔时间戳
    private long mMenuClickTimeStamp;
    /**
     * Kept apart from mMenuClickTimeStamp so a tap on the toolbar menu does not swallow a start tap within
     * the same 500 ms, and the other way round.
     */
    private long mStartClickTimeStamp;

    /**
     * taskId
     */
    private String mTaskId = DEFAULT_TASK_ID;

    /**
     * List position of the item last tapped. onActivityResult hands it to the presenter so the
     * picked action is placed at that position.
     */
    private int mPosition;
    /**
     * Image options that use the placeholder while loading, for an empty URI and on failure, with
     * memory and disk caching and corners rounded by 15 px.
     */
    private DisplayImageOptions mOptions;

    //设置当前创作页状态
    //初始状态为创作状态
    private int mCurrentBuildStatus = CURRENT_BUILD_STATUS_EDIT;

    /**
     * 创建一个或编辑一个flow，进入这个界面的状态必须被指明
     */
    private String mIntentFlowStatus;

    /**
     * ButterKnife.bind in onCreate fills these fields through the generated ViewBinder, which
     * assigns them directly. They therefore cannot be private.
     */
    @Bind(R.id.web_flow_tool_bar)
    Toolbar mToolbar;

    @Bind(R.id.web_flow_tool_bar_menu_rl)
    RelativeLayout mToolbarMenuRl;

    @Bind(R.id.web_flow_tool_bar_menu_tv)
    TextView mToolbarMenuTv;

    @Bind(R.id.web_flow_name_tv)
    TextView mNameTv;

    @Bind(R.id.web_flow_name_et)
    EditText mNameEt;

    @Bind(R.id.web_flow_start_fab)
    MaterialFab mWebFlowStartFab;

    @Bind(R.id.web_flow_lv)
    EditWebFlowListView mWebFlowLv;

    @Bind(R.id.web_flow_root_rl)
    RelativeLayout mRootRl;

    @Bind(R.id.web_flow_back_iv)
    LinearLayout mBackIv;

    /**
     * Stays null until initListView runs, 400 ms after onCreate. The view callbacks that touch the
     * list read it only after that point.
     */
    private WebFlowAdapter mWebFlowAdapter;
    /**
     * Action JSON strings shown in the list. When an existing flow is opened, the presenter's data
     * replaces this list, and it is passed to ActionListActivity as the flow_string_list extra.
     */
    private List<String> mActionListJsonString = new ArrayList<>();

    //引用WebFlowPresenterImpl
    private WebFlowPresenter mWebFlowPresenter;

    //设置（生效）更改动作后结果存储请求码
    private static final int REQUEST_CODE_ACTION_LIST_RESULT_DATA = 0;

    //设置动作状态
    private static final int TASK_RUNNING = 1;
    private static final int TASK_SHUTDOWN = 2;

    //绑定TaskMangerService
    Intent mBindIntent = new Intent();

    /**
     * Written only by the service connection below. It is null until the service connects and
     * again after a disconnect, so each use reads whatever it holds at that moment.
     */
    private CloudTaskManagerService.TaskMangerBinder mTaskMangerBinder;

    /**
     * A new dialog is created for every share, so this field keeps only the most recent one.
     */
    CustomShareDialog mShareDialog;

    /**
     * The editor and mPreferences both point at the webFlowGuide preference file. startGuide, the
     * last step of onCreate, sets them; the guide methods, onActivityResult and onDestroy read
     * them afterwards.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;

    /**
     * Guide overlays. Each add method inflates one and places it over mRootRl, and the matching
     * remove method takes it off again.
     */
    private View mGuideSetNameView;
    private View mGuideAddActionView;
    private View mGuideAddAction2View;
    private View mGuideAddAction3View;
    private View mGuideFinishView;
    private View mGuideStartFlowView;

    /**
     *  serviceConnection for connection TaskMangerService and bind TaskMangerService;
     */
    private ServiceConnection mTaskMangerServiceConn = new ServiceConnection() {
        // when Service destroyed, then onServiceDisconnected be called automatically
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mTaskMangerBinder = null;
        }

        // when success to bind TaskMangerService,onServiceConnected be called automatically
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service to return a TaskMangerBinder; a binder of any other type
            // throws ClassCastException here.
            mTaskMangerBinder = (CloudTaskManagerService.TaskMangerBinder) service;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_flow);
        // Has to follow setContentView, because the bound ids are looked up in the layout just
        // inflated.
        ButterKnife.bind(this);

        // 绑定TaskMangerService，设置 Intent
        mBindIntent.setAction("WebFlow.TaskManger.SERVICE");
        // Setting the package makes this action-based intent explicit to this app, which newer
        // Android releases require for bindService.
        mBindIntent.setPackage(getPackageName());
        // Binding is asynchronous. mTaskMangerBinder stays null until onServiceConnected runs, and
        // that can happen after the delayed initWidget has already read it.
        bindService(mBindIntent, mTaskMangerServiceConn, Service.BIND_AUTO_CREATE);

        // The presenter gets this activity for all three constructor arguments and reports back
        // through the WebFlowView methods below.
        mWebFlowPresenter = new WebFlowPresenterImpl(this, this, this);

        //根据Intent传来的参数，选择不同的状态进行初始化。
        Intent intent = this.getIntent();
        // If the TASK_ID extra is missing, the id falls back to DEFAULT_TASK_ID, which means a new
        // flow.
        mTaskId = intent.getExtras().getString(TASK_ID);
        if (mTaskId == null) {
            mTaskId = DEFAULT_TASK_ID;
        }
        mIntentFlowStatus = intent.getExtras().getString(STATUS);
        if (mIntentFlowStatus == null) {
            // Without a STATUS extra, the status defaults to the finished string resource.
            mIntentFlowStatus = getString(R.string.web_flow_finished);
        }
        //判断是否为以编辑状态进入该界面
        if (!mTaskId.equals(DEFAULT_TASK_ID)) {
            mCurrentBuildStatus = CURRENT_BUILD_STATUS_FINISHED;
        } else {
            mCurrentBuildStatus = CURRENT_BUILD_STATUS_EDIT;
        }

        // initView only schedules the list, widget and menu setup, so startGuide below runs before
        // any of it.
        initView();

        //初始化之后开始进入引导页状态
        startGuide();
    }

    /**
     * 初始化UI
     */
    public void initView() {
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_placeholder)
                .showImageForEmptyUri(R.mipmap.ic_placeholder)
                .showImageOnFail(R.mipmap.ic_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();

        //初始化Listview、widget、menu（右上角文字）
        //delayed so the page shows first and users do not wait for the list
        new Handler().postDelayed(new Runnable() {
            // initListView runs first so that mWebFlowAdapter exists before the widgets and menu
            // are wired up.
            public void run() {
                initListView();
                initWidget();
                initMenuTv();
            }
        }, 400);
    }

    /**
     * Initialize back button and let the presenter set up the remaining widgets
     */
    public void initWidget() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(111);
                finish();
            }
        });
        // Passes the binder as it stands right now, which is null if the service has not connected
        // within the 400 ms delay.
        mWebFlowPresenter.handleInitWidget(mCurrentBuildStatus, mIntentFlowStatus, mTaskMangerBinder);
    }

    /**
     * Initialize Toolbar menu TextView,update text and register click listener
     */
    public void initMenuTv() {
        if (mCurrentBuildStatus == CURRENT_BUILD_STATUS_FINISHED) {
            //编辑
            mToolbarMenuTv.setText(getString(R.string.web_flow_menu_tv_edit));
        } else {
            //完成
            mToolbarMenuTv.setText(getString(R.string.web_flow_menu_tv_finished));
        }

        //注册、捕获点击事件
        // The binder is read at each tap, so the listener works whether or not the service has
        // connected by now; the presenter handles a null binder.
        mToolbarMenuRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //解决按钮多次点击问题
                if (System.currentTimeMillis() - mMenuClickTimeStamp >= 500) {
                    mMenuClickTimeStamp = System.currentTimeMillis();
                    // mCurrentBuildStatus is read when the tap happens, so the presenter sees the
                    // mode set by the latest setWebFlowToEdit or setWebFlowToAccomplish.
                    mWebFlowPresenter.handleInitMenuTv(mCurrentBuildStatus, mTaskMangerBinder);
                }
            }
        });
    }

    /**
     * Initialize actionListView
     */
    public void initListView() {
        //如果是编辑已有flow，则初始化此flow的数据
        if (mCurrentBuildStatus == CURRENT_BUILD_STATUS_FINISHED) {
            try {
                // A JSONException keeps mActionListJsonString as the empty list, so the flow opens
                // with no actions shown.
                mActionListJsonString = mWebFlowPresenter.initWebFlowListData(mTaskId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter gets the action list, the list view and the current mode. Its edit or
        // finished state is switched later through setStatusToEdit and setStatusToFinished.
        mWebFlowAdapter = new WebFlowAdapter(this, mActionListJsonString, mWebFlowLv, mCurrentBuildStatus);

        // handle interface click event.
        mWebFlowAdapter.setWebFlowItemListener(new WebFlowAdapterListener() {

            @Override
            public void ItemDeletePerformClick(int position) {

                mPosition = position;
                mWebFlowAdapter.removeItem(position);
                //删除动作数据
                try {
                    // Integer halving turns the list position into the scheme's action index; for
                    // example, positions 4 and 5 both give index 2.
                    mWebFlowPresenter.removeActionFromScheme(position/2);//from schema
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ItemAddPerformClick(int position) {
                // Saved so that onActivityResult can insert the picked action at this position.
                mPosition = position;
                //跳转至ActionList
                Intent intent = new Intent(WebFlowActivity.this, ActionListActivity.class);
                Bundle bundle = new Bundle();

                if (mActionListJsonString != null) {
                    // The cast needs the list to be an ArrayList, which holds for the initial
                    // value created in this class.
                    bundle.putStringArrayList("flow_string_list", (ArrayList<String>) mActionListJsonString);
                    intent.putExtras(bundle);
                }

                //MixPanel
                MixPanelStatic.Open_Actions_Gallery();

                // The picker's result comes back to onActivityResult under request code 0.
                startActivityForResult(intent, REQUEST_CODE_ACTION_LIST_RESULT_DATA);
            }
        });
    }

    /**
     * set ui to edit status
     */
    @Override
    public void setWebFlowToEdit() {
        mWebFlowAdapter.resetWebFlowState();
        mWebFlowAdapter.setStatusToEdit();
        mCurrentBuildStatus = CURRENT_BUILD_STATUS_EDIT;
        //set 完成 （右上角）
        mToolbarMenuTv.setText(Utils.getStringById(R.string.complete));
        // The current name moves from the read-only TextView into the EditText, so edit mode
        // starts with it filled in. setWebFlowToAccomplish copies it back the other way.
        String name = mNameTv.getText().toString();
        mNameEt.setVisibility(View.VISIBLE);
        Utils.hideSoftInput(this, mNameEt);
        mNameTv.setVisibility(View.GONE);
        mNameEt.setText(name);
    }

    /**
     * change ui status when flow has edit done.
     */
    @Override
    public void setWebFlowToAccomplish() {
        mWebFlowAdapter.setStatusToFinished();
        mCurrentBuildStatus = CURRENT_BUILD_STATUS_FINISHED;
        //set 编辑 文字（右上）
        mToolbarMenuTv.setText(Utils.getStringById(R.string.edit));
        String name = mNameEt.getText().toString();
        Utils.hideSoftInput(this, mNameEt);
        mNameEt.setVisibility(View.GONE);
        mNameTv.setVisibility(View.VISIBLE);
        mNameTv.setText(name);
    }

    /**
     * get EditText「web_flow_name_et」setText return
     *
     * @return name
     */
    @Override
    public String getFlowName() {
        // The default task name resource is used only when getText returns null. An empty field
        // gives an empty name.
        String name = Utils.getStringById(R.string.cloud_task_name);
        if (mNameEt.getText() != null) {
            name = mNameEt.getText().toString();
        }

        return name;
    }

    /**
     *
     *  connect MaterialFab to Clickable and update fabStatus then register onClickListener
     */
    @Override
    public void setStartFab() {
        //修改「WebFlowStartFab」状态「start」，起始状态
        mWebFlowStartFab.setFabStatus(getString(R.string.web_flow_fab_status_start));
        mWebFlowStartFab.setClickable(true);

        mWebFlowStartFab.setContentDescription(getResources().getString(R.string.cloud_box_cloud_task_begin_button));

        // Each call installs a new listener, replacing the stop listener set by setStopFab. This
        // keeps the FAB's tap action in step with its state.
        mWebFlowStartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断间隔时间是否大于500ms
                if (System.currentTimeMillis() - mStartClickTimeStamp >= 500) {
                    mStartClickTimeStamp = System.currentTimeMillis();
                    // The binder passed here can be null if the service is not connected; the
                    // presenter receives it as it is.
                    mWebFlowPresenter.startWebFlow(mCurrentBuildStatus, mTaskMangerBinder);
                }
            }
        });
    }

    /**
     * set fab back to start state, optionally with a rotation animation
     *
     * @param isAnimate is need Animate
     */
    @Override
    public void animateStartFab(boolean isAnimate) {
        mWebFlowStartFab.setRotatingDrawable(getResources().getDrawable(R.mipmap.icon_web_flow_start));
        if (isAnimate) {
            mWebFlowStartFab.showFirstDrawable(255);
            mWebFlowStartFab.setMaterialFirstFabRotateListener(new MaterialFabRotateListener() {
                @Override
                public void onRotateStart() {
                    // Clicks are blocked during the rotation. setStartFab in onRotateEnd makes the
                    // FAB clickable again and restores the start listener.
                    mWebFlowStartFab.setClickable(false);
                }

                @Override
                public void onRotateHalf() {

                }

                @Override
                public void onRotateEnd() {

                    setStartFab();
                }
            });
        } else {
            // Without animation, the start state and its listener are applied at once.
            setStartFab();
        }
    }

    /**
     * 设置mWebFlowStartFab为停止状态
     */
    @Override
    public void setStopFab() {
        mWebFlowStartFab.setFabStatus(getString(R.string.web_flow_fab_status_stop));
        mWebFlowStartFab.setContentDescription(getResources().getString(R.string.cloud_box_cloud_task_end_button));
        mWebFlowStartFab.setClickable(true);

        // Unlike the start listener, this listener has no 500 ms interval check; every tap calls
        // stopWebFlow.
        mWebFlowStartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebFlowPresenter.stopWebFlow();

                //MixPanel
                MixPanelStatic.Run_Webflow("stop", mWebFlowPresenter.getWebFlowDataHandler().getWebFlow());
            }
        });
    }

    /**
     * To perform a stopping animation and, after the animation is complete, modify the button state to setStopFab.
     */
    @Override
    public void animateStopFab() {
        // Works like animateStartFab but uses the second drawable and listener. Clicks stay off
        // during the rotation, and setStopFab turns them back on at its end with the stop
        // listener.
        mWebFlowStartFab.setSecondRotatingDrawable(getResources().getDrawable(R.mipmap.icon_web_flow_pause));
        mWebFlowStartFab.showSecondDrawable(255);
        mWebFlowStartFab.setMaterialSecondFabRotateListener(new MaterialFabRotateListener() {
            @Override
            public void onRotateStart() {
                mWebFlowStartFab.setClickable(false);

            }

            @Override
            public void onRotateHalf() {

            }

            @Override
            public void onRotateEnd() {
                //状态为暂停
                setStopFab();
            }
        });
    }

    /**
     * set mNameEt to gone and mNameTv to visible
     */
    @Override
    public void accomplishName() {
        mNameEt.setVisibility(View.GONE);
        mNameTv.setVisibility(View.VISIBLE);
    }

    /**
     * set mNameEt to visible and mNameTv to gone
     */
    @Override
    public void editName() {
        mNameEt.setVisibility(View.VISIBLE);
        mNameTv.setVisibility(View.GONE);
    }

    /**
     * 显示flow名
     *
     * @param name flow name
     */
    @Override
    public void setFlowName(String name) {
        // Writes to whichever name widget the current mode shows: the TextView when finished, the
        // EditText when editing.
        if (mCurrentBuildStatus == CURRENT_BUILD_STATUS_FINISHED) {
            mNameTv.setText(name);
        } else {
            mNameEt.setText(name);
        }
    }

    /**
     * reset flow list item state
     */
    @Override
    public void resetWebFlowListStateToFinish() {
        mWebFlowAdapter.resetWebFlowState();
    }

    /**
     * return listview adapter
     *
     * @return 对应的 adapter
     */
    @Override
    public BaseAdapter getWebFlowLvAdapter() {

        return mWebFlowAdapter;
    }

    @Override
    public WebFlowPresenter getWebFlowPresenterImpl() {
        return mWebFlowPresenter;
    }

    @Override
    public int getCurrentBuildStatus() {

        return mCurrentBuildStatus;
    }


    /**
     * 获取绑定服务 Binder
     */
    public CloudTaskManagerService.TaskMangerBinder getBinder() {

        // Returns null before the service connects or after it disconnects.
        return mTaskMangerBinder;
    }

    /**
     * set 「toolbarMenuRl」 visibility INVISIBLE
     */
    @Override
    public void setToolbarMenuTvInvisible() {
        // INVISIBLE hides the menu but keeps its space in the toolbar layout.
        mToolbarMenuRl.setVisibility(View.INVISIBLE);
    }

    /**
     * return WebFlowListView
     *
     * @return WebFlowListView「EditWebFlowListView」
     */
    @Override
    public EditWebFlowListView getWebFlowListView() {

        return mWebFlowLv;
    }

    /**
     * set 「toolbarMenuRl」 visibility VISIBLE
     */
    @Override
    public void setToolbarMenuTvVisible() {
        mToolbarMenuRl.setVisibility(View.VISIBLE);
    }

    /**
     * 添加 ListView Item
     *
     * @param position   item in listView in which position will add item
     * @param actionJson addAction
     */
    @Override
    public void addItemInListView(int position, String actionJson) {
        mWebFlowAdapter.addItem(position, actionJson);
    }

    /**
     * 根据索引删除 item
     *
     * @param position item in listView in which position will remove item
     */
    @Override
    public void removeItemInListView(int position) {
        mWebFlowAdapter.removeItem(position);
    }

    /**
     * @param actionStatus 动作状态
     */
    @Override
    public void setItemViewByActionStatus(int actionStatus) {
    }

    /**
     * creat a shot image of webFlow
     */
    public void screenShotFlow() {
        // The file name comes from an MD5 of the flow id, so sharing the same flow again replaces
        // its earlier image.
        String fname = "img_" + Utils.md5(mWebFlowPresenter.getWebFlowDataHandler().getWebFlow().getWebFlowId()) + ".jpg";
        // The image goes under Download/CloudBox on external storage, and the directory is created
        // the first time it is needed.
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Download" +
                File.separator + "CloudBox" + File.separator);
        if (!root.exists()) {
            root.mkdirs();
        }
        File imageFile = new File(root, fname);
        // Any older image with the same name is deleted before the new one is written.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        Bitmap shareBitmap = null;
        try {
            shareBitmap = createFlowSnapshot();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If createFlowSnapshot threw JSONException, the bitmap is null and both the write and the
        // dialog are skipped.
        if (shareBitmap != null) {
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // JPEG at quality 100. If opening or writing the file fails, the exception is
                // printed and no dialog is shown; the stream is closed either way.
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The dialog is given the path of the file just written and the current flow, then
            // shown.
            mShareDialog = new CustomShareDialog(this, R.style.customShareDialog, 1);
            mShareDialog.setFlowShareInfo(imageFile.getPath(),
                    mWebFlowPresenter.getWebFlowDataHandler().getWebFlow());
            mShareDialog.show();
        }
    }

    /**
     * 创建截图
     *
     * @return snapshotflow
     * @throws JSONException
     */
    public Bitmap createFlowSnapshot() throws JSONException {
        WebFlow webFlow = mWebFlowPresenter.getWebFlowDataHandler().getWebFlow();
        WebFlowScheme flowScheme = new WebFlowScheme(webFlow.getJsonString());
        // count is taken from the data handler's action array and used to index the scheme parsed
        // just above for icons and names.
        int count = mWebFlowPresenter.getWebFlowDataHandler().getWebFlowActions().length();

        //dp
        int gapY = Utils.dpToPx(25F, getResources());
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = gapY * 2;

        // Each action box is ten gaps plus 20 dp wide. At density 3, gapY is 75 px, h is 150 px
        // and rectW is 750 + 60 = 810 px.
        int rectW = gapY * 10 + Utils.dpToPx(20F, getResources());

        // The first box starts 3.5 gaps down, which is (int) 262.5 = 262 px at density 3, leaving
        // room for the title.
        int top = (int) (3.5F * gapY);
        int toImgH = Utils.dpToPx(36F, getResources());

        /**
         *   将flow转化为图片
         */
        Bitmap bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(),
                (h + gapY) * count + top + 2 * gapY + 8 * gapY, Bitmap.Config.ARGB_8888);
        // The bitmap is (h + gapY) * count + top + 10 * gapY tall. With three actions at density
        // 3, that is 225 * 3 + 262 + 750 = 1687 px.
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);    //创建画布

        canvas.drawColor(Color.WHITE);
        Paint bgPaint = new Paint();
        bgPaint.setStrokeWidth(Utils.dpToPx(2F, getResources()));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#979797"));

        Rect rect = new Rect();
        Path bgGroup = new Path();


        // Centres the first box horizontally. For w = 1080 and rectW = 810, left is 135 and right
        // is 945; top is 262 and bottom is 412.
        rect.left = w / 2 - rectW / 2;
        rect.top = top;
        rect.bottom = rect.top + h;
        rect.right = rect.left + rectW;

        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(4);

        Paint linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#979797"));
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        Path linePath = new Path();

        /**
         * title
         */
        textPaint.setTextSize(Utils.dpToPx(20F, getResources()));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The title is centred at w / 2 with its baseline 1.8 gaps down, above the first box.
        canvas.drawText("我刚刚一键完成了这些任务", w / 2, (float) (1.8 * gapY), textPaint);

        for (int i = 0; i < count; i++) {
            // Each box is drawn as a rounded rectangle with corner radius 10, stroked with the 2
            // dp grey outline paint.
            Path bg = Utils.RoundedRect(rect.left, rect.top, rect.right, rect.bottom, 10, 10, false);
            canvas.drawPath(bg, bgPaint);

            // Connectors are drawn only between boxes, so count boxes get count - 1 lines, each
            // one gap long. linePath keeps its earlier segments, so each drawPath call redraws
            // them together with the new one.
            if (i < count - 1) {
                linePath.moveTo(w / 2, rect.bottom);
                linePath.lineTo(w / 2, rect.bottom + gapY);
                canvas.drawPath(linePath, linePaint);
            }

            // Icons are loaded synchronously on the calling thread and scaled to a 36 dp square,
            // then inset by (h - toImgH) / 2 on both axes; at density 3 that is (150 - 108) / 2 =
            // 21 px.
            // An icon that cannot be loaded, e.g. offline and not cached, is drawn as the placeholder.
            Bitmap icon = ImageLoader.getInstance().loadImageSync(flowScheme.getIcon(i));
            if (icon == null) {
                icon = Utils.drawableToBitmap(getResources().getDrawable(R.mipmap.ic_placeholder), this);
            }
            icon = Bitmap.createScaledBitmap(icon, toImgH, toImgH, false);
            canvas.drawBitmap(icon, rect.left + (h - toImgH) / 2, rect.top + (h - toImgH) / 2, null);

            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(Utils.dpToPx(14F, getResources()));
            // The name starts at rect.left + h, just right of the icon square. Its baseline is top
            // + h / 2 + textSize / 2 - 3 dp, which roughly centres it vertically in the box.
            canvas.drawText(flowScheme.getActionNameCn(i), rect.left + h, rect.top + h / 2 + textPaint.getTextSize() / 2 - Utils.dpToPx(3F, getResources()), textPaint);
            // Moves rect down by h + gapY for the next action. After the loop, rect sits one step
            // below the last box, and the footer is placed from that position.
            rect.set(rect.left, rect.bottom + gapY, rect.right, rect.bottom + gapY + h);


        }

        /**
         * seek Link：download
         */
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.dpToPx(18F, getResources()));
        // The two footer lines are centred at rect.top + gapY and 20 dp below that.
        canvas.drawText("免费下载「Link」", w / 2, rect.top + gapY, textPaint);
        canvas.drawText("你也可以", w / 2, rect.top + gapY + Utils.dpToPx(20F, getResources()), textPaint);
        Bitmap qrCodeImg = Utils.drawableToBitmap(this.getResources().getDrawable(R.drawable.link), this);
        if (qrCodeImg != null) {
            // The QR image is centred horizontally, 50 dp below the first footer line.
            canvas.drawBitmap(qrCodeImg, w / 2 - qrCodeImg.getWidth() / 2, rect.top + gapY + Utils.dpToPx(50F, getResources()), null);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.dpToPx(16F, getResources()));

        canvas.drawText("长按识别二维码", w / 2, rect.top + gapY + qrCodeImg.getHeight() + Utils.dpToPx(76F, getResources()), textPaint);
        canvas.drawText("或者访问 flowapp.example", w / 2, rect.top + gapY + qrCodeImg.getHeight() + Utils.dpToPx(94F, getResources()), textPaint);
        canvas.save();
        return bitmap;
    }

    /**
     * 更新一条webFlow中某个action的状态
     *
     * @param position
     * @param status
     */
    @Override
    public void updateActionStatus(int position, int status) {
        // Updates the item at this position in the adapter with the given status.
        mWebFlowAdapter.updateActionState(position, status);
    }

    /**
     * update webFlow status
     *
     * @param position
     * @param status
     */
    @Override
    public void updateWebFlowStatus(int position, int status, String flowName) {
        // Compares against the enum's int value. Any status other than STATE_SUCCEED takes the
        // interrupted branch, not only failures.
        if (status == WebFlowTaskState.State.STATE_SUCCEED.getValue()) {
            //the Task execute over normal.

            /**
             * show Snackbar (which has share button).
             * click the share button to share a snapshot of the flow.
             */
            SnackbarManager.show(
                    Snackbar.with(this)
                            .text("「" + flowName + "」" + "完成")
                            .actionColor(Color.parseColor("#2d91e1"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .actionLabel(Utils.getStringById(R.string.share))
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    //screenshot
                                    screenShotFlow();
                                }
                            }), this);

            //MixPanel
            try {
                // Reads the current task from the binder, so the service has to be connected here.
                // A JSONException skips the rest of this block but not the status update that
                // follows.
                MixPanelStatic.Run_Webflow("complete", mWebFlowPresenter.getWebFlowDataHandler().getWebFlow());
                HashMap actionContext = new HashMap<>();
                actionContext.put("actions", mTaskMangerBinder.getCurrentWebFlowTask().getMineFlowScheme().getAllActionId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Tells the service the task finished; the other branch sets TASK_FAILURE instead.
            mTaskMangerBinder.setTaskStatus(CloudTaskManagerService.TASK_FINISHED);


        } else {
            //the Task execute error.

            //MixPanel
            try {
                MixPanelStatic.Run_Webflow("break", mWebFlowPresenter.getWebFlowDataHandler().getWebFlow());
                HashMap actionContext = new HashMap<>();
                actionContext.put("actions", mTaskMangerBinder.getCurrentWebFlowTask().getMineFlowScheme().getAllActionId());
                actionContext.put("failedAt", mTaskMangerBinder.getCurrentWebFlowTask().getMineFlowScheme().getActionId(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The interrupted notice disappears after 1000 ms and, unlike the success notice, has
            // no share action.
            SnackbarManager.show(
                    Snackbar.with(this)
                            .text("「" + flowName + "」" + "中断")
                            .actionColor(Color.parseColor("#2d91e1"))
                            .duration(1000), this);

            mTaskMangerBinder.setTaskStatus(CloudTaskManagerService.TASK_FAILURE);

        }

        // Both outcomes show the toolbar menu again and rotate the FAB back to start, so the flow
        // can be edited or run again.
        setToolbarMenuTvVisible();
        animateStartFab(true);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The guide values are read before the presenter handles the result, so the step chosen
        // below reflects progress before this action was added.
        int addAction = mPreferences.getInt("addAction", 0);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ACTION_LIST_RESULT_DATA:
                // A cancelled pick (null data) or an inactive guide leaves the overlays as they
                // are, but the presenter is still called below.
                if (data == null || (!startGuide)) {
                    //nothing to do.
                } else {
                    // addAction counts the actions added during the guide. At 0 the guide moves to
                    // the second overlay, at 1 to the third, and at 2 to the finish overlay. Each
                    // remove step increments the stored counter first; for example, 1 becomes 2
                    // before addGuideAction3 checks for 2. At 3 or more nothing happens here.
                    switch (addAction) {
                        case 0:
                            removeGuideAction1();
                            addGuideAction2();
                            break;
                        case 1:
                            removeGuideAction2();
                            addGuideAction3();
                            break;

                        case 2:
                            removeGuideAction3();
                            addGuideFinish();
                            break;
                    }
                }
                // Passes mPosition from the last add tap, together with the raw result, for the
                // presenter to insert the picked action.
                mWebFlowPresenter.handleActionGroupResult(mPosition, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onResume() {
        //重新绑定
        Intent bind = new Intent();
        bind.setAction("WebFlow.TaskManger.SERVICE");
        bind.setPackage(getPackageName());
        // Binds again on every resume with the same connection object; onResume also follows
        // onCreate, which has already bound once.
        bindService(bind, mTaskMangerServiceConn, Service.BIND_AUTO_CREATE);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //关闭当前webflow（任务）
        if (mTaskMangerBinder != null) {
            // Stops the running task when the page closes, but only if the service is still
            // connected at that point.
            mTaskMangerBinder.shutDownTask();
        }
        setToolbarMenuTvVisible();
        //取消绑定
        unbindService(mTaskMangerServiceConn);

        /**
         * report guide progress and end the guide
         */
        int addAction = mPreferences.getInt("addAction", 0);
        boolean hasGuide = mPreferences.getBoolean("startGuide", false);
        boolean setName = mPreferences.getBoolean("setName", false);
        if (hasGuide) {
            if (setName) {
                MixPanelStatic.Take_Webflow_Guide("make-name");
            } else {
                MixPanelStatic.Take_Webflow_Guide("into-actions[" + (addAction+1) + "]");
            }
        }
        // startGuide is cleared on every destroy, so an interrupted guide does not resume on the
        // next visit unless the flag is set again.
        mEditor.putBoolean("startGuide", false);
        mEditor.commit();
    }


    public void startGuide() {
        // The editor and the preferences read the same webFlowGuide file, so values committed
        // through mEditor are seen by the reads that follow.
        mEditor = getSharedPreferences("webFlowGuide", MODE_PRIVATE).edit();

        mPreferences = getSharedPreferences("webFlowGuide", MODE_PRIVATE);


        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        // The guide only starts for a new flow; opening an existing flow skips it even when
        // startGuide is set.
        if (startGuide && mCurrentBuildStatus == CURRENT_BUILD_STATUS_EDIT) {
            addGuideSetName();
        }
    }

    @Override
    public boolean setGuideOnMenuTv() {
        // Returns false only when this call completes the naming step, and true otherwise.
        boolean flag = true;
        int addAction = mPreferences.getInt("addAction", 0);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        boolean setName = mPreferences.getBoolean("setName", false);
        if (startGuide) {
            // Naming step: the overlay is removed, the typed name moves into the TextView, and the
            // first add-action overlay is shown.
            if (!setName) {
                removeGuideSetName();
                String name = mNameEt.getText().toString();
                mNameEt.setVisibility(View.GONE);
                mNameTv.setVisibility(View.VISIBLE);
                mNameTv.setText(name);
                addGuideAction1();
                flag = false;
            }
            // addAction was read before this call changed anything. A value of 3 means three guide
            // actions were added, so the finish overlay gives way to the start-flow overlay.
            if (addAction == 3) {
                removeGuideFinish();
                addGuideStartFlow();
            }
        }
        return flag;
    }

    @Override
    public void setGuideOnStart() {
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        boolean finishFlow = mPreferences.getBoolean("finishFlow", false);
        if (startGuide) {
            // The start-flow overlay is removed only once finishFlow has been stored by
            // removeGuideFinish.
            if (finishFlow) {
                removeGuideStartFlow();
            }
        }
    }

    public void addGuideSetName() {
        boolean addFlow = mPreferences.getBoolean("addFlow", false);
        boolean setName = mPreferences.getBoolean("setName", false);
        // The focus and keyboard step runs whenever setName is unset, but the overlay is added
        // only when addFlow is also set.
        if (!setName) {
            if (addFlow) {
                mGuideSetNameView = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_set_name, null);
                View backView = mGuideSetNameView.findViewById(R.id.web_flow_guide_name_back_v);
                LinearLayout imageLl = (LinearLayout) mGuideSetNameView.findViewById(R.id.web_flow_guide_name_iv);
                // Clickable views take the touches themselves, so taps on the overlay do not reach
                // the widgets underneath.
                backView.setClickable(true);
                imageLl.setClickable(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                mGuideSetNameView.setLayoutParams(layoutParams);
                mRootRl.addView(mGuideSetNameView);
            }

            /**
             * 获取焦点，弹出 SoftInput
             */
            new Handler().postDelayed(new Runnable() {
                // The 500 ms delay lets the layout appear before the EditText takes focus and asks
                // for the keyboard.
                @Override
                public void run() {
                    mNameEt.setFocusableInTouchMode(true);
                    mNameEt.requestFocus();
                    mNameEt.setCursorVisible(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mNameEt, InputMethodManager.SHOW_IMPLICIT);
                }
            },500);
        }
    }

    public void removeGuideSetName() {
        mRootRl.removeView(mGuideSetNameView);
        // Marks the name step as done. commit writes synchronously, so later reads of setName see
        // true.
        mEditor.putBoolean("setName",true);
        mEditor.commit();
    }

    public void addGuideAction1() {
        int addAction = mPreferences.getInt("addAction", 0);
        boolean addAction1 = mPreferences.getBoolean("addAction1", false);
        boolean setName = mPreferences.getBoolean("setName", false);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        if (startGuide) {
            // Shown only while the guide runs, the name is set and the counter is not 1.
            if (addAction != 1) {
                if (setName) {
                    mGuideAddActionView = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_add_action_1, null);
                    LinearLayout addActionLl = (LinearLayout) mGuideAddActionView.findViewById(R.id.web_flow_guide_add_action_1_ll);
                    LinearLayout addActionImageLl = (LinearLayout) mGuideAddActionView.findViewById(R.id.web_flow_guide_add_action_1_iv);
                    addActionLl.setClickable(true);
                    addActionImageLl.setClickable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    mGuideAddActionView.setLayoutParams(layoutParams);
                    mRootRl.addView(mGuideAddActionView);
                }
            }
        }

    }

    public void removeGuideAction1() {
        int addAction = mPreferences.getInt("addAction", 0);
        // The increment starts from the stored value, so each call moves the counter forward by
        // one.
        addAction += 1;
        mRootRl.removeView(mGuideAddActionView);
        mEditor.putInt("addAction", addAction);
        mEditor.commit();
    }

    public void addGuideAction2() {
        int addAction = mPreferences.getInt("addAction", 0);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        if (startGuide) {
            if ((addAction != 2)) {
                // Needs the counter to be exactly 1, the value removeGuideAction1 leaves after the
                // first action.
                if (addAction == 1) {
                    mGuideAddAction2View = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_add_action_2, null);
                    LinearLayout addActionLl = (LinearLayout) mGuideAddAction2View.findViewById(R.id.web_flow_guide_add_action_2_ll);
                    LinearLayout addActionImageLl = (LinearLayout) mGuideAddAction2View.findViewById(R.id.web_flow_guide_add_action_2_iv);
                    addActionLl.setClickable(true);
                    addActionImageLl.setClickable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    mGuideAddAction2View.setLayoutParams(layoutParams);
                    mRootRl.addView(mGuideAddAction2View);
                }
            }
        }

    }

    public void removeGuideAction2() {
        int addAction = mPreferences.getInt("addAction", 0);
        addAction += 1;
        mRootRl.removeView(mGuideAddAction2View);
        mEditor.putInt("addAction", addAction);
        mEditor.commit();
    }

    public void addGuideAction3() {
        int addAction = mPreferences.getInt("addAction", 0);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        if (startGuide) {
            if (addAction != 3) {
                // Needs the counter to be exactly 2, the value removeGuideAction2 leaves after the
                // second action.
                if (addAction == 2) {
                    mGuideAddAction3View = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_add_action_3, null);
                    RelativeLayout addActionLl = (RelativeLayout) mGuideAddAction3View.findViewById(R.id.web_flow_guide_add_action_3_ll);
                    LinearLayout addActionImageLl = (LinearLayout) mGuideAddAction3View.findViewById(R.id.web_flow_guide_add_action_3_iv);
                    addActionLl.setClickable(true);
                    addActionImageLl.setClickable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    mGuideAddAction3View.setLayoutParams(layoutParams);
                    mRootRl.addView(mGuideAddAction3View);
                }
            }
        }

    }

    public void removeGuideAction3() {
        int addAction = mPreferences.getInt("addAction", 0);
        addAction += 1;
        mRootRl.removeView(mGuideAddAction3View);
        mEditor.putInt("addAction", addAction);
        mEditor.commit();
    }

    public void addGuideFinish() {
        boolean finishFlow = mPreferences.getBoolean("finishFlow", false);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);
        int addAction = mPreferences.getInt("addAction", 0);
        if (startGuide) {
            if (!finishFlow){
                // A counter of 3 means all three guide actions were added, so the finish overlay
                // is shown.
                if (addAction == 3) {
                    mGuideFinishView = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_finish, null);
                    LinearLayout finishImageLl = (LinearLayout) mGuideFinishView.findViewById(R.id.web_flow_guide_finish_iv);
                    finishImageLl.setClickable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    mGuideFinishView.setLayoutParams(layoutParams);
                    mRootRl.addView(mGuideFinishView);
                }
            }
        }

    }

    public void removeGuideFinish() {
        // finishFlow is stored before the overlay is removed; addGuideStartFlow and
        // setGuideOnStart both depend on it.
        mEditor.putBoolean("finishFlow",true);
        mEditor.commit();
        mRootRl.removeView(mGuideFinishView);
    }

    public  void addGuideStartFlow() {
        boolean startFlow = mPreferences.getBoolean("startFlow", false);
        boolean finishFlow = mPreferences.getBoolean("finishFlow", false);
        boolean startGuide = mPreferences.getBoolean("startGuide", false);

        if (startGuide) {
            if (!startFlow) {
                // Shown only after the finish step and only if startFlow is still unset.
                if (finishFlow) {
                    mGuideStartFlowView = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_start_flow, null);
                    RelativeLayout startFlowImageLl = (RelativeLayout) mGuideStartFlowView.findViewById(R.id.web_flow_guide_start_flow_iv);
                    startFlowImageLl.setClickable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    mGuideStartFlowView.setLayoutParams(layoutParams);
                    mRootRl.addView(mGuideStartFlowView);
                }
            }
        }

    }

    public void removeGuideStartFlow() {
        mRootRl.removeView(mGuideStartFlowView);
        // Ends the guide in a single commit: startGuide and startFlow are cleared and openTime is
        // set to 1.
        mEditor.putBoolean("startGuide",false);
        mEditor.putBoolean("startFlow",false);
        mEditor.putInt("openTime",1);
        mEditor.commit();
    }

}
