/*
 * Builds the "mine" screen, a draggable grid of saved flows inside a scroll view, with first-run
 * guide overlays stacked on a root FrameLayout. Adapter events open WebFlowActivity, delete a flow
 * or start building one. The start of a drag is passed to an optional MineViewListener as edit
 * mode. The presenter created in the constructor reads the adapter back from this view and handles
 * loading and deleting data. Guide progress is kept in the "webFlowGuide" SharedPreferences under
 * openTime, startGuide, addGuideStart and addFlow.
 */
package cn.cyrilia.cloudtask.module.main.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.adapter.CloudTaskMineAdapter;
import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;
import cn.cyrilia.cloudtask.utils.MixPanelStatic;
import cn.cyrilia.cloudtask.widget.hammerWebFlowEffect.CloudTaskGridView;
import cn.cyrilia.cloudtask.widget.hammerWebFlowEffect.CloudTaskScrollView;

import java.util.ArrayList;

public class MineView {

    public interface MineViewListener{

        void onEditMode();
        void onInitMine();
    }

    Activity mActivity;
    View mRootView;
    FrameLayout mMineRootView;
    CloudTaskGridView mCloudTaskGridView;
    CloudTaskMineAdapter mCloudTaskAdapter;
    CloudTaskScrollView mCloudTaskScrollView;
    View mGuideStartView; //trigger a webFlow
    View mGuideAddFlowView; // add a webFlow
    MineViewListener mMineViewListener;
    MinePresenterImpl mPresenter;


    /**
     * initMineView must run first. initGuide adds overlays to mMineRootView, and the presenter's
     * constructor calls getCloudTaskMineAdapter and fills the adapter at once, so both need the
     * views and adapter already built.
     */
    public MineView(Activity activity){

        mActivity = activity;
        initMineView();
        initGuide();
        mPresenter = new MinePresenterImpl(mActivity, this);
    }

    public void initMineView(){

        mRootView = mActivity.getLayoutInflater().inflate(R.layout.view_cloud_task_mine, null);
        mCloudTaskGridView = (CloudTaskGridView)mRootView.findViewById(R.id.view_cloud_task_grid_view);
        mCloudTaskScrollView = (CloudTaskScrollView)mRootView.findViewById(R.id.view_cloud_task_scroll_view);
        mMineRootView = (FrameLayout)mRootView.findViewById(R.id.view_cloud_task_root_fl);

        mCloudTaskAdapter = new CloudTaskMineAdapter(mActivity,mActivity,mCloudTaskGridView);

        mCloudTaskAdapter.setOnEventListener(new CloudTaskMineAdapter.OnEventListener() {

            @Override
            public void onStartTask(int position, String webFlowId) {

                navigationToFlow(webFlowId, mActivity.getString(R.string.web_flow_start));
            }

            @Override
            public void toTaskDetail(int position, String webFlowId) {

                navigationToFlow(webFlowId, mActivity.getString(R.string.web_flow_finished));
                MixPanelStatic.Open_Webflow_Gallery();
            }

            @Override
            public void buildTask() {

                SharedPreferences preferences = mActivity.getSharedPreferences("webFlowGuide", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mActivity.getSharedPreferences("webFlowGuide", Context.MODE_PRIVATE).edit();

                boolean startGuide = preferences.getBoolean("startGuide", false);
                boolean addFlow = preferences.getBoolean("addFlow", false);

                // If the user accepted the start guide and the add-flow step is not yet done,
                // tapping add counts as finishing it. The overlay is dropped and addFlow is saved
                // as true, so later launches skip it.
                if (startGuide && addFlow == false) {

                    mMineRootView.removeView(mGuideAddFlowView);
                    editor.putBoolean("addFlow", true);
                    editor.commit();
                }


                // Passes "-1" rather than a stored flow id, with the same finished status used
                // when opening a flow's details.
                navigationToFlow("-1", mActivity.getString(R.string.web_flow_finished));
            }

            @Override
            public void deleteTask(int position, String webFlowId) {

                // The presenter first removes the item from the adapter and the database. The
                // animation then hides the old child view at that position and slides the later
                // ones into place.
                mPresenter.deleteCloudTask(position, webFlowId);
                deleteCloudTaskItemAnimation(position);
            }
        });

        mCloudTaskGridView.setAdapter(mCloudTaskAdapter);
        mCloudTaskGridView.setScrollView(mCloudTaskScrollView);
        mCloudTaskGridView.setRootView(mMineRootView);

        mCloudTaskGridView.setOnDragListener(new CloudTaskGridView.OnDragListener() {
            @Override
            public void startDrag(float x, float y) {

                // The listener is optional, and with none set the drag start is not reported.
                if (mMineViewListener != null) {
                    mMineViewListener.onEditMode();
                }
            }

            @Override
            public void dragMove(float x, float y) {

            }

            @Override
            public void endDrag(float x, float y) {

            }

            @Override
            public void reorder(int oldPosition, int newPosition) {

                // Moves the adapter item from the old to the new position, then has the grid lay
                // out its children again to match.
                mCloudTaskAdapter.reOrder(oldPosition,newPosition);
                mCloudTaskGridView.notifyDataSetChanged();

            }
        });
    }

    public void navigationToFlow(String flowId,String state){

        Intent intent = new Intent(mActivity,WebFlowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("taskId",flowId);
        bundle.putString("status", state);
        intent.putExtras(bundle);
        // The result comes back to the hosting activity's onActivityResult with request code 111.
        // The extras carry the flow id under "taskId" and the status string under "status".
        mActivity.startActivityForResult(intent, 111);
    }


    public View getRootView(){

        return mRootView;
    }

    public CloudTaskGridView getMineGridView(){

        return mCloudTaskGridView;
    }

    public void finishGridViewEditMode(){

        mCloudTaskGridView.setAdapterEditMode(false);
        mCloudTaskGridView.notifyDataSetChanged();
    }

    public void startGridViewEditMode(){

        mCloudTaskGridView.setAdapterEditMode(true);
        mCloudTaskGridView.notifyDataSetChanged();
    }

    /**
     * Refreshes in three steps: the presenter reloads the adapter from the database, then the
     * adapter and the grid are each told to update.
     */
    public void notifyGridView(){

        mPresenter.notifyAdapter();
        mCloudTaskAdapter.notifyDataSetChanged();
        mCloudTaskGridView.notifyDataSetChanged();
    }

    public CloudTaskMineAdapter getCloudTaskMineAdapter(){

        return mCloudTaskAdapter;
    }

    public void setMineViewListener(MineViewListener mineViewListener){

        mMineViewListener = mineViewListener;
    }

    /**
     * Relies on the grid's child views not yet being rebuilt after the adapter change. The
     * position is used directly as a child index, and the final notifyDataSetChanged rebuilds the
     * children from the adapter.
     */
    public void deleteCloudTaskItemAnimation(int position){

        View deleteView = mCloudTaskGridView.getChildAt(position);

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        deleteView.setVisibility(View.INVISIBLE);

        int childCount = mCloudTaskGridView.getChildCount();

        // Each later child moves to the slot of the one before it. For example, deleting position
        // 2 of 5 children animates children 3 and 4 to the coordinates of positions 2 and 3,
        // together over 300 ms.
        for (int i = position + 1 ; i < childCount; i++){

            View view = mCloudTaskGridView.getChildAt(i);

            ObjectAnimator objectAnimator_x = ObjectAnimator.ofFloat(view,"x",mCloudTaskGridView.getXByPosition(i - 1));
            ObjectAnimator objectAnimator_y = ObjectAnimator.ofFloat(view,"y",mCloudTaskGridView.getYByPosition(i - 1));

            animators.add(objectAnimator_x);
            animators.add(objectAnimator_y);

        }

        animatorSet.playTogether(animators);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Rebuilds the grid from the adapter once the slide ends, replacing the hidden
                // view and the moved ones.
                mCloudTaskGridView.notifyDataSetChanged();
            }
        });

