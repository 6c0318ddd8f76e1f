/*
 * Manages live preview and capture commands for the recorder through one shared instance.
 * initLiveStreamUrl asks the recorder which preview format it uses and turns the answer into an
 * rtsp or http URL, which getLiveStreamUrl then returns. The isGettingUrl flag allows one request
 * in flight, and cancelGetUrl uses it to make a pending reply be ignored. Every address comes from
 * WifiDvrConfig.DVR_WIFI_IP, and toasts appear only after setContext.
 */
package com.branefen.mstar.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.http.HttpRequestManager;

import java.net.URL;

public class MStarLivePlayManager {

    private final String TAG=MStarLivePlayManager.class.getSimpleName();


    /**
     * Set when a preview request is sent and cleared by its reply or by cancelGetUrl; while it is
     * set, new requests are refused.
     */
    private boolean isGettingUrl = false;
    private boolean isSHMstar2PlayerStatusRecording = false;
    /**
     * Stays null until a reply is parsed; once it is set, initLiveStreamUrl stops asking.
     */
    private String mLiveStreamUrl;

    private Context mContext;


    public static MStarLivePlayManager instance() {
        return MStarLivePlayManager.Holder.INSTANCE;
    }

    private static class Holder {
        private static final MStarLivePlayManager INSTANCE = new MStarLivePlayManager();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private void setLiveStreamUrl(String url) {
        this.mLiveStreamUrl = url;
    }


    public String getLiveStreamUrl() {
        return mLiveStreamUrl;
    }

    /**
     * 取消正在进行的url请求
     */
    public void cancelGetUrl() {
        // Only clears the flag, so the request still runs, but its reply is ignored when it
        // arrives.
        if (isGettingUrl) {
            isGettingUrl = false;
        }
    }

    public void initLiveStreamUrl() {

        LogUtils.d("MStarLive", new Object[]{"initLiveStreamUrl,isGettingUrl=" + isGettingUrl +
                ",\nmLiveStreamUrl=" + mLiveStreamUrl});
        // Skips the fetch while one is pending or a URL is already stored, so a known URL is not
        // requested again.
        if (!isGettingUrl && TextUtils.isEmpty(mLiveStreamUrl)) {
            cmdGetLiveUrl();
        }
    }

    /**
     * 获取直播链接.
     */
    public void cmdGetLiveUrl() {
        LogUtils.d("MStarLive", new Object[]{"cmdGetLiveUrl"});
        if (isGettingUrl) {
            toastShow("正在请求中,请稍后!");
            return;
        }
        String CamIp = WifiDvrConfig.DVR_WIFI_IP;
        LogUtils.d("MStarLive", new Object[]{"cmdGetLiveUrl,CamIp=" + CamIp});
        // Re-reads the gateway when DVR_WIFI_IP was not yet set; a found address is stored there,
        // where the request and the stream URL read it.
        if (TextUtils.isEmpty(CamIp)) {
            LogUtils.d("MStarLive", new Object[]{"cmdGetLiveUrl,CamIp=null,get again."});
            CamIp = MStarConnectManager.getInstance().getIp(mContext);
            LogUtils.d("MStarLive", new Object[]{"cmdGetLiveUrl,step 2 CamIp=" + CamIp});
        }
        if (TextUtils.isEmpty(CamIp)) {
            toastShow("获取记录仪网络地址失败,请稍后重试!");
            return;
        }
        WifiDvrConfig.DVR_WIFI_IP = CamIp;
        // Set only after the address checks pass, so a failed lookup leaves a later call free to
        // retry.
        isGettingUrl = true;

        URL url = CameraCommand.cmdPreviewRtsp();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                if (isGettingUrl) {
                    // The flag is cleared before any check, so an empty or unusable reply leaves
                    // mLiveStreamUrl null and lets the next initLiveStreamUrl call try again.
                    isGettingUrl = false;
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    // Takes the text after the first PROPERTY_PREVIEW_RTSP= and cuts it at the
                    // line separator. For that key followed by =3 and a newline, type is 3 and the
                    // H264_AAC rtsp URL is chosen. A reply without the key splits into fewer than
                    // two parts and ends here.
                    String[] params = response.split(WifiDvrConfig.PROPERTY_PREVIEW_RTSP + "=");
                    if (params.length < 2) {
                        return;
                    }
                    String type = params[1].split(System.getProperty("line.separator"))[0];
                    String CamIp = WifiDvrConfig.DVR_WIFI_IP;
                    LogUtils.d("MStarLive", new Object[]{"cmdGetLiveUrl,CamIp=" + CamIp});
                    // The http MJPEG URL is kept when the value is not a number or falls outside 1
                    // to 4, because the catch below swallows the parse error.
                    String liveStreamUrl = "http://" + CamIp + WifiDvrConfig.DEFAULT_MJPEG_PUSH_URL;//此行为默认链接
                    try {
                        int rType = Integer.parseInt(type.trim());
                        switch (rType) {
                            case 1:
                                liveStreamUrl = "rtsp://" + CamIp + WifiDvrConfig.VALUE_RTSP_MJPEG_AAC_URL;
                                break;
                            case 2:
                                liveStreamUrl = "rtsp://" + CamIp + WifiDvrConfig.VALUE_RTSP_H264_URL;
                                break;
                            case 3:
                                liveStreamUrl = "rtsp://" + CamIp + WifiDvrConfig.VALUE_RTSP_H264_AAC_URL;
                                break;
                            case 4:
                                liveStreamUrl = "rtsp://" + CamIp + WifiDvrConfig.VALUE_RTSP_H264_PCM_URL;
                                break;
                        }
                    } catch (Exception e) {
                    }
                    LogUtils.d("MStarLive", new Object[]{"cmdGetLiveUrl,liveStreamUrl =" + liveStreamUrl});

                    setLiveStreamUrl(liveStreamUrl);
                }
            }
        });
    }


    /**
     * 拍照 photo
     */
    public void takePhoto() {

        URL url = CameraCommand.cmdTakePhoto();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                boolean res = false;
                if (TextUtils.isEmpty(response)) {
                    res = false;
                } else {
                    // Success means VALUE_OK appears anywhere in the reply; an empty reply counts
                    // as failure.
                    if (response.contains(WifiDvrConfig.VALUE_OK)) {
                        res = true;
                    }
                }

                toastShow(res ? "抓拍图片成功!" : "抓拍图片失败");
            }
        });

    }


    /** 拍视频 video record
     */
    public void takeRecord() {
        URL url = CameraCommand.cmdTakeRecord();
        HttpRequestManager.instance().requestHttp(url, new HttpRequestManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(String response) {
                boolean res = false;
                if (TextUtils.isEmpty(response)) {
                    res = false;
                } else {
                    if (response.contains(WifiDvrConfig.VALUE_OK)) {
                        res = true;
                    }
                }
                if (res) {
                    //视频正在录制
                    toastShow("开始抓拍视频,");
                } else {
                    //录制状态不变
                    toastShow("视频抓拍失败,请稍后重试");
                }
            }
        });
    }



    private void toastShow(String msg){

        // With no context set, the toast is skipped but the command still runs.
        if (mContext!=null) {
            Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
        }
    }



    public void setLogcatPrint(boolean isPrint){

        // Changes the shared LogUtils config, so logging is switched for the whole app and not
        // only for this class.
        LogUtils.getConfig().setLogSwitch(isPrint);
        LogUtils.getConfig().setConsoleSwitch(isPrint);
    }


}
