/*
 * Hosts the personal settings fragment and handles a city change. openCitySelector starts
 * MineUserCityActivity with request code 101, and onActivityResult reads the chosen province and
 * city from its result and sends them to AccountManager. On success, the fragment is given the new
 * city name. selectedCityName carries that name from the result handler to the success callback.
 */
package com.branefen.aicar.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.mine.PersonalSettingFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.inface.person.UpdataAccountCityCallBack;

public class MyAccountInfoActivity extends MPaasActivity implements View.OnClickListener, UpdataAccountCityCallBack {

    private static final String TAG = MyAccountInfoActivity.class.getSimpleName();


    private PersonalSettingFragment settingFragment;

    /**
     * Set just before the update request, and shown in the fragment only once that request
     * succeeds.
     */
    private String selectedCityName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_info);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initFragment();
    }


    private void initFragment(){
        // 加载渲染界面
        settingFragment = findFragment(PersonalSettingFragment.class);
        // A new fragment is created and loaded only when findFragment returns none, so an existing
        // one is kept.
        if (settingFragment == null) {
            settingFragment = PersonalSettingFragment.newInstance();
            loadRootFragment(R.id.layout_my_account_info_content ,settingFragment);
        }
    }

    @Override
    public void onClick(View v){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG,"onActivityResult,requestCode ="+requestCode+",resultCode="+resultCode);
        // A selector left with Back sets no result and returns null data, which ends here.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // 101 must match the request code used in openCitySelector.
            if (requestCode == 101) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // provincename1 is the province name without the 市/省 suffix. Both ids default
                    // to 0 when absent.
                    String provinceName = bundle.getString("provincename1");
                    int provinceId = bundle.getInt("provinceId", 0);
                    selectedCityName = bundle.getString("cityname");
                    int cityId = bundle.getInt("cityId", 0);
                    // 更改城市接口
                    AccountManager.getInstance().updateAccountCityDetail(provinceId, provinceName, cityId, selectedCityName, this, this);
                }
            }
        }
    }

    @Override
    public void onUpdataAccountCitySuccess() {
        ToastHelper.showShortResId(this, R.string.public_settings_city_edit_success);
        if (settingFragment != null) {
            settingFragment.updateCityName(selectedCityName);
        }
    }

    @Override
    public void onUpdataAccountCityFailure(int errorCode, String errorMessage) {
        ToastHelper.showShortResId(this, R.string.public_settings_city_edit_failed);
    }

    public void openCitySelector() {
        Intent intent = new Intent(this, MineUserCityActivity.class);
        // The selector's answer arrives in onActivityResult above.
        startActivityForResult(intent, 101);
    }

}
