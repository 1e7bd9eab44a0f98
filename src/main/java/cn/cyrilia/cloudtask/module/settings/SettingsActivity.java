/*
 * Hosts the settings fragment and carries out the day/night theme switch that the fragment asks
 * for. When the fragment reports a change, it passes an ImageView, which is laid over the whole
 * screen. The fragment is then removed and re-added 200 ms later, so its views are inflated again
 * after setTheme has run. Meanwhile the image fades out over 500 ms. The "night_mode" flag in the
 * "myPreference" preferences is flipped when the fade starts and is read again in onCreate. On
 * back, a theme change relaunches MainActivity in a fresh task.
 */
package cn.cyrilia.cloudtask.module.settings;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.module.main.MainActivity;
import cn.cyrilia.cloudtask.utils.Utils;

/**
 * Settings Page
 */
public class SettingsActivity extends ActionBarActivity {

    /**
     * The same tag is used for the first add and for the re-add after a theme switch.
     */
    public static final String SETTINGS_FRAGMENT = "settings_fragment";
    private LinearLayout settings_container_ll;

    private FrameLayout mFragmentFl;

    /**
     * Held as the SettingsView interface, and cast to Fragment for transactions, so the instance
     * must be a SettingsFragment.
     */
    private SettingsView settingsFragment = null;
    private FrameLayout mRootFl;
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Not a BaseActivity: the stored night mode is applied here too.
        if (getSharedPreferences("myPreference", MODE_PRIVATE).getBoolean("night_mode", false)) {
            // setTheme has to run before super.onCreate and setContentView, or the layout would be
            // inflated with the default style.
            setTheme(R.style.CloudTask_Base_Night);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mRootFl = (FrameLayout) findViewById(R.id.settings_root_fl);
        mFragmentFl = (FrameLayout) findViewById(R.id.settings_fragment_fl);
        settings_container_ll = (LinearLayout) findViewById(R.id.settings_container_ll);
        mHandler = new Handler();

        Utils.setContentViewStatusBarPaddingOverKitKat(this,R.attr.Lydia_default_bg_color_blue);
        
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.settings_fragment_fl,(Fragment)settingsFragment,SETTINGS_FRAGMENT).commit();


        // The steps inside onStart run in this order: show the overlay, remove the fragment,
        // schedule the re-add, then start the fade.
        settingsFragment.setChangeThemeListener(new SettingsFragment.OnChangeThemeListener() {
            @Override
            public void onStart(final ImageView imageView) {
                // Added as the last child of the root FrameLayout, so it draws above the fragment
                // container and hides the rebuild.
                mRootFl.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

                // An empty click listener still makes the overlay clickable, so taps during the
                // fade are consumed instead of reaching the views underneath.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });

                if(settingsFragment != null){
                    Log.e("settings", "remove settings fragment");
                    getFragmentManager().beginTransaction().remove((Fragment)settingsFragment).commit();
                }

                // The 200 ms delay lets the removal commit, and lets the preference flip and
                // setTheme at animation start run, before the fragment is attached again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setContentViewStatusBarPaddingOverKitKat(SettingsActivity.this,R.attr.Lydia_default_bg_color_blue);
                        getFragmentManager().beginTransaction().replace(R.id.settings_fragment_fl, (Fragment) settingsFragment, SETTINGS_FRAGMENT).commit();
                    }
                },200);

                // The 500 ms fade outlasts the 200 ms re-add, so the rebuilt settings are already
                // underneath when the overlay clears.
                imageView.animate().setDuration(500).alpha(0).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        SharedPreferences preferences = SettingsActivity.this.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Toggles the flag: true becomes false with the Day style, and false
                        // becomes true with the Night style. Each switch records the time stamp,
                        // and commit writes synchronously, so a relaunch reads the new value.
                        boolean nightMode = preferences.getBoolean("night_mode",false);
                        if(nightMode){
                            editor.putBoolean("night_mode",false);
                            editor.putLong("night_mode_time_stamp",System.currentTimeMillis());
                            editor.commit();
                            setTheme(R.style.CloudTask_Base_Day);

                        } else {
                            editor.putBoolean("night_mode", true);
                            editor.putLong("night_mode_time_stamp",System.currentTimeMillis());
                            editor.commit();
                            setTheme(R.style.CloudTask_Base_Night);

                        }


                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removes the overlay once the fade has finished, so it no longer blocks
                        // touches.
                        mRootFl.removeView(imageView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        });




    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(settingsFragment != null) {
            // After a theme switch, NEW_TASK|CLEAR_TASK discards the existing activities, and
            // MainActivity starts over in the new theme instead of returning to screens styled
            // with the old one.
            if (settingsFragment.getIsChangeTheme()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        }



    }



    @Override
    protected void onStop() {
        super.onStop();
    }


}
