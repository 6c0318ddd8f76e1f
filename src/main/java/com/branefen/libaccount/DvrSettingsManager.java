/*
 * Keeps the latest settings reported for the bound recorder device in a singleton.
 * sendRequestDeviceSettingsCmd asks the remote API to request settings and records the outcome in
 * a status field. getDeviceSettings fetches them and copies them into fields through
 * setupSettingsData. Both first look up the bound device IMEI, and with none bound they do
 * nothing. The getters read the shared fields, and resetSettingsData restores the defaults.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.entity.remote.RemoteDeviceSettingsEntity;
import com.branefen.libaccount.http.inface.dvr4G.DeviceSettingsCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RequestDeviceSettingsResultCallBack;

public class DvrSettingsManager {
    /**
     * Local volume scale. getDerVol maps the device's codes onto these four values, and MID is the
     * fallback.
     */
    public static final int DVR_VOLUME_MIN = 0;
    public static final int DVR_VOLUME_LOW = 2;
    public static final int DVR_VOLUME_MID = 4;
    public static final int DVR_VOLUME_MAX = 7;

    private final String TAG = DvrSettingsManager.class.getSimpleName();

    public static final DvrSettingsManager getInstance() {
        return DvrSettingsManager.Holder.INSTANCE;
    }

    /**
     * These defaults match resetSettingsData, except that mVersionInfo starts as null while a
     * reset sets it to "".
     */
    private String mGetSn = "";
    private int mSdcardLeft = 0;
    private int mSdcardTotal = 0;
    private int mSdcardDvrDir = 0;
    private String mVersionInfo;
    private int mDvrSaveTime = 120;
    private String mDvrMode = "normal";
    private boolean mGpsWaterMark = true;
    private int mGsensorSensity = 1;
    private int mDvrVolumeCur = DVR_VOLUME_MID;
    private boolean mDvrMute;
    private boolean mEDogEnable;
    /**
     * Set to 0 when a request starts, 1 on success and 2 on failure. resetSettingsData does not
     * clear it.
     */
    private int isSendRequestCmd = 0;

    public void sendRequestDeviceSettingsCmd(){
        LogUtils.d(TAG,"sendRequestDeviceSettingsCmd,not send,wait for DVR system ready");

        // With no bound IMEI the request is skipped entirely, and isSendRequestCmd keeps its old
        // value.
        String sn = BindDevicesManager.getInstance().getDeviceImei();
        LogUtils.d(TAG,"sendRequestDeviceSettingsCmd,sn=" + sn);
        if(!TextUtils.isEmpty(sn)){
            // Cleared before the call so an earlier result isn't mistaken for this one. The
            // callback later overwrites it.
            isSendRequestCmd = 0;
            RemoteApiManager.getInstance().requestDvrSetting(sn, new RequestDeviceSettingsResultCallBack() {
                @Override
                public void onRequestSuccess() {
                    LogUtils.d(TAG,"sendRequestDeviceSettingsCmd,onRequestSuccess");
                    isSendRequestCmd = 1;
                }

                @Override
                public void onRequestFailure(int code, String msg) {
                    LogUtils.d(TAG,"sendRequestDeviceSettingsCmd,onRequestFailure");
                    isSendRequestCmd = 2;
                }
            });
        }

    }

    /**
     * Only fetches when sn equals the bound IMEI, ignoring case. For example, "abc1" matches
     * "ABC1". A different or empty bound value does nothing.
     */
    public void getDeviceSettings(final String sn) {
        LogUtils.d(TAG,"getDeviceSettings,not send,wait for DVR system ready");

        String snBind = BindDevicesManager.getInstance().getDeviceImei();
        LogUtils.d(TAG,"getDeviceSettings,sn=" + sn + ",snBind=" + snBind);

        // 仅在请求的设备与当前绑定设备一致时拉取设置
        if(!TextUtils.isEmpty(snBind)&&snBind.equalsIgnoreCase(sn)){
            RemoteApiManager.getInstance().getDvrSetting(sn, new DeviceSettingsCallBack() {
                @Override
                public void onDeviceSettingsSuccess(RemoteDeviceSettingsEntity response) {
                    LogUtils.d(TAG,"getDeviceSettings,onDeviceSettingsSuccess");
                    // A null response, like a failure, leaves every field at its previous value.
                    if(response!=null){
                        setupSettingsData(response);
                    }
                }

                @Override
                public void onDeviceSettingsFailure(int errorNo, String msg) {
                    LogUtils.d(TAG,"getDeviceSettings,onDeviceSettingsFailure");
                }
            });
        }

    }
    /**
     * Puts the fields back to their defaults. It changes neither isSendRequestCmd nor the binding.
     */
    public void resetSettingsData(){
        mGetSn = "";
        mSdcardLeft = 0;
        mSdcardTotal = 0;
        mSdcardDvrDir = 0;
        mVersionInfo = "";
        mDvrSaveTime = 120;
        mDvrMode = "normal";
        mGpsWaterMark = true;
        mGsensorSensity = 1;
        mDvrVolumeCur = DVR_VOLUME_MID;
        mDvrMute = false;
        mEDogEnable = false;
    }

    /**
     * Called only with a non-null response. It overwrites every settings field in one pass.
     */
    private void setupSettingsData(RemoteDeviceSettingsEntity response) {
        String sn = response.getSn();
        int resRate = response.getResRate();
        int videoTimes = response.getVideoTimes();
        int waterMark = response.getWaterMark();
        double totalMemory = response.getTotalMemory();
        double surplusMemory = response.getSurplusMemory();
        double usedMemory = response.getUsedMemory();
        int videoQuality = response.getVideoQuality();
        int slienceVideo = response.getSlienceVideo();
        int voiceRate = response.getVoiceRate();
        String version = response.getSoftVersion();
        int eDogEnable = response.getBroadcastVoice();

        mGetSn = sn;
        // Shifted down by one and not clamped. A rate of 2 gives 1, and 0 gives -1.
        mGsensorSensity = resRate - 1;

        int videoTime = videoTimes;
        // 录像时长需为整分钟，否则使用默认值
        if (videoTime % 60 == 0) {
            mDvrSaveTime = videoTime;
        } else {
            mDvrSaveTime = 120;
        }
        mVersionInfo = version;


        // Only quality 2 selects "high". Every other value, including unknown ones, becomes
        // "normal".
        if (videoQuality == 2) {
            mDvrMode = "high";
        } else {
            mDvrMode = "normal";
        }

        // Only exactly 1 counts as true. The same rule applies to the watermark and eDogEnable
        // flags below.
        mDvrMute = slienceVideo == 1;

        // The double-to-int cast drops the fraction, so 15.9 becomes 15. Java clamps values beyond
        // int range to the int limits and turns NaN into 0.
        mSdcardTotal = (int) (totalMemory);
        mSdcardLeft = (int) (surplusMemory);
        mSdcardDvrDir = (int) (usedMemory);


        mGpsWaterMark = waterMark == 1;

        mDvrVolumeCur = getDerVol(voiceRate);

        mEDogEnable = eDogEnable == 1;
    }

    /**
     * The stored int widens to long, so values are limited by the int casts above.
     */
    public long getSdcardLeft() {
        return mSdcardLeft;
    }

    public long getSdcardTotal() {
        return mSdcardTotal;
    }

    public long getSdcardDvrDir() {
        return mSdcardDvrDir;
    }

    public String getVersionInfo() {
        return mVersionInfo;
    }

    public int getDvrSaveTime() {
        return mDvrSaveTime;
    }

    public String getDvrMode() {
        return mDvrMode;
    }

    public boolean isGpsWaterMark() {
        return mGpsWaterMark;
    }

    public int getGsensorSensity() {
        return mGsensorSensity;
    }

    public int getDvrVolumeCur() {
        return mDvrVolumeCur;
    }

    public boolean isDvrMute() {
        return mDvrMute;
    }

    /**
     * Empty until the first successful fetch, then the sn the response reported. That sn can
     * differ in case from the requested one.
     */
    public String getGetSn() {
        return mGetSn;
    }

    public boolean isEDogEnable() {
        return mEDogEnable;
    }

    private static class Holder {
        private static final DvrSettingsManager INSTANCE = new DvrSettingsManager();
    }

    // 将设备上报的音量等级映射为本地音量值
    private int getDerVol(int voiceRate) {
        int currentVol = DVR_VOLUME_MID;


        // Code 1 gives 0, 2 gives 2 and 4 gives 7, so 4 maps to MAX, not MID. Any other code, such
        // as 3, keeps the default of 4.
        switch (voiceRate) {
            case 0x1:
                currentVol = DVR_VOLUME_MIN;
                break;
            case 0x2:
                currentVol = DVR_VOLUME_LOW;
                break;
            case 0x4:
                currentVol = DVR_VOLUME_MAX;
                break;
        }
        return currentVol;
    }

}
