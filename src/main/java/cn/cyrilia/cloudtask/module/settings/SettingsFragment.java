package cn.cyrilia.cloudtask.module.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.module.aboutUs.LicenseActivity;

/**
 * Settings page: the night-mode switch and the licence entry. SettingsActivity removes and re-adds
 * this same instance after a switch, so the views are rebuilt and the state re-read every time.
 */
public class SettingsFragment extends Fragment implements SettingsView {

    private boolean mIsChangeTheme = false;
    private OnChangeThemeListener mChangeThemeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        SwitchCompat nightModeSwitch = (SwitchCompat) view.findViewById(R.id.settings_night_mode_switch);
        nightModeSwitch.setChecked(getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE).getBoolean("night_mode", false));

        // onBackPressed, not finish, so SettingsActivity can restart MainActivity after a switch.
        view.findViewById(R.id.settings_back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The stored mode is flipped by SettingsActivity; this only hands it a picture of the
        // current screen as the cover.
        view.findViewById(R.id.settings_night_mode_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View decorView = getActivity().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
                decorView.draw(new Canvas(bitmap));
                ImageView cover = new ImageView(getActivity());
                cover.setImageBitmap(bitmap);
                setIsChangeTheme(true);
                mChangeThemeListener.onStart(cover);
            }
        });
        view.findViewById(R.id.settings_license_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LicenseActivity.class));
            }
        });
        return view;
    }

    @Override
    public void setIsChangeTheme(boolean value) {
        mIsChangeTheme = value;
    }

    @Override
    public boolean getIsChangeTheme() {
        return mIsChangeTheme;
    }

    @Override
    public void setChangeThemeListener(OnChangeThemeListener listener) {
        mChangeThemeListener = listener;
    }

    public interface OnChangeThemeListener {
        void onStart(ImageView imageView);
    }
}