        animatorSet.start();
    }


    /**
     * Chooses a guide overlay from saved progress. On the first open (openTime 0) the start guide
     * covers the root. A later open with openTime 1 and startGuide true tries the add-flow guide,
     * whose own check decides whether it still applies.
     */
    private void initGuide() {

        SharedPreferences preferences = mActivity.getSharedPreferences("webFlowGuide", Context.MODE_PRIVATE);
        int openTime = preferences.getInt("openTime", 0);
        boolean startGuide = preferences.getBoolean("startGuide", false);
        final SharedPreferences.Editor editor = mActivity.getSharedPreferences("webFlowGuide", Context.MODE_PRIVATE).edit();

        if (openTime == 1 && startGuide){

            addGuideAddFlow();
        }

        //开关引导
        if (openTime == 0) {

            mGuideStartView = LayoutInflater.from(mActivity).inflate(R.layout.web_flow_guide_start_guide, null);
            ImageView guideStart = (ImageView)mGuideStartView.findViewById(R.id.web_flow_guide_start_iv);
            ImageView guideCancel = (ImageView)mGuideStartView.findViewById(R.id.web_flow_guide_cancel_iv);

            mGuideStartView.setClickable(true);

            guideStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Accepting marks the guide as seen and accepted, then swaps the start overlay
                    // for the add-flow overlay. commit writes synchronously, so addGuideAddFlow
                    // reads the new flags right after.
                    editor.putInt("openTime", 1);
                    editor.putBoolean("startGuide", true);
                    editor.putBoolean("addGuideStart", true);
                    editor.commit();

                    mMineRootView.removeView(mGuideStartView);

                    addGuideAddFlow();

                }
            });

            guideCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Declining also sets openTime to 1, so the start guide is not shown again,
                    // but with startGuide false the add-flow guide never appears.
                    editor.putInt("openTime", 1);
                    editor.putBoolean("startGuide", false);
                    editor.putBoolean("addGuideStart", false);
                    editor.commit();

                    mMineRootView.removeView(mGuideStartView);
                    MixPanelStatic.Take_Webflow_Guide("start");
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mGuideStartView.setLayoutParams(params);
            mMineRootView.addView(mGuideStartView);
            MixPanelStatic.Take_Webflow_Guide("");

        }

    }


    private void addGuideAddFlow() {

        SharedPreferences preferences = mActivity.getSharedPreferences("webFlowGuide", Context.MODE_PRIVATE);

        boolean startGuide = preferences.getBoolean("startGuide", false);
        boolean addGuideStart = preferences.getBoolean("addGuideStart", false);
        boolean addFlow = preferences.getBoolean("addFlow", false);

        // All three flags are needed: the user accepted the start guide, it was shown here
        // (addGuideStart), and buildTask has not yet marked the add-flow step done.
        if (startGuide && !addFlow && addGuideStart) {


            mGuideAddFlowView = LayoutInflater.from(mActivity).inflate(R.layout.web_flow_guide_add_flow, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mGuideAddFlowView.setLayoutParams(params);
            mMineRootView.addView(mGuideAddFlowView);
        }

    }

}
