/*
 * Shows the device firmware version and lets the user confirm a factory reset through NvtKitModel.
 * onCreateView calls bindViews before initViews, because initViews adds the click listener to the
 * button that bindViews looks up. The version query answers through onStringReceived, which posts
 * 272 so showVersion runs on the main thread. Confirming the reset dialog sets pendingOp to 8 and
 * sends a request on the same listener. Its onResult is forwarded as 273 to a toast only while
 * that op is pending.
 */
package com.branefen.aicar.ui.fragment.nvt.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libnova.device.NvtKitModel;
import com.branefen.libnova.device.NvtResultCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportActivity;

public class NovaSettingVersionFragment extends BaseFragment implements DeviceConnectionManager.CarListener{
    private View rootView;
    private TextView versionText;
    private Button resetButton;
    /**
     * Holds the operation code whose onResult this screen reacts to; -1 means none, and 8 is set
     * when a reset is confirmed.
     */
    private int pendingOp = -1;
    private GlDialog resetDialog;
    /**
     * Static, so every instance shares one handler, and each initViews call replaces it with one
     * tied to the newest fragment.
     */
    private static NovaSettingVersionFragment.VersionHandler handler;

    public static NovaSettingVersionFragment newInstance() {
        Bundle args = new Bundle();
        NovaSettingVersionFragment fragment = new NovaSettingVersionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_nova_setting_version_fragment, null);

        bindViews();
        initViews();

        return rootView;
    }

    private NvtResultCallback versionListener = new NvtResultCallback() {
        @Override
        public void onResult(boolean result) {
            // 8: factory reset
            if( pendingOp == 8 ){
                Message message = Message.obtain();
                message.what = 273;
                message.obj = result;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onStringReceived(String value) {
            // Every string this listener receives is treated as the version text and posted as
            // message 272.
            Message message = Message.obtain();
            message.what = 272;
            message.obj = value;
            handler.sendMessage(message);

        }

        @Override
        public void onSizeReceived(double size) {

        }

        @Override
        public void onWifiInfoReceived(String value1, String value2) {

        }

        @Override
        public void onMapReceived(Map map) {

        }

        @Override
        public void onTextReceived(String value1) {

        }

        @Override
        public void onErrorReceived(String value) {

        }
    };

    private void initViews() {
        // The Handler is created on the main thread in onCreateView, so queued UI updates run on
        // the main looper; it must exist before queryVersion can call back.
        handler = new  NovaSettingVersionFragment.VersionHandler(this);
        DeviceConnectionManager.getInstance().addCarListener(this);
        NvtKitModel.getInstance().queryVersion(versionListener);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
    }

    private void showResetDialog() {
        // Built once and reused. Cancel only closes the dialog, while confirm goes to
        // onResetConfirmed.
        if (resetDialog == null) {
            resetDialog = new GlDialog.Builder(getContext())
                    .setCanceledOnTouchOutside(true)
                    .setMessage(R.string.public_settings_version_reset_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> {
                        onResetConfirmed(dialog, which);
                    })
                    .setCancelable(true).buildConfirmDialog();
        }
        resetDialog.show();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        // pendingOp is set before the request so its onResult passes the check in versionListener
        // and reaches the toast.
        pendingOp = 8;
        NvtKitModel.getInstance().queryConnectionStatus(versionListener);
    }

    private void bindViews() {
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        resetButton = (Button) rootView.findViewById(R.id.settings_version_reset);

        TextView mTvTitleName = rootView.findViewById(R.id.tv_common_title_name);
        mTvTitleName.setText(R.string.public_settings_version_title);
        rootView.findViewById(R.id.ll_return_view).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        closeFragment();
    }

    private void closeFragment(){
        if( resetDialog != null ){
            resetDialog.dismiss();
        }

        if (getActivity() != null ){
            ((ISupportActivity)getActivity()).onBackPressed();
        }
    }

    private void showVersion(String version) {
        // An empty version shows the default string; otherwise the version is inserted into the
        // format resource.
        if (TextUtils.isEmpty(version)) {
            versionText.setText(R.string.public_settings_version_default);
        } else {
            Context context = getContext();
            // Skipped when the fragment is detached and has no context to read resources from.
            if (context != null) {
                String currentVersion = String.format(context.getResources().getString(R.string.public_settings_version_value), version);
                versionText.setText(currentVersion);
            }
        }
    }

    /**
     * Shows one of two toast texts depending on whether the device reported success.
     */
    private void showResetResult( boolean result ){
        String message = "";
        if( result ){
            message = "设备已恢复出厂设置";
        }else{
            message = "恢复出厂设置失败，请重试";
        }
        ToastHelper.showShortText(message);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addCarListener call in initViews, so a destroyed fragment no longer gets
        // connection events.
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onCarConnected() {
        // Both connection callbacks close this screen whenever the Wi-Fi DVR is not connected.
        if( !WifiDvrManager.getInstance().isWifiDvrConnected() ){
            closeFragment();
        }
    }

    @Override
    public void onCarDisconnected() {
        if( !WifiDvrManager.getInstance().isWifiDvrConnected() ){
            closeFragment();
        }
    }

    private static class VersionHandler extends Handler {

        //持有fragment的弱引用，GC时可被回收
        private WeakReference<NovaSettingVersionFragment> fragmentRef;

        private VersionHandler( NovaSettingVersionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are acted on only while the fragment is still reachable; after it has been
            // collected they are dropped.
            NovaSettingVersionFragment activity = fragmentRef.get();
            if (activity != null) {
                switch (msg.what) {

                    case 272:
                        activity.showVersion((String)msg.obj);
                        break;
                    case 273:
                        // The 273 message always carries a Boolean from onResult, so the unboxing
                        // cast matches what was posted.
                        activity.showResetResult((Boolean) msg.obj );
                        break;

                    default:
                        // 不需要的消息，drop掉
                        break;
                }
            }
        }

    }

}
