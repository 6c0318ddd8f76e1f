/*
 * Hosts the car-key main fragment and passes it the device serial, user ID and remark read from
 * the launching intent. On start it asks for location permission when it is missing. It handles
 * the result of request code 1, the Bluetooth-enable prompt, according to a static mode: in normal
 * mode it tells the fragment whether it still needs to connect, in BLE mode it starts a scan. The
 * mode is set through the static setMode and shared by every instance.
 */
package com.branefen.aicar.ui.activity.carkey;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.PermissionUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.carkey.CarKeyMainFragment;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libble.manager.BleManager2;
import com.branefen.libble.manager.CarKeyManager;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

public class CarKeyActivity extends MPaasActivity {

    private static final String TAG = CarKeyActivity.class.getSimpleName();
    private CarKeyMainFragment carKeyFragment;
    private String deviceSn;
    private String userId;
    private String remark;
    public static int MODE_NORMAL = 1;
    public static int MODE_BLE = 2;
    /**
     * Static, so a value set by setMode stays in force for later instances until changed; it
     * starts as MODE_NORMAL.
     */
    private static int currentMode = MODE_NORMAL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carkey_main);
        ImmersionBar.with(this)
                .statusBarColor(R.color.title_color)
                .navigationBarColor(R.color.title_color).fitsSystemWindows(true).statusBarDarkFont(true).init();

        Intent intent = getIntent();
        if (intent != null) {
            deviceSn = intent.getStringExtra("sn");
            userId = intent.getStringExtra("userId");
            remark = intent.getStringExtra("remark");
        }
        StatusBarHelper.setStatusBarLightMode(this, false);
        // Runs after the extras are read because a newly created fragment receives them in its
        // argument bundle.
        initFragment();


        requestLocationPermission();

    }


    private void initFragment() {
        // After recreation the existing fragment is found, so a new one is only added when none
        // exists. Otherwise the existing fragment is kept in carKeyFragment for the result handlers.
        CarKeyMainFragment mainFragment = findFragment(CarKeyMainFragment.class);
        carKeyFragment = mainFragment;
        if (mainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("sn", deviceSn);
            bundle.putString("userId", userId);
            bundle.putString("remark", remark);
            carKeyFragment = CarKeyMainFragment.newInstance(bundle);
            loadRootFragment(R.id.layout_carkey_main_content, carKeyFragment);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        CarKeyManager.getInstance().removeListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
        super.onActivityResult(requestCode, resultCode, intentResult);
        // Only request code 1 is handled. OK in normal mode calls setNeedConnect(false), OK in BLE
        // mode starts a BLE scan, cancel in normal mode calls setNeedConnect(true), and cancel in
        // BLE mode does nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //Bluetooth is enabled
                ToastHelper.showShortText("蓝牙已经开启");
                if (MODE_NORMAL == currentMode) {
                    if (carKeyFragment != null) {
                        carKeyFragment.setNeedConnect(false);
                    }
                } else if (MODE_BLE == currentMode) {
                    BleManager2.getInstance().startScan();
                }
            } else if (resultCode == RESULT_CANCELED) {
                //Bluetooth is not enabled
                if (MODE_NORMAL == currentMode && carKeyFragment != null) {
                    carKeyFragment.setNeedConnect(true);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission results are not inspected, so a denial does not stop the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestLocationPermission() {
        // Runtime requests exist from API 23; on older versions permissions are granted at install
        // and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Sent when either permission is missing, with code 1; the answer arrives in
                // onRequestPermissionsResult, not onActivityResult.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1
                );
            }
        }
    }

    /**
     * Any value other than MODE_NORMAL or MODE_BLE is accepted and makes onActivityResult take no
     * action.
     */
    public static void setMode(int mode) {
        currentMode = mode;
    }

}
