/*
 * Downloads an APK from a URL into apkPath while showing a progress notification, then opens the
 * system installer for it. startUpdate is the entry point and stores the context in appContext,
 * which every later step reads, so it must run first. It checks the install-unknown-apps
 * permission, then storage permission, and then runs DownloadTask. The task streams the body to
 * disk and reports progress through the shared contentLength and notificationViews. When it
 * finishes, downloadComplete decides between launching the install intent and showing a failure
 * toast.
 */
package com.branefen.aicar.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.branefen.aicar.R;
import com.branefen.commonres.file.Permissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * APK下载安装助手
 */
public class ApkUpdater {

    private static PendingIntent contentIntent;
    /**
     * Created in onPreExecute and changed by each updateNotificationProgress call, so it exists
     * before the first progress update arrives.
     */
    private static RemoteViews notificationViews;

    /**
     * The body length the server reports, or -1 when it is unknown. It is read as the divisor in
     * updateNotificationProgress, which only runs when this is positive.
     */
    private static int contentLength;

    /**
     * Reset in onPreExecute and set only after the whole body has been written and flushed. Every
     * exception path leaves it false, and onPostExecute then shows the failure toast.
     */
    private static boolean downloadComplete;

    private static Context appContext;

    // APK存储路径（带文件名）
    public static String apkPath = Environment.getExternalStorageDirectory() + "/aicar/apk/aicar.apk";

    /**
     * 显示系统通知
     */
    static void showNotification() {
        createUpdateNotification();
    }

