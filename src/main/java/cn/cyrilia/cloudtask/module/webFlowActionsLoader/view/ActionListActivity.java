/*
 * Shows the stored catalogue of actions in groups and hands the one the user picks back to the
 * caller as the activity result. onCreate binds the views, sets up the toolbar, builds the
 * presenter and fills the list from the database. If nothing is stored yet, the presenter requests
 * a cloud pull and the list stays empty until a sync broadcast calls updateListView, which builds
 * it once. Search turns the same stored JSON into a smaller group array that replaces the
 * adapter's content, and losing search focus restores the full list. When the guide preference is
 * on, the list is pre-filtered by a keyword picked from a stored counter, an overlay is added, and
 * onDestroy passes the first unfinished guide step to MixPanelStatic.
 */
package cn.cyrilia.cloudtask.module.webFlowActionsLoader.view;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.ActionLoaderAdapter;
import cn.cyrilia.cloudtask.adapter.ActionLoaderAdapterListener;
import cn.cyrilia.cloudtask.greendao.ActionList;
import cn.cyrilia.cloudtask.greendao.DBService;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler.ParseActionListJsonArray;
import cn.cyrilia.cloudtask.module.webFlowActionsLoader.presenter.ActionListPresenter;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.utils.Utils;
import cn.cyrilia.cloudtask.widget.customSearchView.CustomSearchView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity displays the actions in groups to the user.
 *
 */
public class ActionListActivity extends BaseActivity implements ActionListView {

    /**
     * Views
     */
    @Bind(R.id.web_flow_get_all_actions_lv)
    ListView mActionLv;
    @Bind(R.id.web_flow_get_all_actions_root_view)
    RelativeLayout mRootRl;
    @Bind(R.id.activity_web_flow_get_all_actions_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.activity_web_flow_get_all_actions_back_btn)
    RelativeLayout mBackBtn;
    @Bind(R.id.activity_web_flow_get_all_actions_title)
    TextView mTitle;
    @Bind(R.id.web_flow_get_all_actions_toolbar_rl)
    RelativeLayout mToolbarRl;
    @Bind(R.id.activity_web_flow_get_all_actions_ll)
    LinearLayout mToolbarLl;
    @Bind(R.id.web_flow_get_all_actions_search_iv_ll)
    LinearLayout mSearchViewLl;
    @Bind(R.id.web_flow_get_all_actions_search_iv)
    ImageView mSearchIv;
    /**
     * These three come from CustomSearchView and are set only in initSearchView, so they stay null
     * until the search area has been tapped.
     */
    private LinearLayout mSearchViewCancel;
    private SearchView mSearchView;
    private View mGuideChooseAction;

    /**
     * values
     */
    private List<String> mActionListJsonString = new ArrayList<>();

    /**
     * One bundle is reused for every choice: chooseAction writes groupPosition, positionInGroup
     * and jsonString into it and returns it as the result extras.
     */
    public Bundle mSendBundle = new Bundle();

    /**
     * mJsonString, mDBService, mActionList and mParseJson are refilled on every searchString call.
     * The preference fields are reassigned in initListView and onDestroy before each use, so none
     * of these carry state between calls.
     */
    private String mJsonString;

    private DBService mDBService;
    private SharedPreferences mPreference;
    private SharedPreferences.Editor mEditor;

    private ActionList mActionList;
    private ParseActionListJsonArray mParseJson;

    /**
     * adapters
     */
    private ActionLoaderAdapter mActionListAdapter;
    /**
     * Holds the search widget; it is added to mRootRl when search opens and removed again when the
     * query field loses focus.
     */
    private View mSearchViewLayout;

    private ActionListPresenter mPresenter;

