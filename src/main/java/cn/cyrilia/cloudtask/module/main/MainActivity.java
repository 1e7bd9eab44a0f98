package cn.cyrilia.cloudtask.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cyrilia.cloudtask.BaseActivity;
import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.widget.hammerWebFlowEffect.CloudTaskGridView;

/**
 * Launcher. Hosts ContentFragment; BaseActivity has already applied the stored night-mode theme.
 */
public class MainActivity extends BaseActivity {

    public static final String CONTENT_FRAGMENT = "content_fragment";

    private ContentFragment mContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The static flag outlives the activity, so a rebuilt main screen starts out of edit mode.
        CloudTaskGridView.isInEditMode = false;
        if (savedInstanceState == null) {
            mContentFragment = new ContentFragment();
            getFragmentManager().beginTransaction().add(R.id.main_content_fl, mContentFragment, CONTENT_FRAGMENT).commit();
        } else {
            mContentFragment = (ContentFragment) getFragmentManager().findFragmentByTag(CONTENT_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The studio (MineView, request 111) returns 111 from its toolbar back but RESULT_CANCELED
        // from hardware back, so the result code is not checked.
        if (requestCode == 111) {
            mContentFragment.notifyMine();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mContentFragment.showMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
