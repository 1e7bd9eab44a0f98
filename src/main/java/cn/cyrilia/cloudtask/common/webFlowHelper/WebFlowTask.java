/*
 * Runs a saved flow as a queue of actions, one at a time. Each action either runs on the device
 * through NativeAction or is posted as JSON to a connector URL, with the web reply coming back
 * through the Whistle listener. Values each action returns are appended to a data pool keyed by
 * type, and before each action getRequireFromPool and getOptionalFromPool pick the values it needs
 * from that pool. On success the finished action is removed from the queue and startNextAction
 * runs again; a failed or cancelled action of type output is usually skipped, while other failures
 * end the flow. mWebFlowState gates all of this: actions start only while it is RUNNING, callbacks
 * are dropped once it is SHUTDOWN, and nothing runs until startWebFlow or startFlow is called from
 * a WebFlowActivity.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.common.constant.Constant;
import cn.cyrilia.cloudtask.common.constant.VersionConfiguration;
import cn.cyrilia.cloudtask.common.scheme.ActionScheme;
import cn.cyrilia.cloudtask.common.scheme.MineFlowScheme;
import cn.cyrilia.cloudtask.common.scheme.PubNubScheme;
import cn.cyrilia.cloudtask.common.scheme.WebPostScheme;
import cn.cyrilia.cloudtask.common.webFlowAction.Action;
import cn.cyrilia.cloudtask.common.webFlowAction.nativeAction.NativeAction;
import cn.cyrilia.cloudtask.common.webFlowAction.webAction.WebAction;
import cn.cyrilia.cloudtask.common.webFlowAction.webAction.WebFlowWebPageActivity;
import cn.cyrilia.cloudtask.greendao.WebFlow;
import cn.cyrilia.cloudtask.module.settings.AuthWebViewActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowView;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.utils.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFlowTask {
    /**
     * Set by startNextAction to the action being run and read again by every callback, so a reply
     * is always handled against whichever action is current when it arrives.
     */
    private ActionScheme  mCurrentActionScheme;
    private PubNubScheme mPubNubScheme;
    private MineFlowScheme mWebFlowScheme;
    private WebPostScheme mWebPostScheme;
    private WebFlow mWebFlow;
    /**
     * Actions still to run, in flow order. The running action sits at mCurrentActionPosition and
     * is removed once it succeeds or is skipped, so the queue shrinks by one for each finished
     * action.
     */
    private List<ActionScheme> mActionsQueue;
    private OpenWebPageReceiver mOpenWebPageReceiver;
    private Context mContext;
    private Activity mActivity;
    private CloudTaskManagerService mService;
    private WebFlowView mWebFlowView;


    /**
     * Millisecond timestamp taken at init. It is sent with every web post and compared with the
     * instance id in each reply, so replies carrying another id are not taken as this action's
     * result.
     */
    private String mInstanceId;
    private String mUserId;
    private ActionState.State mActionState;
    private WebFlowTaskState.State mWebFlowState;

    private Action mCurrentAction;
    /**
     * Not changed anywhere in this class. Because finished actions are removed from the queue,
     * index 0 always points at the next action to run.
     */
    public int mCurrentActionPosition = 0;
    /**
     * Rebuilt for each action by getRequireFromPool and getOptionalFromPool. A value may be the
     * very list stored in mDataPool rather than a copy, because the whole pool list is put in when
     * it is small enough.
     */
    private HashMap<String,List> mRequiresMap = new HashMap<>();
    private HashMap<String,List> mOptionalsMap = new HashMap<>();
    /**
     * Maps a data type name to every value produced so far, stored as strings in arrival order.
     * Entries are only appended to; this class never clears them.
     */
    private HashMap<String,List> mDataPool = new HashMap<>();
    /**
     * Row index of the current action in the view. Unlike mCurrentActionPosition, it is advanced
     * after each finished action so the next status update lands on the next row.
     */
    int mPositionInList = 0;   //the task position in the list
    private Handler handler ;


    public BitmapBase64Handler mB64Handler = new BitmapBase64Handler();
    /**
     * Result of the last getRequireFromPool call; startNextAction reads it only for actions whose
     * platform is not native.
     */
    boolean mHasRequire = true;

    //the title string of need （需要）
    String mRequireType;

    /**
     * Builds the action queue at once from the task's JSON; a JSONException is only printed.
     * mWebFlowState stays null until prepareStart, startWebFlow or startFlow sets it.
     */
    public WebFlowTask(WebFlow task, Context context, Activity activity,CloudTaskManagerService service,WebFlowView webFlowView) {
        this.handler = new Handler();
        this.mWebFlow = task;
        this.mContext = context;
        this.mActivity = activity;
        this.mService = service;
        this.mWebFlowView = webFlowView;

        this.mActionsQueue = new ArrayList<>();

        try {
            initWebFlowTaskData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * init the task data and the action queue
     */
    public void initWebFlowTaskData() throws JSONException {
        // With a null task the queue stays empty and the user and instance ids stay null.
        if (mWebFlow != null) {
            mWebFlowScheme = new MineFlowScheme(mWebFlow.getJsonString());
            mInstanceId = "" + new Date().getTime();
            mUserId = Utils.getOrInitUserId(mContext);
            // init the action queue
            ActionScheme tempActionScheme;
            // Each action is copied into its own ActionScheme through its JSON text, so the queue
            // order is the order of the flow's actions array.
            for (int i = 0; i < mWebFlowScheme.getActions().length(); i++) {
                tempActionScheme = new ActionScheme();
                tempActionScheme.setJsonString(mWebFlowScheme.getAction(i).toString());
                mActionsQueue.add(tempActionScheme);
            }
        }
    }


    /**
     * handle different platform
     */
    public void startNextAction() throws JSONException{
        // Any state other than RUNNING, such as PAUSE, PREPARE or FAILURE, leaves this method
        // doing nothing. A finishing activity also stops the flow, because the code below needs it
        // for the UI thread.
        if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {
            if (!mActivity.isFinishing()){
                if (mWebFlowState == WebFlowTaskState.State.STATE_RUNNING){
                    // Marks the current row as running and sets the flow state to RUNNING before
                    // the queue is inspected.
                    onActionRunning();
                    if (mActionsQueue.size() > 0)  {
                        mCurrentActionScheme = mActionsQueue.get(mCurrentActionPosition);
                        if (mCurrentActionScheme != null) {
                            // Both lookups must run before dispatch: the native path reads the two
                            // maps, and the web path reads them as well as mHasRequire and
                            // mRequireType.
                            getRequireFromPool();
                            getOptionalFromPool();
                            // Native actions start even when required data is missing, since
                            // mHasRequire is checked only on the other branch.
                            if (mCurrentActionScheme.getPlatform().equals("native")) {
                                startNextNativeAction();
                            } else {
                                if (mHasRequire) {
                                    startNextWebAction();
                                }else{
                                    //it's web action ,but it doesn't have require data
                                    if (mRequireType == null) {                                    //judge why the map is null，no require type or relative value is null
                                        mRequireType = Utils.getStringById(R.string.need_data);
                                    }
                                    onActionFailure(mRequireType);
                                }
                            }
                        }
                    } else {
                        // An empty queue means every action has been removed, so the flow ends
                        // here; onWebFlowFinished turns RUNNING into SUCCEED.
                        onWebFlowFinished();
                    }
                }
            }
        }
    }

    /**
     * the action to be run is native
     */
    public void startNextNativeAction() throws JSONException {
        // A new NativeAction is made for each native step. It gets the require and optional maps
        // by reference, so it must read them before the next action rebuilds them.
        mCurrentAction = new NativeAction(mContext, mActivity);

        ((NativeAction) mCurrentAction).setRequires(mRequiresMap);
        ((NativeAction) mCurrentAction).setOptionals(mOptionalsMap);

        ((NativeAction) mCurrentAction).setNativeActionListener(new NativeAction.NativeActionListener() {
            // A non-null result is appended to the pool under the type named by the action's first
            // return entry, and the action then counts as a success even when the result is null.
            @Override
            public void onNativeActionSuccess(List object) throws JSONException {
                //if webflow is shutdown, stop executing callback method.
                if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {                  //未关闭
                    if (object != null) {
                        addToDataPool(mCurrentActionScheme.getReturnsObjTypeValue(0), object);
                    }
                    onActionSuccess();
                }
            }

            @Override
            public void onNativeActionFailure(String e) throws JSONException {
                if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {                  //未关闭
                    onActionFailure(e);
                }
            }

            @Override
            public void onNativeActionCancel() throws JSONException {
                if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {                  //未关闭
                    onActionCancel();
                }
            }
        });

        //start the native action on the UI thread
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((NativeAction) mCurrentAction).startAction(mCurrentActionScheme.getId()); //get the current action-id in api for judging the  method of the native action
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * the action to be run is web
     */
    public void startNextWebAction() throws JSONException {
        // A new post scheme is built for each web action. Required inputs are added before
        // optional ones, and each mapToPostJson call numbers its inputs from zero.
        mWebPostScheme = new WebPostScheme();
        mWebPostScheme.setUserId(mUserId);
        mWebPostScheme.setInstanceId(mInstanceId);
        mWebPostScheme.setTaskId(mWebFlow.getWebFlowId());
        mWebPostScheme.setConnectId(mCurrentActionScheme.getConnectId());
        // require array
        mapToPostJson(mRequiresMap,"require");
        // optional array
        mapToPostJson(mOptionalsMap,"optional");

        // The listener is set on the Whistle instance before the request is sent, so a reply that
        // comes back quickly still reaches this action.
        Whistle.getInstance(mContext).setWebActionListener(new WebAction.WebActionListener() {
            @Override
            public void onSuccess(String returns) throws JSONException {
                //if webflow is shutdown, stop executing callback method.
                if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {      //未关闭
                    mPubNubScheme = new PubNubScheme(returns);
                    // A code of -1 is ignored and the action stays pending. A reply for another
                    // instance only shows a waiting notice; 0 stores the returns; UNAUTHORIZED
                    // leads to the authorisation prompt; any other code fails the action with its
                    // mapped message.
                    int code = mPubNubScheme.getJsonObj().getInt("code");
                    if (code != -1) {
                        if (!mPubNubScheme.getInstanceId().equals(mInstanceId)) {            //instance-id is invalid
                            SnackbarManager.show(
                                    Snackbar.with(mContext)
                                            .text(Utils.getStringById(R.string.wait_for_response))
                                            .actionColor(Color.parseColor("#2d91e1"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE), mActivity);
                        } else if (code == 0) {          //success
                            handleSuccessCallMessage();
                        } else if (code == WebFlowErrorHandler.UNAUTHORIZED) {      //the user hasn't authorized yet
                            openAuthPage();
                        } else {
                            onActionFailure(WebFlowErrorHandler.getInstance(mContext).getErrorString(code));
                        }
                    }
                }
            }

            @Override
            public void onFailure(String e) throws JSONException {
                //if webflow is shutdown, stop executing callback method.
                if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {      //未关闭
                    onActionFailure(e);
                }
            }

            @Override
            public void onCancel() throws JSONException {
                if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {      //未关闭
                    onActionCancel();
                }
            }
        });
        handlePostRequest();

    }

    /**
     * there is http request and waiting for callback
     */
    public void handlePostRequest() throws JSONException {
        // Posting goes through handleSendBitmap because image inputs must be turned into Base64
        // before the request body is sent.
        handleSendBitmap();
    }

    /**
     * handle success callback
     */
    public void handleSuccessCallMessage() throws JSONException {
        // Each return key is stored in the pool as its own list. The answers list is reused for
        // each key, which is fine because addToDataPool copies its items rather than keeping the
        // list.
        List<String> answers = new ArrayList<>();
        int i = 0;
        Iterator returnsItr = mPubNubScheme.getReturns().keys();
        String key;
        while (returnsItr.hasNext()) {
            key = (String) returnsItr.next();
            answers.clear();
            for (int j = 0; j < mPubNubScheme.getReturns().getJSONArray(key).length(); j++) {
                // An ImageData value is saved through mB64Handler, and the returned URI is what
                // goes into the pool, so later actions get image URIs instead of encoded data.
                if (key.equals("ImageData")) {
                    String uri = mB64Handler.saveImageData(mPubNubScheme.getReturns().getJSONArray(key).getString(j));
                    answers.add(uri);
                } else {
                    answers.add(mPubNubScheme.getReturns().getJSONArray(key).getString(j));
                }
            }
            addToDataPool(key, answers);
            i++;
        }
        //success to WebPage activity,there are outcome notification actions waiting for executing.
        if (mActionsQueue.size() > 0) {
            // When the reply has a WebPage entry, success is put off until WebFlowWebPageActivity
            // broadcasts its result. If the queue is already empty, nothing further happens.
            if (mPubNubScheme.getReturns().has("WebPage")) {
                openWebPage(mPubNubScheme.getWebPage().toString());
            } else {
                onActionSuccess();
            }
        }
    }
    /**
     * open the Auth webView when the user hasn't authorized
     */
    public void openAuthPage() {
        // The action is failed first, which may end or advance the flow. The snackbar is then
        // posted through the handler, and its button opens AuthWebViewActivity.
        onActionFailure(Utils.getStringById(R.string.need_access));
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SnackbarManager.show(
                            Snackbar.with(mContext)
                                    .text(String.format(Utils.getStringById(R.string.xx_need_user_access), mCurrentActionScheme.getNameCn()))
                                    .actionLabel(Utils.getStringById(R.string.authorize_now))
                                    .actionColor(Color.parseColor("#2d91e1"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            Intent intent = new Intent(mContext, AuthWebViewActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    }),
                            mActivity);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * open the WebPage activity when the return string contain the field of WebPage
     */
    public void openWebPage(String jsonString) throws JSONException{
        // The receiver is registered before the page activity starts so the page's result
        // broadcast is caught; the receiver unregisters itself on the first broadcast.
        if (mWebFlowState != WebFlowTaskState.State.STATE_SHUTDOWN) {  //未关闭
            //register BroadcastReceiver
            IntentFilter intentFilter = new IntentFilter("com.lydiabox.android.webflow.open.webpage");
            mOpenWebPageReceiver = new OpenWebPageReceiver();
            mContext.registerReceiver(mOpenWebPageReceiver, intentFilter);

            Intent intent = new Intent(mContext, WebFlowWebPageActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("pubnub_string", jsonString);
            // next_action is added only when another action follows the current one in the queue.
            if (mCurrentActionPosition + 1 < mActionsQueue.size()) {
                bundle.putString("next_action", mActionsQueue.get(mCurrentActionPosition + 1).getNameCn());
            }
            bundle.putString("current_action", mCurrentActionScheme.getNameCn());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * put the map entries into the inputs of the post scheme
     */
    public void mapToPostJson(HashMap<String,List> map, String optionalOrRequire) throws JSONException{
        // Iterates the map's keys in HashMap order, making one input object per type with a type,
        // an identifier and a values array.
        Set<String> requireSet = map.keySet();
        Iterator<String> requireIterator = requireSet.iterator();
        String key;
        int k = 0;
        while (requireIterator.hasNext()) {
            key = requireIterator.next();
            JSONObject input = new JSONObject();
            List<String> requires = map.get(key);              //map values
            input.put("type", key);
            // The identifier comes from the first required or optional entry whose type equals the
            // key, or whose "or" text holds the key in quotes. For example, the key Text matches
            // an entry with type "or" whose or array includes {"type":"Text"}. If
            // optionalOrRequire is null, no identifier is added.
            if (optionalOrRequire != null) {
                //the identifier is the one of the entry that asks for this type, itself or among its "or" types
                JSONArray entries = optionalOrRequire.equals("require") ? mCurrentActionScheme.getRequiredArray() : mCurrentActionScheme.getOptionalArray();
                int entry = 0;
                while (entry < entries.length() && !entries.getJSONObject(entry).getString("type").equals(key)
                        && !entries.getJSONObject(entry).optString("or").contains("\"" + key + "\"")) {
                    entry++;
                }
                if (optionalOrRequire.equals("require")) {
                    input.put("identifier",mCurrentActionScheme.getRequiredObjIdentifierValue(entry));
                } else if(optionalOrRequire.equals("optional")) {
                    input.put("identifier",mCurrentActionScheme.getOptionalObjIdentifierValue(entry));
                }
            }
            // Values are added newest first: a list [a, b, c] is posted as [c, b, a]. Geopoint
            // values are parsed back from their stored JSON text so they are posted as objects
            // rather than strings.
            JSONArray values = new JSONArray();
            if (requires.size() > 0) {
                for (int i = requires.size()-1; i >= 0; i--) {
                    if (key.equals("Geopoint")) {
                       values.put(new JSONObject(requires.get(i).toString()));
                    } else {
                       values.put(requires.get(i));
                    }
                }

            }
            input.put("values", values);
            mWebPostScheme.insertInput(k, input);
            k++;
        }
    }

    /**
     * find what the action needs from the data pool
     */
    public void getRequireFromPool() throws JSONException {
        // mHasRequire starts true and the map is cleared for each action, so both show only the
        // current action's needs.
        mHasRequire = true;
        mRequiresMap.clear();
        int requiredLen = mCurrentActionScheme.getRequiredArray().length();
        // An action with no required entries keeps mHasRequire true and an empty map.
        if (requiredLen != 0) {
            for (int i = 0; i < requiredLen; i++) {
                String type = mCurrentActionScheme.getRequiredObjTypeValue(i);
                int count = mCurrentActionScheme.getRequiredObjCountValue(i);
                //if require-type is or judge which one needs to run
                if (type.equals("or")) {
                    int orLen = mCurrentActionScheme.getRequiredObjTypeOrArray(i).length();
                    boolean tempHasRequire = false;
                    for (int k = 0; k < orLen; k++) {
                        String typeValue = mCurrentActionScheme.getRequiredObjTypeOrObj(i, k).getString("type");
                        if (mDataPool.containsKey(typeValue)) {
                            tempHasRequire = true;
                            if (mDataPool.get(typeValue).size() < count) {
                                mRequiresMap.put(typeValue, mDataPool.get(typeValue));
                            } else if (mDataPool.get(typeValue).size() == count) {
                                mRequiresMap.put(typeValue, mDataPool.get(typeValue));
                                break;
                            } else {
                                // Keeps only the newest count values. For example, count 2 and a
                                // pool of [a, b, c] gives a new list [b, c].
                                List<String> tempList = new ArrayList<String>();
                                tempList.addAll(mDataPool.get(typeValue));
                                tempList = new ArrayList<String>(tempList.subList(tempList.size() - count, tempList.size()));
                                mRequiresMap.put(typeValue, tempList);
                            }
                        } else {
                            if (mCurrentActionScheme.getPlatform().equals("web")) {
                                mRequireType = String.format(Utils.getStringById(R.string.need), translateToZh(1,typeValue));
                            }
                        }
                    }
                    mHasRequire = tempHasRequire;
                    if (!mHasRequire) {                    //as long as one require data is needed
                        break;
                    }
                } else {
                    // A pool list with count or fewer values is used whole. A longer one is cut to
                    // its last count values, so with count 1 and a pool of [a, b] only b is passed
                    // on.
                    if (mDataPool.containsKey(type)) {
                        if (mDataPool.get(type).size() <= count) {
                            mRequiresMap.put(type, mDataPool.get(type));
                        } else {                         //the data count is too much than the require data  eg:require-1,store-2
                            List<String> tempList = new ArrayList<String>();
                            tempList.addAll(mDataPool.get(type));
                            tempList = new ArrayList<String>(tempList.subList(tempList.size() - count, tempList.size()));
                            mRequiresMap.put(type, tempList);
                        }
                    } else {
                        // A missing plain type blocks only web actions, which stop the scan here
                        // with a "need" message. For other platforms the type is skipped and the
                        // scan continues.
                        if (mCurrentActionScheme.getPlatform().equals("web")) {
                            mHasRequire = false;  //it's responsible for openning the failure notification
                            mRequireType = String.format(Utils.getStringById(R.string.need), translateToZh(1,type));
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * find the optional data of the action from the data pool
     */
    public void getOptionalFromPool() throws JSONException {

        // Uses the same newest-last selection as getRequireFromPool, except that missing types
        // never block the action and "or" alternatives never stop early, so every alternative
        // found in the pool is included.
        mOptionalsMap.clear();
        int optionalLen = mCurrentActionScheme.getOptionalArray().length();
        if (optionalLen != 0) {
            for (int i = 0; i < optionalLen; i++) {         //if not enough,just ignore and execute
                String type = mCurrentActionScheme.getOptionalObjTypeValue(i);
                int count = mCurrentActionScheme.getOptionalObjCountValue(i);
                //if require-type is or judge which one needs to run
                if (type.equals("or")) {
                    int orLen = mCurrentActionScheme.getOptionalObjTypeOrArray(i).length();
                    for (int k = 0; k < orLen; k++) {              //it's the same,optional just ignored if not found
                        String typeValue = mCurrentActionScheme.getOptionalObjTypeOrObj(i, k).getString("type");
                        if (mDataPool.containsKey(typeValue)) {
                            if (mDataPool.get(typeValue).size() < count) {
                                mOptionalsMap.put(typeValue, mDataPool.get(typeValue));
                            } else if (mDataPool.get(typeValue).size() == count) {
                                mOptionalsMap.put(typeValue, mDataPool.get(typeValue));
                            } else {                         //the data count is too much than the require data  eg:require-1,store-2
                                List<String> tempList = new ArrayList<String>();
                                tempList.addAll(mDataPool.get(typeValue));
                                tempList = new ArrayList<String>(tempList.subList(tempList.size() - count, tempList.size()));
                                mOptionalsMap.put(typeValue, tempList);
                            }
                        } else {
                            //optional just ignored
                        }
                    }
                } else {
                    if (mDataPool.containsKey(type)) {
                        if (mDataPool.get(type).size() <= count) {
                            mOptionalsMap.put(type, mDataPool.get(type));
                        } else {                         //the data count is too much than the require data  eg:require-1,store-2
                            List<String> tempList = new ArrayList<String>();
                            tempList.addAll(mDataPool.get(type));
                            tempList = new ArrayList<String>(tempList.subList(tempList.size() - count, tempList.size()));
                            mOptionalsMap.put(type, tempList);
                        }
                    } else {
                        //optional just ignored
                    }
                }
            }
        }
    }

    /**
     * if params has bitmap, handle send bitmap,
     */
    public void handleSendBitmap() throws JSONException {
        //register listener for Base64 translate　　　listener: callback method
        mB64Handler.setChangeToB64Listener(new BitmapBase64Handler.ChangeToBase64Listener() {
            // Encoded strings replace the values of each ImageData input by position, value j
            // taking returns.get(j). The request is then posted on the UI thread.
            @Override
            public void onSuccess(List<String> returns) {
                try {
                    int inputsLen = mWebPostScheme.getInputs().length();
                    for (int i = 0; i < inputsLen; i++) {
                        if (mWebPostScheme.getInputObjType(i).equals("ImageData")) {
                            int typeLen = mWebPostScheme.getValues(i).length();
                            for (int j = 0; j < typeLen; j++) {
                                mWebPostScheme.setImageDataValues(i, j, returns.get(j));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postSchemeToConnector();
                    }
                });
            }

            // An encoding failure fails the action, and no request is sent.
            @Override
            public void onFailure(String e) throws JSONException {
                onActionFailure(e);
            }
        });

        // Only the first ImageData input found is encoded. The method returns right after starting
        // encoding, and the listener above then sends the post.
        int inputsLen = mWebPostScheme.getInputs().length();
        if (inputsLen != 0) {
            for (int i = 0; i < inputsLen; i++) {
                if (mWebPostScheme.getInputObjType(i).equals("ImageData")) {
                    List<Uri> uriList = new ArrayList<Uri>();
                    int typeLen = mWebPostScheme.getValues(i).length();
                    for (int j = 0; j < typeLen; j++) {
                        Uri uri = Uri.parse(mWebPostScheme.getInputObjValue(i, j).toString());
                        uriList.add(uri);
                    }
                    SnackbarManager.show(
                            Snackbar.with(mContext)
                                    .text(Utils.getStringById(R.string.picture_encoding))
                                    .actionColor(Color.parseColor("#2d91e1"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            , mActivity);
                    mB64Handler.Bitmap2Base64(mContext,uriList);
                    return;
                }
                // Without any ImageData input, the post is sent once the scan reaches the last
                // input.
                if (i == inputsLen - 1) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postSchemeToConnector();
                        }
                    });
                }
            }
        } else {
            // An action with no inputs is posted straight away.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postSchemeToConnector();
                }
            });
        }
    }

    /**
     * send http request to connector
     */
    public void postSchemeToConnector(){
        // The action id is added to the connector base URL to form the endpoint; if reading the id
        // fails, 0 is used.
        int actionId = 0;
        try {
            actionId = mCurrentActionScheme.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = VersionConfiguration.mConnector + actionId;
        String postString = mWebPostScheme.getJsonString();
        StringEntity postJsonStringEntity = new StringEntity(postString,"utf-8");
        Log.e("web flow task","post string: " + postString);
        Constant.getClient().post(mContext.getApplicationContext(),
                url,
                postJsonStringEntity,
                "application/json",
                new AsyncHttpResponseHandler(){

            // HTTP success is only logged. The action's result arrives later through the Whistle
            // listener set in startNextWebAction.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("web flow task","post success");
            }

            // A failed request fails the action with the message mapped from the HTTP status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("web flow task","post failure: " + error);
                onActionFailure(WebFlowErrorHandler.getInstance(mContext).getErrorString(statusCode));
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("web flow task","post retry: " + retryNo);
                super.onRetry(retryNo);
            }
        });
    }
    /**
     * add data to pool
     */
    public void addToDataPool(String key,List<?> putList) {
        // Values are turned into strings and added after any existing ones, duplicates included.
        // For example, a pool Text [a] plus [b] gives [a, b], and a later action asking for one
        // Text then receives b.
        if (mDataPool.containsKey(key)) {                 //key already exist
            List<String> tempList = mDataPool.get(key);
            for (int m = 0; m < putList.size(); m++) {
                tempList.add(String.valueOf(putList.get(m)));
            }
            mDataPool.put(key,tempList);
        } else {
            List<String> tempList = new ArrayList<String>();
            for (int n = 0; n < putList.size(); n++) {
                tempList.add(String.valueOf(putList.get(n)));
            }
            mDataPool.put(key,tempList);
        }
    }

    /**
     * register receiver for open web-page when return contain webPage
     */
    public class OpenWebPageReceiver extends BroadcastReceiver {
        /**
         * Unregisters at once so each page registration handles a single broadcast. onSuccess is
         * "success", "cancel" or anything else, which counts as failure.
         */
        @Override
        public void onReceive(Context context,Intent intent) {
            mContext.unregisterReceiver(mOpenWebPageReceiver);
            Bundle bundle = intent.getExtras();
            String onSuccess = bundle.getString("onSuccess");
            List<String> valueList = bundle.getStringArrayList("value_list");
            String dataType = bundle.getString("dataType");
            if (onSuccess.equals("success")) {
                if (mActionsQueue.size()>0) {
                    // The page's values are added to the pool under the broadcast's dataType. A
                    // new type stores the broadcast's own list.
                    if (valueList != null) {
                        if (mDataPool.containsKey(dataType)) {         //if there are Registered fields && dataType in Pool
                            List<String> tempList = mDataPool.get(dataType);
                            for (int m = 0; m < valueList.size(); m++) {
                                tempList.add(valueList.get(m));
                            }
                            mDataPool.put(dataType, tempList);
                        } else {
                            mDataPool.put(dataType, valueList);
                        }
                    }
                    onActionSuccess();
                }
            } else if (onSuccess.equals("cancel")) {
                // the Action had been canceled
                if (mActionsQueue.size()>0) {
                    onActionCancel();
                }
            } else {  //the action failed
                onActionFailure("");
            }
        }
    }

    /**
     * action is running
     * update ui
     */
    public void onActionRunning() {
        // Marks the row at mPositionInList as running, and sets the flow state to RUNNING, which
        // startNextAction needs.
        mActionState = ActionState.State.STATE_RUNNING;
        updateActionView(mPositionInList, mActionState.getValue());            //update UI
        mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;

    }
    /**
     * dealing with every action when on success
     * 1.update ActionView
     * 2.check state
     * 3.update the Actionposition in web-Flow
     * 4.remove current action from the queue
     */
    public void onActionSuccess(){
        // Runs on the UI thread: the finished action is removed, its row is marked succeeded, the
        // row index advances and the next action starts. startNextAction itself finishes the flow
        // once the queue is empty.
        mActionState = ActionState.State.STATE_SUCCEED;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActionsQueue.size() > 0) {
                    mActionsQueue.remove(mCurrentActionPosition);
                    mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;
                    updateActionView(mPositionInList, mActionState.getValue());            //update UI
                    mPositionInList++;
                    try {
                        startNextAction();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    onWebFlowFinished();
                }
            }
        });

    }
    /**
     * dealing with every action when on failure
     * 1.update ActionView
     */
    public void onActionFailure(String e){
        // The snackbar shows the given message, which may be empty, as with a failure broadcast
        // from the web page.
        SnackbarManager.show(
                Snackbar.with(mContext)
                        .text(e)
                        .actionColor(Color.parseColor("#2d91e1"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                , mActivity);
        mActionState = ActionState.State.STATE_FAILURE;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With more than one action left, a failed output action is skipped: it is
                // removed, its row is marked failed, and the next action starts after 1200 ms. Any
                // other failure, or a failure with only one action left, sets the flow to FAILURE
                // and ends it about one second later.
                if (mActionsQueue.size()>1) {
                    try {
                        if (mCurrentActionScheme.getType().equals("output")) {
                            mActionsQueue.remove(mCurrentActionPosition);
                            mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;
                            updateActionView(mPositionInList, mActionState.getValue());            //update UI
                            mPositionInList++;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        startNextAction();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1200);      //delay 1200 mill seconds

                        } else {
                            mWebFlowState = WebFlowTaskState.State.STATE_FAILURE;
                            updateActionView(mPositionInList, mActionState.getValue());
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            onWebFlowFinished();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    mWebFlowState = WebFlowTaskState.State.STATE_FAILURE;
                    updateActionView(mPositionInList, mActionState.getValue());         //update the failed action
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    onWebFlowFinished();
                }
            }
        });
    }
    /**
     * dealing with every action when on cancel
     * 1.update ActionView
     */
    public void onActionCancel(){
        // The snackbar names the cancelled action by its Chinese name, read from the current
        // action scheme.
        try {
            SnackbarManager.show(
                    Snackbar.with(mContext)
                            .text("「" +mCurrentActionScheme.getNameCn() + "」 被取消")
                            .actionColor(Color.parseColor("#2d91e1"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    , mActivity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancelled output action is skipped while any action is queued, including
                    // the last one. In that case startNextAction then finds the queue empty and
                    // the flow ends as succeeded. A cancelled action of any other type sets the
                    // flow to FAILURE.
                    if (mCurrentActionScheme.getType().equals("output")) {
                        if (mActionsQueue.size() > 0) {
                            mActionState = ActionState.State.STATE_FAILURE;
                            mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;
                            mActionsQueue.remove(mCurrentActionPosition);
                            updateActionView(mPositionInList, mActionState.getValue());            //update UI
                            mPositionInList++;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        startNextAction();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1200);      //delay 1200 mill seconds
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            onWebFlowFinished();
                        }
                    } else {
                        mActionState = ActionState.State.STATE_FAILURE;
                        mWebFlowState = WebFlowTaskState.State.STATE_FAILURE;
                        updateActionView(mPositionInList, mActionState.getValue());          //update the failed action
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        onWebFlowFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * when action status is changing call this method
     * update ui
     */
    public void updateActionView(final int position, final int status) {

        // Posts to the UI thread, so callers on any thread can use it; position is the view row
        // and status is the action state's value.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebFlowView.updateActionStatus(position, status);
            }
        });
    }

    /**
     * when action queue is null ,we should call this method
     * update the top of review item
     */
    public void onWebFlowFinished() {


        // Only a RUNNING flow becomes SUCCEED; FAILURE and other states are reported as they are.
        if (mWebFlowState == WebFlowTaskState.State.STATE_RUNNING) {
            mWebFlowState = WebFlowTaskState.State.STATE_SUCCEED;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebFlowView.updateWebFlowStatus(mPositionInList, mWebFlowState.getValue(), mWebFlowScheme.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Setting SHUTDOWN last makes every later native, web or encoding callback that
                // checks the state do nothing.
                shutDownWebFlow();
            }
        });
    }
    /**
     * Sends an analytics event and then starts the first action, but only when the activity's
     * class is exactly WebFlowActivity; subclasses do not count.
     */
    public void startWebFlow() {
        MixPanelStatic.Run_Webflow("", null);

        if (mActivity.getClass().equals(WebFlowActivity.class)) {
            mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;
            try {
                startNextAction();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Every callback checks for SHUTDOWN, and startNextAction does nothing in this state.
     */
    public void shutDownWebFlow() {
        mWebFlowState = WebFlowTaskState.State.STATE_SHUTDOWN;
    }
    /**
     * startNextAction does nothing while the state is PAUSE, so no new action starts until
     * resumeWebFlow.
     */
    public void pauseWebFlow()
    {
        mWebFlowState = WebFlowTaskState.State.STATE_PAUSE;
    }
    public void prepareStart() throws JSONException {
        mWebFlowState = WebFlowTaskState.State.STATE_PREPARE;
    }
    public void interruptWebFlowWithError() {
        mWebFlowState = WebFlowTaskState.State.STATE_FAILURE;
    }
    public void suspendWebFlowWithError() {
        mWebFlowState = WebFlowTaskState.State.STATE_SUSPEND;
    }
    /**
     * Only a paused flow is resumed; startFlow then restarts at the head of the queue.
     */
    public void resumeWebFlow() {
        if (mWebFlowState == WebFlowTaskState.State.STATE_PAUSE) {
             mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;
            startFlow();
        }
    }
    /*
     * add the action to the queue
     */
    public void enterQueue(ActionScheme action) {
        mActionsQueue.add(action);
    }
    /**
     * Removes by equals on ActionScheme. Emptying the queue marks the flow SUCCEED without calling
     * onWebFlowFinished.
     */
    public void deleteQueue(ActionScheme action) {
        mActionsQueue.remove(action);
        if (mActionsQueue.size() == 0) {
            mWebFlowState = WebFlowTaskState.State.STATE_SUCCEED;
        }
    }
    public String getUserId() {
        return mUserId;
    }
    public String getInstanceId() {
        return mInstanceId;
    }
    // translate type to chinese character
    public String translateToZh(int count, String type) {
        String localizeType;
        switch (type) {
            case "Text":
                localizeType = "文字";
                if (count > 1) {
                    localizeType = count + "段" + localizeType;
                }
                break;
            case "ImageData":
                localizeType = "图片";
                if (count > 1) {
                    localizeType = count + "张" + localizeType;
                }
                break;
            case "URL":
                localizeType = "网址";
                if (count > 1) {
                    localizeType = count + "个" + localizeType;
                }
                break;
            case "Geopoint":
                localizeType = "地理位置";
                if (count > 1) {
                    localizeType = count + "个" + localizeType;
                }
                break;
            case "ImageURL":
                localizeType = "图片链接";
                if (count > 1) {
                    localizeType = count + "个" + localizeType;
                }
                break;
            case "MusicURL":
                localizeType = "音乐链接";
                if (count > 1) {
                    localizeType = count + "个" + localizeType;
                }
                break;
            case "WebPage":
                localizeType = "网页";
                if (count > 1) {
                    localizeType = count + "个" + "网址";
                }
                break;
            default:localizeType = " ";
                break;
        }
        return localizeType;
    }
        public String getWebFlowTaskName() throws JSONException {
            return mWebFlowScheme.getName();
        }
    public MineFlowScheme getMineFlowScheme() {
        return mWebFlowScheme;
    }
    public List<ActionScheme> getActionQueue() {
        return mActionsQueue;
    }
    /**
     * Returns the live pool, so changes made by the caller affect what later actions receive.
     */
    public HashMap<String,List> getDataPool() {

        return mDataPool;
    }
    /**
     * Replaces the pool used by all later lookups and by addToDataPool.
     */
    public void setDataPool(HashMap<String,List> mDataPool) {
        this.mDataPool = mDataPool;
    }
    public ActionScheme getCurrentActionScheme() {
        return mCurrentActionScheme;
    }
    public void setCurrentActionScheme(ActionScheme mCurrentActionScheme) {
        this.mCurrentActionScheme = mCurrentActionScheme;
    }

    public HashMap getRequiresMap() {
        return mRequiresMap;
    }

    public HashMap getOptionalsMap() {
        return mOptionalsMap;
    }
    public void setWebPostScheme(WebPostScheme mWebPostScheme) {
        this.mWebPostScheme = mWebPostScheme;
    }
    public WebPostScheme getWebPostScheme() {
          return mWebPostScheme;
    }

    /**
     * Same start rule as startWebFlow, but without the analytics event; resumeWebFlow uses it.
     */
    public void startFlow() {
        try {
            if (mActivity.getClass().equals(WebFlowActivity.class)) {
                mWebFlowState = WebFlowTaskState.State.STATE_RUNNING;
                startNextAction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
