/*
 * Gets one latitude/longitude fix and reports it to a NativeActionListener. Located chooses a
 * provider path based on which providers are enabled and registers a LocationListener. On the
 * first fix other than (0, 0), and when permission holds, the listener removes the updates and
 * reports success with a list holding one map of latitude and longitude. Failures go through
 * reportLocationFailure. The coordinates, result map and list are instance fields shared between
 * Located and its callback.
 */
package cn.cyrilia.cloudtask.common.webFlowAction.nativeAction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import cn.cyrilia.cloudtask.R;
import cn.cyrilia.cloudtask.utils.Utils;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 获得当前地址的坐标
 */
public class NativeActionGetLocation extends NativeAction {
    /**
     * Context used to start the settings activity in the branch where no provider is enabled.
     */
    public Context mGetLocationContext;
    LocationManager mLocationManager;
    LocationListener mLocationListener;
    /**
     * Last accepted coordinates; they stay 0.0 until a fix arrives.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    /**
     * Single map reused for the result, holding "latitude" and "longitude" as Doubles.
     */
    HashMap mGeoPoint = new HashMap<String, Object>();
    /**
     * List handed to onNativeActionSuccess; the first accepted fix makes its size 1.
     */
    public List<HashMap> returns = new ArrayList<HashMap>();
    /**
     * Listener that reports go to; it is replaced through setNativeActionListener.
     */
    NativeActionListener mActionGetLocationListener;


    public NativeActionGetLocation(Context context, Activity activity, NativeActionListener listener) {
        super(context, activity);
        mGetLocationContext = context;
        mActionGetLocationListener = listener;
    }

    /**
     * Has three paths. If neither GPS nor network is enabled, it opens location settings, shows a
     * toast and reports failure at once. If network is enabled, it requests coarse updates after a
     * one-second delay. If only GPS is enabled, it shows a snackbar linking to settings and
     * requests fine updates immediately. Without location permission, either request reports
     * failure instead.
     */
    public void Located() {
        //获取到LocationManager对象
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Built fresh on each call and stored in a field so that the callback can pass itself to
        // removeUpdates.
        mLocationListener = new LocationListener() {
            // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            @Override
            public void onLocationChanged(Location location) {
                // A fix at exactly (0, 0) is treated as empty and ignored, so updates keep coming.
                if (location.getLongitude() == 0 && location.getLatitude() == 0) {
                    Log.e("located", "location 为空");
                } else {
                    mLatitude = location.getLatitude();
                    mLongitude = location.getLongitude();
                    mGeoPoint.put("latitude", mLatitude);
                    mGeoPoint.put("longitude", mLongitude);
                    returns.add(mGeoPoint);
                    // Success is reported only when the list holds exactly one entry, which is the
                    // first accepted fix.
                    if (returns.size() > 0 && returns.size() == 1) {
                        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Updates are removed before success is reported, so no further fixes
                            // arrive after the result.
                            mLocationManager.removeUpdates(mLocationListener);
                            try {
                                mActionGetLocationListener.onNativeActionSuccess(returns);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("located", "on status changed");
            }

            // Provider被enable时触发此函数，GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
                Log.e("located", "on provider enabled");
                Log.e("located", "provider:" + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e("located", "on provider disabled");
                Log.e("located", "provider:" + provider);
            }
        };
        // These criteria are used only by the GPS-only branch below; the network branch builds its
        // own.
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 转到手机设置界面，用户设置GPS
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mGetLocationContext.startActivity(intent); // 设置完成后返回到原来的界面
            Toast.makeText(mContext, Utils.getStringById(R.string.high_accuracy_and_restart_cloud_task), Toast.LENGTH_SHORT).show();
            // Failure is reported at once, so the flow does not wait for the user to change the
            // settings.
            reportLocationFailure();
        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Counts 1000 ms in 100 ms ticks; the ticks do nothing, and the request runs in
            // onFinish one second later.
            CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    // If neither permission is granted, no request is made and the listener
                    // is told of the failure.
                    if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        // With enabledOnly false, getBestProvider chooses from all providers that
                        // match coarse accuracy. Updates are requested every 100 ms with a 0 m
                        // minimum distance.
                        mLocationManager.requestLocationUpdates(mLocationManager.getBestProvider(criteria, false),
                                100, 0, mLocationListener);
                    } else {
                        reportLocationFailure();
                    }
                }
            };
            countDownTimer.start();
        } else {


            // The snackbar stays for 6000 ms and its action opens location settings; the request
            // below is made whether or not the action is tapped.
            SnackbarManager.show(
                    Snackbar.with(mContext) // context
                            .text(Utils.getStringById(R.string.open_high_accuracy_position)) // text to display
                            .actionLabel(Utils.getStringById(R.string.enter_position_settings)) // action button label
                            .actionColor(Color.parseColor("#2d91e1")) // action button label color
                            .duration(6000)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                    mContext.startActivity(intent); // 设置完成后返回到原来的界面
                                }
                            }),
                    mActivity);
            // Fine accuracy is added to the criteria built above, and the request is made right
            // after the snackbar is shown, if fine permission is granted; else the listener is told
            // of the failure.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationManager.requestLocationUpdates(mLocationManager.getBestProvider(criteria, false),
                        100, 0, mLocationListener);
            } else {
                reportLocationFailure();
            }
        }
    }


    /**
     * Sends the fixed position-failure string; a JSONException from the listener is only printed.
     */
    private void reportLocationFailure() {
        try {
            mActionGetLocationListener.onNativeActionFailure(Utils.getStringById(R.string.position_fail));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the parent's listener and this class's copy in step, because this class reports only
     * through its own copy.
     */
    @Override
    public void setNativeActionListener(NativeActionListener listener) {
        super.setNativeActionListener(listener);
        mActionGetLocationListener = listener;
    }
}