    /**
     * broadCastReceiver
     */
    private AsyncActionListBroadCastReceiver mAsyncActionListBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_flow_get_all_actions);
        // Must follow setContentView, because the generated binder looks the views up in the
        // inflated layout and throws if one is missing.
        ButterKnife.bind(this);
        /**
         * Set the toolbar and place the views in it
         */
        initToolbar();

        /**
         * init the ImageLoader
         * */
        ImageLoaderConfiguration configs = new ImageLoaderConfiguration.Builder(this).build();
        // The default configuration is set on the ImageLoader singleton before initListView
        // creates the adapter.
        ImageLoader.getInstance().init(configs);


        /**
         * Init Presenter which will manipulate the data
         */
        mPresenter = new ActionListPresenter(this, this);

        /**
         * set the string which will be displayed on listView
         */
        initListView();

        /**
         * register the broadCastReceiver for sync broadCast, which will happen after synchronization is done.
         */
        IntentFilter intentFilter = new IntentFilter("com.lydiabox.android.update.sync.webflow.actionlist");
        // The receiver is registered after the first load, so a sync that finishes later still
        // reaches updateListView. onDestroy unregisters this same instance.
        mAsyncActionListBroadCastReceiver = new AsyncActionListBroadCastReceiver();
        registerReceiver(mAsyncActionListBroadCastReceiver, intentFilter);
    }

    /**
     * Runs on each tap of the search area. Every call builds a new CustomSearchView and adds its
     * layout to the root, and the focus listener below removes that layout again.
     */
    public void initSearchView() {
        CustomSearchView customSearchView = new CustomSearchView(this, this);
        customSearchView.setDefaultSettings();
        mSearchViewLayout = customSearchView.getCustomSearchViewLayout();
        mSearchView = customSearchView.getSearchView();
        mSearchViewCancel = customSearchView.getSearchViewCancel();
        customSearchView.getSearchEditText().setHint(Utils.getStringById(R.string.search_cloud_tasks));
        mRootRl.addView(mSearchViewLayout);
        customSearchView.animateSearchView();

        mSearchViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires the focus listener below with hasFocus false, which removes
                // the search layout and restores the full list.
                mSearchView.clearFocus();
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties the search view to this activity's searchable configuration, looked up through the
        // system search service.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // Only submitting a query filters the list. onQueryTextChange just consumes
                    // each keystroke without changing the list. Before any list is stored there is
                    // no adapter and nothing to search.
                    if (mActionListAdapter != null)
                        mActionListAdapter.updateView(searchString(query));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving search shows the toolbar items again and reloads the full, unfiltered
                // list.
                if (!hasFocus) {
                    mRootRl.removeView(mSearchViewLayout);
                    mTitle.setVisibility(View.VISIBLE);
                    mBackBtn.setVisibility(View.VISIBLE);
                    mSearchIv.setVisibility(View.VISIBLE);
                    try {
                        // getActionListData reads the database again and requests a cloud pull
                        // when it finds nothing.
                        ActionList actionList = mPresenter.getActionListData();
                        if (mActionListAdapter != null)
                            mActionListAdapter.updateView(actionList.getJsonString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clears the old query text without submitting it, so the next search starts
                    // empty.
                    mSearchView.setQuery("", false);
                } else {
                    // Gaining focus hides the title but keeps its space, and removes the back
                    // button and search icon from the layout.
                    mTitle.setVisibility(View.INVISIBLE);
                    mBackBtn.setVisibility(View.GONE);
                    mSearchIv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Makes the bound toolbar the action bar. The back button finishes the activity, and the
     * search area opens the search view.
     */
    public void initToolbar() {
        setSupportActionBar(mToolbar);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the caller gets the default canceled result.
                finish();
            }
        });
        mSearchViewLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchView();
                mBackBtn.setVisibility(View.GONE);
                mSearchIv.setVisibility(View.GONE);
                mTitle.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reports only when startGuide is true, naming the first add-action step whose flag is still
     * false. For example, addAction1 true and addAction2 false sends add-action[2]; with all three
     * flags true nothing is sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreference = getSharedPreferences("webFlowGuide", MODE_PRIVATE);
        mEditor = getSharedPreferences("webFlowGuide", MODE_PRIVATE).edit();
        boolean addAction1 = mPreference.getBoolean("addAction1", false);
        boolean addAction2 = mPreference.getBoolean("addAction2", false);
        boolean addAction3 = mPreference.getBoolean("addAction3", false);
        boolean startGuide = mPreference.getBoolean("startGuide", false);
        if (startGuide == true) {
            if (addAction1 == true) {
                if (addAction2 == true) {
                  if (addAction3 == false) {
                      MixPanelStatic.Take_Webflow_Guide("add-action[3]");
                  }
                } else {
                    MixPanelStatic.Take_Webflow_Guide("add-action[2]");
                }
            } else {
                MixPanelStatic.Take_Webflow_Guide("add-action[1]");
            }
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mAsyncActionListBroadCastReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the options menu shown; no items are changed here.
        return true;
    }


    /**
     * Builds the result from the action list stored under id action in the database, not from what
     * the adapter currently shows. A group whose name JSON contains the query is copied whole.
     * Otherwise only the actions whose name JSON contains the query, or whose id as text equals it
     * exactly, are kept, in a new object that repeats the group's connectId, name and auth.
     * Matching is a case-sensitive substring test on JSON text, so key names are searched too.
     */
    public String searchString(String string) throws JSONException {

        mDBService = DBService.getInstance(ActionListActivity.this);
        mActionList = mDBService.getActionById("action");
        mJsonString = mActionList.getJsonString();
        mParseJson = new ParseActionListJsonArray(mJsonString);

        //it contains the final result what we want
        JSONArray tempJsonArray = new JSONArray();
        /**
         * two loops, one is for group, another is for children in a group.
         * if name of group include the string,then add it in result.
         * otherwise , find children of the group which include the string, and add them to an action array and add the array to a group object and add to result.
         */
        for (int i = 0; i < mParseJson.getGroupCount(); i++) {

            JSONObject groupObj = new JSONObject();
            JSONObject groupName = mParseJson.getGroupNameByPosition(i);

            if (groupName.toString().contains(string)) {
                groupObj = mParseJson.getGroupJsonObject(i);
            } else {
                JSONArray actionArray = new JSONArray();
                for (int j = 0; j < mParseJson.getActionCountInGroup(i); j++) {
                    JSONObject actionName = mParseJson.getActionNameByPosition(i, j);
                    int actionId = mParseJson.getActionId(i, j);
                    // For the query 13, an action with id 13 matches by id. An action with id 1013
                    // matches only if 13 appears in its name JSON, because ids are compared as
                    // whole strings and not as substrings.
                    if (actionName.toString().contains(string) || ("" + actionId).equals(string)) {
                        actionArray.put(mParseJson.getActionByPosition(i, j));
                    }
                }
                // When no action matched, groupObj keeps no keys, so the length check below drops
                // the group.
                if (actionArray.length() > 0) {
                    groupObj.put("connectId", mParseJson.getConnectIdByPosition(i));
                    groupObj.put("name", mParseJson.getGroupNameByPosition(i));
                    groupObj.put("auth", mParseJson.getAuthByPosition(i));
                    groupObj.put("actions", actionArray);
                }
            }
            if (groupObj.length() > 0) {
                tempJsonArray.put(groupObj);
            }
        }
        // The result is a JSON array string, passed to updateView the same way the full stored
        // JSON string is.
        return tempJsonArray.toString();
    } // used to search actions, and return the result as a json string

    /**
     * get the flow's action strings from the intent and pass them to the adapter.
     * get data from dataHandler.
     * initialize the adapter.
     */
    public void initListView() {
        // flow_string_list goes to the adapter. Without extras the field keeps its empty list; if
        // extras exist but lack the key, getStringArrayList returns null and that null is stored.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mActionListJsonString = bundle.getStringArrayList("flow_string_list");
        } else {
            Log.e("loader", "bundle : null");
        }


        // When nothing is stored, no adapter, item listener or guide is set up; updateListView
        // calls this method again after the sync broadcast.
        ActionList actionList = mPresenter.getActionListData();
        if (actionList != null) {
            mActionListAdapter = new ActionLoaderAdapter(this, actionList.getJsonString(), mActionLv);
            mActionListAdapter.setActionListJsonString(mActionListJsonString);
            mActionLv.setAdapter(mActionListAdapter);
            mPreference = getSharedPreferences("webFlowGuide", MODE_PRIVATE);
            mEditor = getSharedPreferences("webFlowGuide", MODE_PRIVATE).edit();
            int addActionCount = mPreference.getInt("addAction", 0);
            boolean setName = mPreference.getBoolean("setName", false);
            boolean startGuide = mPreference.getBoolean("startGuide", false);
            // In guide mode the stored addAction counter picks the search keyword: 0 gives 13, 1
            // gives 1013 and 2 gives 1012. searchString then narrows the list to actions with that
            // id or with the keyword in their name.
            if (startGuide == true) {
                String keyWord = "";
                switch (addActionCount){
                    case 0:
                        keyWord = "13";
                        break;
                    case 1:
                        keyWord = "1013";
                        break;
                    case 2:
                        keyWord = "1012";
                        break;
                }
                addGuideChooseAction();
                try {
                    mActionListAdapter.updateView(searchString(keyWord));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The listener is attached only here, so it exists only when a stored list was found
            // and the adapter was built.
            mActionListAdapter.setActionListItemClickListener(new ActionLoaderAdapterListener() {
                @Override
                public void showInputOutput(boolean isShow, int position, ActionLoaderAdapter.ViewHolder holder, int height) {
                    // isShow reports the current state, so the call does the opposite: an open
                    // panel is hidden and a closed one is shown.
                    if (isShow) {
                        mActionListAdapter.hideInputOutput(position, holder, height);
                    } else {
                        mActionListAdapter.showInputOutput(position, holder, height);
                    }
                }

                @Override
                /**
                 * send the information of action(with josn, group position, position in group) to the WebFLowActivity,
                 * and then finish this Activity
                 */
                public void chooseAction(int groupPosition, int positionInGroup, ParseActionListJsonArray parseJsonArray) {
                    // If the action cannot be read, jsonString is sent as null while both
                    // positions are still sent.
                    JSONObject tempAction = null;
                    String tempActionStr = null;
                    try {
                        tempAction = parseJsonArray.getActionByPosition(groupPosition, positionInGroup);
                        tempActionStr = tempAction.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mSendBundle.putInt("groupPosition", groupPosition);
                    mSendBundle.putInt("positionInGroup", positionInGroup);
                    mSendBundle.putString("jsonString", tempActionStr);
                    Intent intent = new Intent(ActionListActivity.this, WebFlowActivity.class);
                    intent.putExtras(mSendBundle);
                    // RESULT_OK together with the filled bundle is what the calling activity
                    // receives once this activity finishes.
                    ActionListActivity.this.setResult(Activity.RESULT_OK, intent);
                    ActionListActivity.this.finish();
                }
            });
        }
    }

    /**
     * public getter listView of actions
     *
     * @return return the listView
     */
    public ListView getActionLv() {
        return mActionLv;
    }

    /**
     * public getter action adapter
     *
     * @return the adapter
     */
    public ActionLoaderAdapter getActionListAdapter() {
        return mActionListAdapter;
    }

    /**
     * Exposes the same bundle that chooseAction fills and returns as the result.
     */
    public Bundle getSendBundle() {
        return mSendBundle;
    }

    /**
     * Inflates the guide overlay without a parent and adds it to the root at full width and
     * height, on top of the list.
     */
    public void addGuideChooseAction() {
        mGuideChooseAction = LayoutInflater.from(this).inflate(R.layout.web_flow_guide_choose_action, null);
        LinearLayout addActionImageLl = (LinearLayout) mGuideChooseAction.findViewById(R.id.web_flow_guide_choose_action_iv);
        LinearLayout addActionToolbarLl = (LinearLayout) mGuideChooseAction.findViewById(R.id.web_flow_guide_choose_action_ll);
        // Clickable areas consume touches, so taps on them do not reach the views beneath the
        // overlay.
        addActionImageLl.setClickable(true);
        addActionToolbarLl.setClickable(true);
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mGuideChooseAction.setLayoutParams(layoutParams);
        mRootRl.addView(mGuideChooseAction);
    }

    /**
     * Runs when the sync broadcast arrives. If nothing was stored at start, it sets the list up now
     * from the freshly stored action list.
     */
    @Override
    public void updateListView() {
        // The null check makes broadcasts after the list exists do nothing, so a later sync does
        // not rebuild or refresh the list here.
        if (mActionListAdapter == null)
            initListView();
    }

    /**
     * BroadCast Receiver for receiving the info which means actionList synchronization finished.
     */
    public class AsyncActionListBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered with registerReceiver and no handler runs onReceive on the
            // main thread, so the view work in updateListView can run directly from here.
            updateListView();
        }
    }

}
