/*
 * Background job queued by AppUpdater.downloadUpdate that either reuses an APK already on disk or
 * fetches it again. If the per-version file holds a newer build whose MD5 matches the server's,
 * the update dialog is posted back through AppUpdater's Handler. Otherwise the file is deleted and
 * downloaded again without progress notifications, with the shared downloading flag set around the
 * call.
 */
package com.solrenor.brother.util2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.match.VersionUpdateInfo;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util.StringUtils;

import java.io.File;

/**
 * apk下载任务
 * */
class DownloadTask implements Runnable {
    private final AppUpdater appUpdater;
    private final File apkFile;
    private final VersionUpdateInfo info;

    DownloadTask(AppUpdater appUpdater, File apkFile, VersionUpdateInfo info) {
        this.appUpdater = appUpdater;
        this.apkFile = apkFile;
        this.info = info;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        int version_code = 0;
        String originalMd5=null;
        if ( apkFile.exists()) {
            // Reads the version code from the archive itself; a partial or unparsable file gives
            // null, counts as version 0 and is never reused.
            PackageInfo packageInfo = appUpdater.context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES );
            version_code = packageInfo==null?0:packageInfo.versionCode;
            originalMd5=FileUtils2.md5(apkFile);
        }


        // Reuse needs all three: an archive version above the installed one, a non-empty server
        // MD5, and an equal file MD5 ignoring case. When the file was absent, originalMd5 stays
        // null and equalsIgnoreCase returns false.
        if ( version_code > appUpdater.getVersionCode() &&
                !StringUtils.isEmpty(info.md5file)&&info.md5file.equalsIgnoreCase(originalMd5)) {//apk已下载过，直接提示安装
            // showUpdateDialog builds UI, so it is posted to the Handler's thread instead of being
            // called from this worker.
            appUpdater.handler.post(new Runnable() {

                @Override
                public void run() {
                    appUpdater.showUpdateDialog(info);
                }
            });
        } else {
            if (apkFile.exists()){
                apkFile.delete();

            }
            ApiClient client = new ApiClient(appUpdater.context);
            appUpdater.downloading = true;
            client.downloadFile(info.url, apkFile.getPath());
            appUpdater.downloading = false;
        }
    }
}
