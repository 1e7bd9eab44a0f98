/*
 * Base activity that applies the night theme when the stored night_mode preference is set, then
 * pads the content view below the status bar using the blue background attribute.
 */
package cn.cyrilia.cloudtask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.cyrilia.cloudtask.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The stored night mode (written by SettingsActivity) replaces the manifest's day theme.
        if (getSharedPreferences("myPreference", MODE_PRIVATE).getBoolean("night_mode", false)) {
            setTheme(R.style.CloudTask_Base_Night);
        }
        // setTheme must run before super.onCreate so that the chosen theme is in place when the
        // window is set up.
        super.onCreate(savedInstanceState);
        Utils.setContentViewStatusBarPaddingOverKitKat(this, R.attr.Lydia_default_bg_color_blue);
    }
}