    /**
     * 启动更新：有安装权限则下载，否则跳转设置页
     */
    public static void startUpdate(Context context, String downPath) {
        // Stored before anything else, because openUnknownSourcesSettings and the download task
        // read this static field rather than a parameter.
        appContext = context;
        // 检查 Android O+ 安装权限
        boolean hasInstallPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        }
        if (hasInstallPermission) {
            downloadOrRequestPermission(context, downPath);
        } else {
            // This only opens the settings page and does not resume the download, so startUpdate
            // must be called again once the permission is granted.
            openUnknownSourcesSettings();
        }
    }

    /**
     * 请求存储权限，授予后下载，拒绝则提示
     */
    private static void downloadOrRequestPermission(Context context, String downPath) {
        Permissions.requestStoragePermissionsOrRun(context,
            () -> startDownload(downPath),
            () -> showStoragePermissionDenied(context));
    }

    private static void startDownload(String downPath) {
        downloadApk(downPath, null);
    }

    private static void showStoragePermissionDenied(Context context) {
        Toast.makeText(context, "未授权存储权限，无法下载更新包", Toast.LENGTH_LONG).show();
    }


    /**
     * 跳转管理未知来源权限页面
     */
    public static void openUnknownSourcesSettings() {
        Uri uri = Uri.parse("package:" + appContext.getPackageName());
        Intent packageIntent =
            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        appContext.startActivity(packageIntent);
    }

    /**
     * 下载APK
     */
    private static void downloadApk(String downPath, String path) {
        // A non-null path replaces apkPath for this download and every later download and install,
        // since the field is static. startDownload passes null, so the default path stays.
        if (path != null) {
            apkPath = path;
        }
        new DownloadTask().execute(downPath);
    }

    /**
     * 下载任务，异步
     */
    static class DownloadTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            downloadComplete = false;
            // 显示通知
            showNotification();
        }

        @Override
        protected Void doInBackground(String... params) {
            String mUrl = params[0];
            URL url;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                url = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置超时间为25秒
                conn.setConnectTimeout(25 * 1000);
                //设置读取超时
                conn.setReadTimeout(25 * 1000);

                // Any status other than 200 returns with downloadComplete still false.
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                is = conn.getInputStream();
                // 文件总长
                contentLength = conn.getContentLength();
                // 创建文件
                File file = new File(apkPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[8024];
                int len;
                int total = 0;
                // The step between progress updates, a tenth of the length: 1,000,000 bytes gives
                // 100,000.
                int count = contentLength / 10;
                int process = 0;
                while (-1 != (len = is.read(buffer))) {
                    total += len;
                    fos.write(buffer, 0, len);

                    // An update is published once total passes count*process, and process then
                    // goes up by one. The first read always publishes, because its threshold is 0;
                    // for 1,000,000 bytes the later updates come after 100,000, 200,000 and so on.
                    // At most one update is published per read, so a read that jumps several steps
                    // is followed by updates on the next reads. No updates are published when the
                    // length is -1 or 0.
                    if (contentLength > 0 && total > (count * process)) {
                        process++;
                        publishProgress(total);
                    }
                }
                // downloadComplete is set only after this, so a failing read, write or flush
                // leaves it false.
                fos.flush();
                // 下载完成
                downloadComplete = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                //发生在网络延迟的时候，不做处理
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip the
                // other.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * 更新进度条
         *
         * @param values 已下载量
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            updateNotificationProgress(values[0]);
        }

        /**
         * Runs on the main thread after doInBackground, whatever its outcome. It removes
         * notification 0 and starts the installer only if the flag is set and the file exists.
         * That check also keeps buildInstallIntent from returning null here.
         */
        @Override
        protected void onPostExecute(Void result) {
            // 清除通知
            NotificationHelper.cancelNotification(appContext, 0);
            // 下载完成
            if (downloadComplete && new File(apkPath).exists()) {
                // 跳转安装界面
                Toast.makeText(appContext, "下载完成，请点击通知栏完成升级", Toast.LENGTH_LONG).show();
                appContext.startActivity(buildInstallIntent(apkPath));
            } else {
                Toast.makeText(appContext, "下载失败，请检查网络或存储权限后重试", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * 创建应用更新对应的系统通知
     */
    private static void createUpdateNotification() {
        // 通知的点击意图
        Intent intent = new Intent();
        contentIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
        // 通知栏自定义布局
        notificationViews =
            new RemoteViews(appContext.getPackageName(), R.layout.layout_update_apk_notify);
        // 显示百分比
        notificationViews.setViewVisibility(R.id.tv_custom_notify_number,
            View.VISIBLE);
        notificationViews.setViewVisibility(R.id.pb_custom_notify, View.VISIBLE);
        NotificationHelper.showNotification(appContext, "", "", notificationViews,
            "chat", null);
    }

    /**
     * 更新进度条
     *
     * @param value 已下载量字节数
     */
    private static void updateNotificationProgress(int value) {
        // Integer percentage, truncated: 250,000 of 1,000,000 bytes gives 25. The bar below uses
        // raw byte counts instead.
        int progress = value * 100 / contentLength;
        notificationViews.setTextViewText(R.id.tv_custom_notify_number, progress
            + "%");
        notificationViews.setProgressBar(R.id.pb_custom_notify, contentLength,
            value,
            false);
        notificationViews.setViewVisibility(R.id.tv_custom_notify_finish,
            View.INVISIBLE);
        NotificationHelper.showNotification(appContext, "", "", notificationViews,
            "chat", null);
    }

    /**
     * 创建安装用意图
     *
     * @param fileSavePath 安装包本地路径
     * @return 安装用的意图
     */
    public static Intent buildInstallIntent(String fileSavePath) {
        File apkFile = new File(fileSavePath);
        if (!apkFile.exists()) {
            return null;
        }
        // 通过Intent安装apk文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = getApkUri(apkFile);

        // NEW_TASK is needed because the intent is started from appContext, which need not be an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //兼容版本校验
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the data is a content URI, and the installer can read it only through
            // this grant.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        //设置intent的类型为安装应用程序
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        return i;
    }

    public static Uri getApkUri(File apkFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            String authority = appContext.getPackageName() + ".provider";
            // The authority must match a FileProvider declared by this app, and apkFile must lie
            // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(appContext, authority, apkFile);
        } else {
            //如果SDK版本<24，即：Build.VERSION.SDK_INT < Build.VERSION_CODES.N
            uri = Uri.fromFile(apkFile);
        }
        return uri;
    }

}
