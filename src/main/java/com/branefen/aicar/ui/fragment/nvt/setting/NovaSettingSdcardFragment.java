/*
 * Shows the state and capacity of the device's SD card and lets the user format it through
 * NvtKitModel. initViews creates the handler and asks for the card state. onTextReceived posts
 * 256, updateSdState marks states "1" and "2" as ready and queries the size, and onSizeReceived
 * stores it and posts 257 to display it. Confirming the format dialog sets pendingOp to 7 and
 * sends the format request. Its onResult posts 258, which shows a toast and queries the state
 * again. Every device callback goes through the handler so that views are touched on the main
 * thread.
 */
package com.branefen.aicar.ui.fragment.nvt.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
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

public class NovaSettingSdcardFragment  extends BaseFragment implements DeviceConnectionManager.CarListener {

    private View rootView;

    /**
     * Set only by updateSdState; the format button opens the dialog only when it is true and shows
     * a toast otherwise.
     */
    private boolean sdcardReady = false;
    private TextView sizeText;
    private Button formatButton;
    private GlDialog formatDialog;
    /**
     * Holds the operation code whose onResult this screen should react to; -1 means none, and 7 is
     * set when a format is confirmed.
     */
    private int pendingOp = -1;
    /**
     * Static, so all instances share one handler and the one created most recently receives the
     * messages.
     */
    private static NovaSettingSdcardFragment.SdcardHandler handler;
    /**
     * Static holder for the last size reported by the device; the 257 message carries no payload
     * and reads this field instead.
     */
    private static long sdcardSize;

    public static NovaSettingSdcardFragment newInstance() {
        Bundle args = new Bundle();
        NovaSettingSdcardFragment fragment = new NovaSettingSdcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private NvtResultCallback storageListener = new NvtResultCallback() {
        @Override
        public void onResult(boolean result) {
           // 7: format sdcard
           if( pendingOp == 7 ){
               // message to update ui
               Message msg = Message.obtain();
               msg.obj = result;
               msg.what = 258;
               handler.sendMessage(msg);
           }
        }

        @Override
        public void onStringReceived(String value) {
        }

        @Override
        public void onSizeReceived(double size) {
            // The size arrives as a double and is cut to a whole long before it is passed to the
            // formatter.
            sdcardSize = (long)size;
            handler.sendEmptyMessage(257);
        }

        @Override
        public void onWifiInfoReceived(String value1, String value2) {

        }

        @Override
        public void onMapReceived(Map map) {

        }

        @Override
        public void onTextReceived(String value1) {
            LogUtils.d("testInfo","state = " + value1);
            // The state text is posted as message 256 instead of updating views here, so
            // updateSdState runs on the handler's thread.
            Message msg = Message.obtain();
            msg.obj = value1;
            msg.what = 256;
            handler.sendMessage(msg);
        }

        @Override
        public void onErrorReceived(String value) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_navo_setting_sdcard_fragment, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        // The Handler is built in onCreateView on the main thread and so binds to the main looper;
        // it must exist before any query below can call back.
        handler = new NovaSettingSdcardFragment.SdcardHandler(this);
        // Registered here and removed in onDestroy, so connection changes can close this screen
        // while it exists.
        DeviceConnectionManager.getInstance().addCarListener(this);
        sizeText = (TextView) rootView.findViewById(R.id.settings_sdcard_size_value);
        formatButton = (Button) rootView.findViewById(R.id.settings_sdcard_format);
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( sdcardReady ){
                    showFormatDialog();
                }else{
                    ToastHelper.showShortText("TF卡不存在，请检查后重试！");
                }
            }
        });

        TextView mTvTitleName = rootView.findViewById(R.id.tv_common_title_name);
        mTvTitleName.setText(R.string.public_settings_sdcard_title);
        rootView.findViewById(R.id.ll_return_view).setOnClickListener(v -> onBackClick(v));

        // Starts the chain: the reply arrives in onTextReceived and then drives the size query.
        NvtKitModel.getInstance().queryName(storageListener);
    }

    private void onBackClick(View v) {
        closeFragment();
    }

    private void closeFragment(){
        // The dialog is dismissed before leaving the screen so it does not stay on top after the
        // fragment is popped.
        if( formatDialog != null ){
            formatDialog.dismiss();
        }

        if (getActivity() != null ){
            ((ISupportActivity)getActivity()).onBackPressed();
        }

    }
    private void showFormatDialog() {
        if (formatDialog == null ){
            // Built once and reused. Cancel only closes the dialog, while confirm starts the
            // format.
            formatDialog = new GlDialog.Builder(getContext())
                    .setCanceledOnTouchOutside(true)
                    .setMessage(R.string.public_format_sdcard)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> {
                        onFormatConfirmed(dialog,which);
                    })
                    .setCancelable(true).buildConfirmDialog();
        }
        formatDialog.show();
    }

    private void onFormatConfirmed(DialogInterface dialog, int which) {
        // pendingOp is set before the request so that the onResult for this request passes the
        // check in storageListener.
        pendingOp = 7;
        NvtKitModel.getInstance().sendFlagSetting("1", storageListener);
    }

    private void updateSdState(String states) {
        if (!TextUtils.isEmpty(states)) {
            int state = -1;
            // Maps the known texts "0", "1" and "2" to codes. Any other non-empty text stays -1,
            // matches no case below and leaves the ready flag and the size text unchanged.
            switch (states) {
                case "0":
                    state = 0;
                    break;
                case "1":
                    state = 1;
                    break;
                case "2":
                    state = 2;
                    break;
            }
            switch (state) {
                case 0:
                    sizeText.setText("未知");
                    sdcardReady =false;
                    break;
                case 1:
                // States 1 and 2 both mark the card ready; the size is requested and shown later
                // through message 257.
                case 2:
                    sdcardReady = true;

                    NvtKitModel.getInstance().querySize(storageListener);

                    break;
            }
        } else {
            // An empty state counts as no card: formatting is blocked and the size shows the
            // unknown text.
            sdcardReady =false;

            sizeText.setText("未知");
        }

    }


    private void showSdSize( long size ) {

        // Formatter.formatFileSize turns the byte count into a short size string with a unit.
        String sdSizeStr = String.format("%1$s", Formatter.formatFileSize(getContext(), size));
        sizeText.setText(sdSizeStr);
    }

    private void showToast( final String msg ){

        ToastHelper.showShortText( msg );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onCarConnected() {
        // Both connection callbacks close the screen whenever the Wi-Fi DVR is not connected,
        // whichever event fired.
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


    /**
     * Holds only a weak reference to the fragment, so queued messages do not keep it alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class SdcardHandler extends Handler {
        private WeakReference<NovaSettingSdcardFragment> fragmentRef;

        private SdcardHandler( NovaSettingSdcardFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NovaSettingSdcardFragment activity = fragmentRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 256:
                        activity.updateSdState((String)msg.obj);
                        break;
                    case 257 :
                        activity.showSdSize( sdcardSize );
                        break;

                    case 258:
                        boolean result = (Boolean)msg.obj;
                        if( result){
                            activity.showToast( "SD卡已格式化完成！" );
                        }else{
                            activity.showToast( "格式化失败，请重试！" );
                        }
                        // After a format, whether it worked or not, the state is queried again so
                        // the ready flag and the size refresh.
                        NvtKitModel.getInstance().queryName(activity.storageListener);
                        break;
                    default:
                        // 不需要的消息，drop掉
                        break;
                }
            }
        }
    }
}
