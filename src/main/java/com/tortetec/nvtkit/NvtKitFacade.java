/*
 * Static entry point for the app. Most query methods hand their argument straight to one
 * NvtKitClient command and return its string, map or record unchanged, while the player methods
 * drive VideoEngine. setEventHandler gives the handler to NvtKitClient and starts either the
 * ConnectionListener heartbeat or NvtKitClient's connection. startPlayer creates a VideoEngine on
 * first use and loads the live-view link on a LiveViewStarter thread; on later calls it restarts
 * the stream and rebuilds the player from the stored link. The private enabled flag, which this
 * class never changes from true, guards start, stop, pause and resume.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tortetec.wifi.util.ConnectionListener;
import com.tortetec.wifi.util.NetUtils;
import com.tortetec.wifi.util.ProfileRecord;
import com.tortetec.wifi.util.WpsLogger;

import java.util.Map;
import java.util.TreeMap;

public class NvtKitFacade implements WpsLogger {

    private static String version = "1.6.3";
    /**
     * controlEnabled is switched by HeartbeatSocketTask when notification id 9 or 10 arrives.
     */
    public static boolean autoPlay = true, controlEnabled = true, lowLatencyMode = true;
    /**
     * Decides which keep-alive path setEventHandler starts, so it must be set before that call.
     */
    public static boolean heartbeatEnabled = false;
    private static boolean started = false, paused = false,
            recording = false, autoReconnect = true;
    private static int scaleMode = 1;
    private static Handler eventHandler;
    private static boolean enabled = true;
    private static SurfaceView surfaceView;
    private static TextureView textureView;

    /**
     * Only its null state is used, to tell a first startPlayer from later ones; the player itself
     * lives in VideoEngine's static fields.
     */
    private static VideoEngine videoEngine;

    /**
     * Also used as the log tag by LiveViewStarter.
     */
    static String logTag = "NVTKitModel";
    /**
     * log() passes this to Toast, so it must be assigned before log is called.
     */
    static Context appContext;

    public static String queryStatus(int type) {
        return NvtKitClient.sendIntCommand(type);
    }

    /**
     * Clearing restarting ends the LogcatMonitor loop on its next check.
     */
    public static void stopPlayer() {
        if(!enabled)
            return;
        if(videoEngine != null) {
            VideoEngine.getMediaPlayer().stop();
            VideoEngine.restarting = false;
        }
    }

    public static String queryTemplate(String url, String cmd, String param) {
        return NvtKitClient.sendStringCommand(url, cmd, param);
    }

    public static String queryFlag(boolean flag) {
        return NvtKitClient.setMovieRecord(flag);
    }

    /**
     * The texture view is stored even when enabled is false, and any surface view is dropped,
     * because streaming here always renders into a TextureView.
     */
    public static void startPlayer(Context context, FrameLayout layout,
                                   Handler eventHandler,
                                   TextureView mTextureView,
                                   View.OnLayoutChangeListener onLayoutChangeListener) {
        textureView = mTextureView;
        surfaceView = null;
        if(!enabled)
            return;
        if(videoEngine==null) {
            videoEngine = new VideoEngine(context);

            new Thread(new LiveViewStarter(layout,eventHandler,mTextureView,onLayoutChangeListener)).start();
        }else if(videoEngine!=null){
            VideoEngine.getMediaPlayer();
            // restartStream sleeps 60 ms on the calling thread and asks the device to stream
            // again; createPlayer then frees the old player and builds a new one on the link
            // LiveViewStarter stored.
            videoEngine.restartStream();
            videoEngine.createPlayer(NetUtils.movieLiveViewLink,layout,true, eventHandler,null,mTextureView,onLayoutChangeListener);
        }
    }

    public static void setEventHandler(Handler handler) {
        Log.e("WifiEvent","set eventHandler");
        eventHandler = handler;
        NvtKitClient.setHandler(handler);
        if(heartbeatEnabled) {
            Log.e(logTag, "SocketHBModel.startSocketHB");
            // The constructor is called only for its effect with eventHandler; the instance isn't
            // kept, and the static start follows.
            new ConnectionListener(eventHandler);
            ConnectionListener.startSocketHeartbeat();
        }else{
            NvtKitClient.startConnection();
        }
    }

    public static void setHeartbeatTask(ConnectionListener structure) {
        NvtKitClient.setListener(structure);
    }

    public static String queryConfig(String type) {
        return NvtKitClient.sendStringCmd4003(type);
    }

    public static String queryEnabled(boolean enabled) {
        return NvtKitClient.setDisplayMode(enabled);
    }

    public static void resumePlayer() {
        if(!enabled)
            return;

        if (VideoEngine.getMediaPlayer() != null) {
            VideoEngine.getMediaPlayer().play();
        }
    }

    /**
     * Needs a prior startPlayer, since videoEngine is null until then; modes 0 to 5 are applied by
     * VideoEngine.applyViewSize.
     */
    public static void setViewMode(int mode) {
        videoEngine.setViewMode(mode);
    }

    public static String queryAttribute(String attribute) {
        return NvtKitClient.sendStringCmd3004(attribute);
    }

    public static String queryState(boolean state) {
        return NvtKitClient.setSoundMode(state);
    }

    /**
     * Pausing stops the player; resumePlayer later calls play on the same player instance.
     */
    public static void pausePlayer() {
        if(!enabled)
            return;
        if(VideoEngine.getMediaPlayer()!=null)
            VideoEngine.getMediaPlayer().stop();
    }

    public static String queryDevice(String param) {
        return NvtKitClient.setSetting2003(param);
    }

    public static Map queryAllParams() {
        return NvtKitClient.getFileInfo();
    }

    public static String queryModel() {
        return NvtKitClient.sendAction2017();
    }

    public static String queryOption(String option) {
        return NvtKitClient.setSetting2002(option);
    }

    public static String queryFirstInfo() {
        // queryFirstInfo and queryInfoZero send the same command, with "1" and "0" as the only
        // difference.
        return NvtKitClient.setOption("1");
    }

    public static String queryResponse(String param) {
        return NvtKitClient.setSetting2011(param);
    }

    public static String queryInfoZero() {
        return NvtKitClient.setOption("0");
    }

    public static String queryLookup(String param) {
        return NvtKitClient.sendParam3010(param);
    }

    public static String queryRaw(String path) {
        return NvtKitClient.httpGet(path);
    }

    public static Map queryHeaders() {
        return NvtKitClient.getSettingMap();
    }

    public static ProfileRecord queryResult() {
        return NvtKitClient.getFileListResponse();
    }

    public static Map queryStatusMap() {
        return NvtKitClient.getWifiSettings();
    }

    public static String queryVersion() {
        return NvtKitClient.getDeviceInfo();
    }

    public static String queryLabel() {
        return NvtKitClient.getInfoValue();
    }

    public static String queryCode() {
        return NvtKitClient.triggerAction3011();
    }

    public static String queryName() {
        return NvtKitClient.getValue3024();
    }

    public static String queryId() {
        return NvtKitClient.getStatusValue();
    }

    public static void refreshState() {
        NvtKitClient.sendModeSwitch();
    }

    public static TreeMap queryTreeMap() {
        return NvtKitClient.getMenuTree();
    }

    public static String queryHeartbeat() {
        // LiveViewStarter and LogcatMonitor treat a null result as the device not answering.
        return NvtKitClient.checkCommandStatus();
    }

    public static String querySerial() {
        return NvtKitClient.sendCommand3021();
    }

    public static String queryFirmware() {
        return NvtKitClient.getString3022();
    }

    public static Map queryLinkMap() {
        return NvtKitClient.getLiveViewLinks();
    }

    public static String queryCustomStatus() {
        String url = "http://" + NetUtils.getHost() +
                "/test.htm?custom=1&cmd=" + 3034 + "&par=0";
        return NvtKitClient.httpGet(url);
    }

    public static String queryExtendedInfo() {
        Log.e("3035","3035");
        return NvtKitClient.sendCommand3035();
    }

    @Override
    public void log(String log) {
        // Toast.makeText needs a thread with a Looper, so this must be called from one, normally
        // the main thread.
        Toast.makeText(appContext,log,Toast.LENGTH_SHORT).show();
    }

    public static void startHeartbeat(){
        // startHeartbeat and endSession open and close NvtKitClient's connection, while
        // startSession sends a single heartbeat.
        NvtKitClient.startConnection();
    }
    public static void startSession(){
        NvtKitClient.sendHeartbeat();
    }
    public static void endSession(){
        NvtKitClient.stopConnection();
    }

}
