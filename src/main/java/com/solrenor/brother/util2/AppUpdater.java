/*
 * Checks the server for a newer app build, downloads the APK in the background and hands it to the
 * system installer. checkUpdate asks the API for a VersionUpdateInfo and compares its version_code
 * with the installed versionCode. It then either downloads at once through downloadUpdate and
 * DownloadTask, or shows a prompt through showUpdateDialog. Downloads go to a per-version file
 * from getApkFile and are accepted only when their MD5 matches info.md5file. Progress and
 * completion appear as notifications on a minimum-importance channel. The Handler built in the
 * constructor carries work back from background threads, and the static downloading flag is shared
 * by every instance.
 */
package com.solrenor.brother.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.match.VersionUpdateInfo;
import com.solrenor.brother.request.GetVersionRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.permission.PermissionHelper;

import java.io.File;

/**
 * app更新
 */
public class AppUpdater {
    /**
     * Used for every system service, dialog and activity start; showUpdateDialog does nothing
     * unless it is a non-finishing BaseActivity, and DownloadTask reads it directly.
     */
    Context context = null;
    /**
     * Cached by getNotificationManager so the channel is registered only once per instance.
     */
    private NotificationManager notificationManager;
    /**
     * showProgress reuses this builder across updates, so each percent refresh modifies the same
     * notification; showDownloadComplete replaces it with a fresh builder.
     */
    private Notification.Builder notificationBuilder;

    /**
     * A no-argument Handler binds to the Looper of the thread that runs the constructor;
     * background download code posts dialogs and toasts through it, so this class must be
     * constructed on the main thread.
     */
    Handler handler = null;

