/*
 * A process-wide singleton that downloads the action list, drops unwanted action ids, stores the
 * result under id "action" and announces the change with a broadcast. pullActionsDataFromCloud
 * sends an asynchronous GET. On success, a new thread parses the response with
 * ParseActionListJsonArray, removes the filtered actions, saves through DBService and then
 * broadcasts. Readers such as ActionListDataHandler fetch the saved list from the database
 * afterwards.
 */
package cn.cyrilia.cloudtask.module.webFlowActionsLoader.dataHandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.cyrilia.cloudtask.common.constant.Constant;
import cn.cyrilia.cloudtask.common.constant.VersionConfiguration;
import cn.cyrilia.cloudtask.greendao.ActionList;
import cn.cyrilia.cloudtask.greendao.DBService;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebFlowSyncActionsJsonData {
    private ActionList mActionList;
    private List<ActionList> mActionLists;
    /**
     * Static and set once, by the first getInstance call. It holds the application context, so no
     * activity is kept alive.
     */
    private static Context mContext;
    private static WebFlowSyncActionsJsonData instance;
    private DBService mDBService;
    private OnGetActionsListener mListener;

    /**
     * mContext must already be set here, which getInstance ensures by assigning it before
     * constructing.
     */
    private WebFlowSyncActionsJsonData(){
        mDBService = DBService.getInstance(mContext);
    }

    public static WebFlowSyncActionsJsonData getInstance(Context context){
        if(mContext == null){
            mContext = context.getApplicationContext();
        }
        if(instance ==null){
            instance = new WebFlowSyncActionsJsonData();
        }
        return instance;
    }

    public  void  pullActionsDataFromCloud() {
        // Appending the current time in milliseconds makes each request URL different, so a cached
        // response is not reused.
        String url = VersionConfiguration.mActionLoader+(new Date().getTime());
        Constant.getClient().get(url, new JsonHttpResponseHandler(){


            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONArray response) {

                Log.e("cloud task ", "pull array success");
                // filter and store the data on a new thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ActionList actionList = new ActionList("action",response.toString());
                        // Starts as the full response, so if nothing is removed, the unfiltered
                        // list is saved.
                        String jsonString = actionList.getJsonString();
                        try {
                            // A local parser, so a second pull's worker cannot swap the array
                            // this one is filtering.
                            ParseActionListJsonArray jsonArray = new ParseActionListJsonArray(actionList.getJsonString());
                            for (int i =0; i<jsonArray.getGroupCount();i++){
                                for(int j = 0; j<jsonArray.getActionCountInGroup(i);j++){
                                    int id = jsonArray.getActionId(i,j);
                                    // Removes ids 14 and 17, ids of zero or below, and ids 21
                                    // through 1000, because && binds tighter than ||. For example,
                                    // 5 and 1001 are kept, while 0, 14 and 500 are removed.
                                    if(id == 14 || id == 17 || id <=0 || id>20 && id <=1000){
                                        // Each call returns the whole array so far, so the last
                                        // return holds every removal. Because the array shrinks in
                                        // place, the loop bound getActionCountInGroup shrinks too.
                                        jsonString = jsonArray.removeActionInGroup(i,j);
                                        // the next action has moved into position j
                                        j--;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // After a parse error, jsonString keeps its last value, either the
                            // original or partly filtered, and that value is still saved and
                            // broadcast.
                            e.printStackTrace();
                        }
                        mActionList = new ActionList("action", jsonString);
                        // save data to db
                        saveToDB(mActionList);

                        // Sent from the worker thread only after saveToDB, so receivers that read
                        // the database get the new list.
                        Intent intent = new Intent("com.lydiabox.android.update.sync.webflow.actionlist");
                        mContext.sendBroadcast(intent);
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.e("on failure ","pull on Failure array: "+throwable.getLocalizedMessage());
            }

            @Override
            public void onRetry(int retryNo) {
                Log.e("on retry ","pull on retry");
            }
        });


    }

    /**
     * Writes under the "action" id that fetchFromDB and ActionListDataHandler read.
     */
    public void saveToDB(ActionList actionsList){
        mDBService.insertOrUpdateActionList(actionsList);

    }

    public ActionList fetchFromDB(){
       return mDBService.getActionById("action");
    }


    public void setListener(OnGetActionsListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback shape for delivering parsed actions as maps, or the exception that stopped them.
     */
    public interface OnGetActionsListener{
        void onSuccess(List<HashMap<String, Object>> actionsData);
        void onFailure(Exception e);
    }
}
