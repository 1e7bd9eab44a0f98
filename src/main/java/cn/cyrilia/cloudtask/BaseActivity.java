package cn.cyrilia.cloudtask;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.cyrilia.cloudtask.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so every subclass activity gets the same status bar handling.
        Utils.setContentViewStatusBarPaddingOverKitKat(this, R.attr.Lydia_default_bg_color_blue);
    }
}
