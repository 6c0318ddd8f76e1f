/*
 * Shows a prompt after a device capture succeeds and publishes matching system messages on the
 * EventBus. Two entry points build a push dialog: one uses the context stored by setContext, the
 * other a caller's activity context. Both replace any dialog still showing and fall back to a
 * toast when the context has no live activity. Confirming the dialog opens an image browser or a
 * video player for the captured URL. Each show call writes the deviceType field, which
 * postSysMessage reads afterwards to choose the message prefix.
 */
package com.branefen.aicar.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.ui.activity.brow.PhotoBrowActivity;
import com.branefen.aicar.ui.fragment.hc.HCVideoPlayerActivity;
import com.branefen.aicar.ui.fragment.hc.live.SysMessageEvent;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc: 抓拍成功提示与消息推送帮助类
 */
public class CaptureDialogHelper {

    private final String tag = CaptureDialogHelper.class.getSimpleName();

    /**
     * Must be set through setContext before showCaptureDialog; with a null context that method
     * returns without showing or posting anything. Dialog confirmation reads it again at click
     * time, so a later setContext changes where the preview starts.
     */
    private Context context;

    private String deviceType = null;

    public static CaptureDialogHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private GlDialog dialog = null;

    public void showCaptureDialog(String imgUrl, boolean isImage, String type) {
        LogUtils.d(new Object[]{tag, "showCaptureDialog2,isImage =" + isImage + ",deviceType =" + type + ",url =" + imgUrl});
        if (context == null) {
            return;
        }
        deviceType = type;
        // Only a dialog that is still showing is dismissed; one already closed is simply replaced
        // by the new one built below.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        dialog = new GlDialog.Builder(context)
                .setTitle("消息提醒")
                .setMessage(isImage ? "图片抓拍成功" : "视频抓拍成功")
                .setPositiveButton("", (dialog, which) -> onDialogConfirm(imgUrl, isImage, dialog, which))
                .setCanceledOnTouchOutside(false)
                .buildPushDialog();
        // The dialog is shown only when its context resolves to an activity that is not finishing;
        // otherwise the same success text appears as a short toast.
        if (AppUtils.getActivity(dialog.getContext()) != null) {
            if (!AppUtils.getActivity(dialog.getContext()).isFinishing()) {
                dialog.show();
            } else {
                ToastHelper.showShortText(!isImage ? "视频抓拍成功" : "图片抓拍成功");
            }
        } else {
            ToastHelper.showShortText(!isImage ? "视频抓拍成功" : "图片抓拍成功");
        }
        // Type "1" marks an image and "2" a video, and the payload is the capture URL; the stored
        // message is posted separately afterwards.
        SysMessageEvent sysMessageEvent = new SysMessageEvent();
        sysMessageEvent.setType(isImage ? "1" : "2");
        sysMessageEvent.setPayload(imgUrl);
        EventBus.getDefault().post(sysMessageEvent);
        postSysMessage(imgUrl, isImage);
    }

    /**
     * Builds the stored message from a server push rather than a local capture. Time, URL and
     * position come from the push bean, the device serial comes from the bound device's IMEI, and
     * the prefix comes from the bound device type instead of the deviceType field. A null bean
     * posts nothing.
     */
    public void postPushMessage(PushJlySysMsgBean pushJlySysMsgBean, boolean isImage) {
        if (pushJlySysMsgBean == null) {
            return;
        }
        String userId = "";
        if (BindDevicesManager.getInstance().getCurrentDevice() != null) {
            Integer devicesUserId = BindDevicesManager.getInstance().getCurrentDevice().getUserId();
            if (devicesUserId != null) {
                userId = String.valueOf(devicesUserId);
            }

        }
        String msg = isImage ? "实时拍照图片已上传成功，点击查看" : "实时视频已上传成功，点击查看";
        String deviceSn = BindDevicesManager.getInstance().getDeviceImei();
        SysMsgBean sysMsgBean = new SysMsgBean();
        // Message type 2 is an image and 4 a video. For example, an image from device type
        // WIFI_AIBOX gives the content 你的AI-BOX实时拍照图片已上传成功，点击查看, while any other type uses the 记录仪
        // prefix.
        sysMsgBean.setMsgType(isImage ? 2 : 4);
        sysMsgBean.setMsgState(2);
        String deviceTypeTemp = BindDevicesManager.getInstance().getDeviceTypeId();
        String prefix = "你的" + ("WIFI_AIBOX".equals(deviceTypeTemp) ? "AI-BOX" : "记录仪");
        sysMsgBean.setMsgContent(prefix + msg);
        sysMsgBean.setMsgTime(pushJlySysMsgBean.getCreateTime());
        sysMsgBean.setMsgUrl(pushJlySysMsgBean.getUrl());
        sysMsgBean.setUserId(userId);
        sysMsgBean.setDeviceSn(deviceSn);
        sysMsgBean.setPosition(pushJlySysMsgBean.getAddress());
        EventBus.getDefault().post(sysMsgBean);
    }

