/*
 * Drives the store screen: it creates a StoreDataHandler, starts loading the web flows as soon as
 * it is constructed, and updates the StoreView with the result. The progress bar is shown and
 * hidden through handlers posted 200 ms later. A successful load fills the grid first and the
 * topic pager second.
 */
package cn.cyrilia.cloudtask.module.main.store;

import android.content.Context;
import android.os.Handler;

import cn.cyrilia.cloudtask.common.scheme.WebFlowScheme;

import java.util.List;

import org.json.JSONException;

public class StorePresenterImpl {

    public Context mContext;
    public StoreView mStoreView;
    public StoreDataHandler mDataHandler;

    public StorePresenterImpl(Context context, StoreView storeView) {
        this.mContext = context;
        this.mStoreView = storeView;
        mDataHandler = new StoreDataHandler(mContext);
        initStoreData();
    }

    public StoreDataHandler getDataHandler() {
        return mDataHandler;
    }

    public void initStoreData(){

        // new Handler() binds to the looper of the calling thread, so initStoreData must run on a
        // thread with a looper. The show runs 200 ms later, after this method has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mStoreView.showProgressBar();
            }
        }, 200);

        mDataHandler.loadAllWebFlows();
        mDataHandler.setLoadWebFlowsListener(new StoreDataHandler.LoadAllWebFlowsListener() {
            @Override
            public void onSuccess(List<WebFlowScheme> webFlowSchemeList) throws JSONException {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStoreView.hideProgressBar();
                    }
                }, 200);
                // A JSONException from initViewPager propagates out of this method, so
                // StoreDataHandler's catch passes it to onFailure, which hides the bar too.
                mStoreView.initGridView(webFlowSchemeList);
                mStoreView.initViewPager(webFlowSchemeList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Delayed like the hide on success, so it comes after the delayed show.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStoreView.hideProgressBar();
                    }
                }, 200);
            }

            @Override
            public void onRetry() {

            }
        });
    }
}