    public AppUpdater(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * 取消下载进度notification
     */
    private void cancelProgressNotification() {
        // Removes notification id 1, the id showProgress posts under; without a context it does
        // nothing.
        if (context == null) {
            return;
        }
        NotificationManager manager = getNotificationManager(context);
        manager.cancel(1);
    }

    /**
     * 获取通知管理器
     * @param context
     * @return
     */
    private NotificationManager getNotificationManager(Context context) {
        // Fetches the service lazily and, on Android O and later, registers a channel whose id is
        // the package name. showProgress and showDownloadComplete set the same channel id. The
        // channel has minimum importance, with lights, vibration and badge off, and takes its
        // display name from KeyboardUtil.getAppLabel.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), KeyboardUtil.getAppLabel(context), importance);
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        return notificationManager;
    }

    /**
     * 安装app
     * @param apkFile
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本>=24，即：Build.VERSION.SDK_INT >= 24
            Uri contentUri = FileProvider.getUriForFile(context, "com.solrenor.brother.fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 显示下载完成notification
     * @param apkFile
     */
    @SuppressLint("NewApi")
    private void showDownloadComplete(File apkFile) {
        if (context == null) {
            return;
        }
        // A new builder is started so no progress bar carries over from showProgress; this
        // notification auto-cancels when tapped and plays the default sound.
        notificationBuilder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(context.getPackageName());
        }
        notificationBuilder.setSmallIcon(R.drawable.app_icon_notify);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.app_icon));
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        notificationBuilder.setAutoCancel(true);
        String clientName = DeviceInfo.getAppName(context) + " 客户端下载完成！";
        // Tapping opens the same installer intent that installApk builds, wrapped in a
        // PendingIntent; FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0,
        // so the newest APK URI is used.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本>=24，即：Build.VERSION.SDK_INT >= 24
            Uri contentUri = FileProvider.getUriForFile(context, "com.solrenor.brother.fileprovider", apkFile);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setTicker("下载完成");
        notificationBuilder.setContentTitle(clientName);
        notificationBuilder.setContentText("点击安装新版本!");
        notificationBuilder.setContentIntent(pIntent);
        // cancelAll clears the progress notification (id 1), along with any other notification
        // this app has posted, before the completion notice is posted under id 2.
        getNotificationManager(context).cancelAll();
        getNotificationManager(context).notify(2, notificationBuilder.build());
    }

    /**
     * 显示下载中notification
     *
     * @param progress
     */
    @SuppressLint("NewApi")
    private void showProgress(int progress) {
        // Called from the download thread with a 0 to 100 percentage; each call reposts
        // notification id 1, e.g. progress 42 shows the text "42%" and a bar at 42 of 100.
        if (context == null) {
            return;
        }
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(context.getPackageName());
        }
        String clientName = DeviceInfo.getAppName(context);
        Intent intent = new Intent();
        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String text = progress + "%";
        notificationBuilder.setSmallIcon(R.drawable.app_icon_notify);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.app_icon));
        notificationBuilder.setTicker("开始下载...");
        notificationBuilder.setContentTitle(clientName);
        notificationBuilder.setContentText(text);
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentIntent(pIntent);
        getNotificationManager(context)
                .notify(1, notificationBuilder.build());
    }

    /**
     * 检查更新
     * @param showLoading
     * @param onNoUpdate
     */
    public void checkUpdate(final boolean showLoading,
            final boolean autoDownload, final Runnable onNoUpdate) {
        // Sends an asynchronous version request; the callbacks below choose between downloading,
        // prompting and reporting no update. showLoading controls both the loading dialog and the
        // network-error toast, so a silent check shows nothing on failure.
        GetVersionRequest request = new GetVersionRequest();
        ApiClient client = new ApiClient(context);
        client.requestAsync(request, VersionUpdateInfo.class, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                VersionUpdateInfo info = (VersionUpdateInfo) responseObject;
                // Only a positive error_code goes on; zero or negative ignores the response
                // entirely, and onNoUpdate is not called either.
                if (info.error_code <= 0) {
                    return;
                }
                if (context != null) {

                    // With autoDownload the version comparison is left to downloadUpdate, and
                    // onNoUpdate is never run.
                    if (autoDownload) {
                        downloadUpdate(info);
                    } else {
                        // The server version_code counts only when the version string is non-empty
                        // and the code is positive; otherwise it stays 0 and never beats the
                        // installed code. Example: version "3.2" with version_code 32 against
                        // installed 30 shows the dialog, while installed 32 runs onNoUpdate.
                        int version_code = 0;
                        if (!StringUtils.isEmpty(info.version)) {
                            if (info.version_code > 0) {
                                version_code = info.version_code;
                            }
                        }
                        if (version_code > getVersionCode()) {
                            showUpdateDialog(info);
                            return;
                        }
                        if (onNoUpdate != null) {
                            onNoUpdate.run();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                if (showLoading) {
                    ToastUtil.showResource(context, R.string.request_net_err);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart and onComplete bracket the request with the loading dialog, only when
                // showLoading is set.
                if (showLoading) {
                    ProgressHelper.showDialog(context);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (showLoading) {
                    ProgressHelper.dismissDialog();
                }
            }
        });
    }

    /**
     * 下载更新
     * @param info
     */
    public void downloadUpdate(VersionUpdateInfo info) {
        // Applies the same version_code rule as checkUpdate and queues a DownloadTask on
        // TaskRunner only for a newer build. A null info, or an equal or older build, does
        // nothing, and any exception is printed and swallowed.
        try {
            int version_code = 0;
            if (info == null)
                return;
            if (!StringUtils.isEmpty(info.version)) {
                if (info.version_code > 0) {
                    version_code = info.version_code;
                }

            }
            if (info != null && version_code > getVersionCode()) {
                File apkFile = getApkFile(info);
                TaskRunner.getInstance().submit(new DownloadTask(this, apkFile, info));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取apk对应的文件
     * @param info
     * @return
     */
    @NonNull
    public File getApkFile(VersionUpdateInfo info) {
        // Builds a per-version path in an apk folder under PinyinUtil.getStoragePath and creates
        // the folders if needed; the file itself is not created. Version "3.2" maps to
        // golfbrother_3.2.apk, so a repeat check for the same version finds the earlier download.
        File dir = new File(PinyinUtil.getStoragePath(context) + "/golfbrothers/apk/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getPath() + "/golfbrother_" + info.version + ".apk";
        File apkFile = new File(path);
        return apkFile;
    }

    /**
     * 获取当前app版本号
     * @return
     */
    public int getVersionCode() {
        // Returns the installed versionCode, or 0 if the package lookup fails; with 0, any
        // positive server code counts as newer.
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return code;
    }
    /**
     * Static, so it is shared by every AppUpdater and by DownloadTask; it is set true just before
     * a download starts and false once the download call returns.
     */
    static boolean downloading=false;

    /**
     * 是否正在下载更新
     * @return
     */
    public boolean isDownloading(){
        return downloading;
    }

    /**
     * 显示更新对话框
     * @param info
     */
    @SuppressLint("InflateParams")
    public void showUpdateDialog(final VersionUpdateInfo info) {
        // The APK path is resolved before the context check, so the folders get created even when
        // the dialog is then skipped.
        final File apkFile = getApkFile(info);
        // A dialog needs a live activity, so any other context, or a finishing BaseActivity, shows
        // nothing.
        if (context == null || !(context instanceof BaseActivity) || ((BaseActivity)context).isFinishing()) {
            return;
        }

        // A cached APK is kept only when its MD5 equals info.md5file, ignoring case; a mismatch or
        // an empty server hash deletes it, and that in turn decides the button label below.
        if (apkFile.exists()) {
            String md5 = FileUtils2.md5(apkFile);
            Logger.info("apkFile file md5 valude = " + md5);
            if (StringUtils.isEmpty(info.md5file) || !info.md5file.equalsIgnoreCase(md5)) {
                //本地文件md5不匹配，删除文件
                apkFile.delete();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back press and outside taps do not close it, so the user must press a button.
        builder.setCancelable(false);
        builder.setTitle("发现有新版本");
        builder.setMessage(info.descr);
        String positiveButton = "下载";
        if (apkFile.exists()) {
            positiveButton = "安装";
        }

        builder.setPositiveButton(positiveButton,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From Android O, installing needs the user-granted unknown-sources
                        // permission. When it is missing and the context is an Activity, the
                        // permission dialog is shown instead and neither install nor download
                        // starts. A non-Activity context falls through and proceeds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//兼容android 8.0，处理权限
                            boolean b = context.getPackageManager().canRequestPackageInstalls();
                            if (!b) {
                                //请求安装未知应用来源的权限
                                if(context instanceof Activity) {
                                    new PermissionHelper().showUnknownSourcesDialog((Activity) context);
                                    return;
                                }
                            }
                        }
                        // A file that is still present has already passed the MD5 check above, so
                        // it is installed directly; otherwise the download runs on TaskRunner with
                        // progress notifications.
                        if (apkFile.exists()) {
                            installApk(apkFile);
                        } else {
                            ToastUtil.showMessage(context, "后台正在下载，请稍等...");
                            TaskRunner.getInstance().submit( () -> download(info, apkFile));

                        }
                        dialog.dismiss();
                    }

                    // Runs on a background thread at background priority and reports each percent
                    // through showProgress. The result counts only if the returned file exists and
                    // its MD5 equals info.md5file, ignoring case; then the completion notification
                    // offers installation. Otherwise the file is deleted, a toast is posted to the
                    // Handler's thread because a thread without a Looper cannot show one, and the
                    // progress notification is removed.
                    private void download(VersionUpdateInfo info, File apkFile) {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        ApiClient client = new ApiClient(context);
                        downloading=true;
                        File temp = client.downloadFileWithProgress(
                                info.url, apkFile.getPath(),
                                new ApiClient.ProgressListener() {

                                    @Override
                                    public void onProgress(int progress) {
                                        showProgress(progress);
                                    }
                                });
                        downloading=false;
                        if (temp != null && temp.exists()
                                && !StringUtils.isEmpty(info.md5file)
                                && info.md5file.equalsIgnoreCase(FileUtils2.md5(temp))) {
                            showDownloadComplete(temp);
                        } else {
                            if (temp != null && temp.exists()) {
                                temp.delete();
                            }
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.showMessage(context, "下载失败，请稍候重试");

                                }
                            });
                            cancelProgressNotification();
                        }
                    }
                });

        // The cancel button is added only when is_forced is not 1; with is_forced 1 and the dialog
        // uncancelable, the only way out is the download or install button.
        if (info.is_forced != 1) {
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        builder.create().show();

    }


}