    private void postSysMessage(String imgUrl, boolean isImage) {

        // userId stays an empty string when no device is current or the device has no user id.
        String userId = "";
        if (BindDevicesManager.getInstance().getCurrentDevice() != null) {
            Integer devicesUserId = BindDevicesManager.getInstance().getCurrentDevice().getUserId();
            if (devicesUserId != null) {
                userId = String.valueOf(devicesUserId);
            }

        }
        String msg = isImage ? "实时拍照图片已上传成功，点击查看" : "实时视频已上传成功，点击查看";
        String deviceSn = "";
        SysMsgBean sysMsgBean = new SysMsgBean();
        sysMsgBean.setMsgType(isImage ? 2 : 4);
        sysMsgBean.setMsgState(2);
        String prefix = "你的" + ("WIFI_AIBOX".equals(deviceType) ? "AI-BOX" : "记录仪");
        sysMsgBean.setMsgContent(prefix + msg);
        // Unlike the push variant, the time is taken now, the serial and position are left empty,
        // and the prefix follows the deviceType saved by the last show call.
        sysMsgBean.setMsgTime(CommonUtils.getCurrentTime());
        sysMsgBean.setMsgUrl(imgUrl);
        sysMsgBean.setUserId(userId);
        sysMsgBean.setDeviceSn(deviceSn);
        sysMsgBean.setPosition("");
        EventBus.getDefault().post(sysMsgBean);
    }

    private void onDialogConfirm(String imgUrl, boolean isImage, DialogInterface dialog, int which) {
        openPreview(context, imgUrl, isImage);
    }

    public void showCaptureDialogInContext(Context activityContext, String imgUrl, boolean isImage, String type) {
        LogUtils.d(new Object[]{tag, "showCaptureDialog2,isImage =" + isImage + ",deviceType =" + type + ",url =" + imgUrl});
        if (activityContext == null) {
            return;
        }
        deviceType = type;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        dialog = new GlDialog.Builder(activityContext)
                .setTitle("消息提醒")
                .setMessage(isImage ? "图片抓拍成功" : "视频抓拍成功")
                .setPositiveButton("", (dialog, which) -> onDialogConfirmInContext(activityContext, imgUrl, isImage, dialog, which))
                .setCanceledOnTouchOutside(true)
                .buildPushDialog();
        if (AppUtils.getActivity(dialog.getContext()) != null) {
            if (!AppUtils.getActivity(dialog.getContext()).isFinishing()) {
                dialog.show();
            } else {
                ToastHelper.showShortText(!isImage ? "视频抓拍成功" : "图片抓拍成功");
            }
        } else {
            ToastHelper.showShortText(!isImage ? "视频抓拍成功" : "图片抓拍成功");
        }
        // For device type WIFI_DVR_XJ, compared ignoring case, the stored system message is
        // skipped; every other type posts it.
        if(!"WIFI_DVR_XJ".equalsIgnoreCase(type)){
            postSysMessage(imgUrl, isImage);
        }
    }

    private void onDialogConfirmInContext(Context activityContext, String imgUrl, boolean isImage, DialogInterface dialog, int which) {
        openPreview(activityContext, imgUrl, isImage);
    }

    private void openPreview(Context context, String imgUrl, boolean isImage) {
        Intent itemIntent;
        if (isImage) {
            itemIntent = new Intent(context, PhotoBrowActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-activity context such as
            // the application context.
            itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itemIntent.putExtra("push_img_url", imgUrl);
            itemIntent.putExtra("push_img_time", CommonUtils.getCurrentTime());
            itemIntent.putExtra("push_img_position", "");
            LogUtils.i(new Object[]{tag, "PhotoBrowActivity push_img_url =" + imgUrl});
        } else {
            itemIntent = new Intent(context, HCVideoPlayerActivity.class);
            itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itemIntent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, imgUrl);
            // The player gets the URL with a URL type of 3; images instead get the current time
            // and an empty position as extras.
            itemIntent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, 3);
            LogUtils.i(new Object[]{tag, "UrlVideoBrowActivity video_url =" + imgUrl});
        }
        context.startActivity(itemIntent);
    }


    private static class InstanceHolder {
        private static final CaptureDialogHelper INSTANCE = new CaptureDialogHelper();
    }

}
