/*
 * Static helpers with no shared state. They resolve app-specific folders for images and crash
 * files, read the app label, list phone contacts, find a process name by pid, and show or hide the
 * soft keyboard. AppUpdater uses getAppLabel to name its notification channel.
 */
package com.solrenor.brother.util2;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solrenor.brother.model.Invitee;
import com.solrenor.brother.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 键盘工具类
 */
public class KeyboardUtil {
    /**
     * 获取图片存储的目录
     *
     * @param context
     * @return
     */
    public static String getImageDir(Context context) {
        // Prefers the app's external files folder when storage is mounted and
        // WRITE_EXTERNAL_STORAGE is granted, else the internal files folder, then appends
        // AndroidQImage/ and creates it. The returned path ends in a slash, ready for a file name,
        // and is an empty string only if both folders are null.
        File dir = null;
        PermissionHelper helper = new PermissionHelper();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) && helper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String dirPath = "";
        if (dir != null) {
            dirPath = dir.getPath() + "/AndroidQImage/";
            if (!new File(dirPath).exists()) {
                new File(dirPath).mkdirs();
            }
        }
        return dirPath;

    }

    /**
     * 获取应用名称
     *
     * @param context
     * @return
     */
    public static synchronized String getAppLabel(Context context) {
        // Resolves the label through the application's labelRes; a label given as a literal string
        // leaves labelRes 0, getString throws, and null is returned. Synchronized on the class, so
        // concurrent callers run one at a time.
        try {
            @SuppressWarnings("deprecation")
            int resId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(resId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 获取奔溃文件存储的目录
     *
     * @param context
     * @return
     */
    public static String getCrashDir(Context context) {
        // Chooses the folder by the same rule as getImageDir, with a crash/ subfolder.
        File dir = null;
        PermissionHelper helper = new PermissionHelper();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) && helper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String dirPath = "";
        if (dir != null) {
            dirPath = dir.getPath() + "/crash/";
            if (!new File(dirPath).exists()) {
                new File(dirPath).mkdirs();
            }
        }
        return dirPath;
    }

    /**
     * 获取通讯录
     *
     * @param activity
     * @return
     */
    public static List<Invitee> getContacts(Context activity) {
        // Queries one row per phone number rather than per contact, so a contact with two numbers
        // yields two Invitee entries. Requires the contacts read permission; a null cursor gives
        // an empty list.
        String phoneNum = null;
        String contentName = null;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        List<Invitee> teamers = new ArrayList<>();
        ContentResolver resolver = activity.getContentResolver();
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (phoneCursor != null) {
            // Column indexes follow the projection order: 0 is the display name, 1 the number, and
            // rows with an empty number are skipped.
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                phoneNum = phoneCursor.getString(1);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNum))
                    continue;
                //得到联系人名称
                contentName = phoneCursor.getString(0);
                Invitee teamer = new Invitee();
                teamer.name = contentName;
                teamer.mobile = phoneNum;
                teamers.add(teamer);
            }
            phoneCursor.close();
        }
        return teamers;
    }

    /**
     * Scans the running app processes for the given pid; returns null when the list is null or no
     * entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 隐藏软键盘
     */
    public static boolean hideKeyboard(Context context, View view) {
        // Returns what hideSoftInputFromWindow reports. It is false when the input manager is
        // missing or inactive, or when an exception such as a null view is caught.
        boolean b = false;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive())
                b = imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static void showKeyboard(View v, Context context) {
        // Requests the keyboard for v with no flags; the view normally needs focus for this to
        // take effect, and any exception is printed and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
