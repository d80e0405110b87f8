/*
 * Handles runtime permission checks and requests one permission at a time, plus two dialogs that
 * send the user to system settings. requestPermission asks with request code 33. The hosting
 * activity must forward its onRequestPermissionsResult here, and that method reports only the
 * first permission's outcome to the callback set by setCallback. showPermissionDialog explains a
 * permission with a tip from getPermissionTip and finishes the activity whichever button is
 * pressed.
 */
package com.solrenor.brother.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.solrenor.brother.R;

public class PermissionHelper
{
    
    /**
     * Maps a permission to a settings hint by permission group; any permission not listed gets an
     * empty string, so the dialog would have an empty message.
     */
    private String getPermissionTip(String p) {
        String tip = "";
        // 相机
        if ( Manifest.permission.CAMERA.equals(p) ) {
            tip = "在设置-应用-高尔夫江湖-权限中开启相机权限，以正常使用拍照、小视频、扫一扫等功能";
        }
        // 录制录音
        else if ( Manifest.permission.RECORD_AUDIO.equals(p) ) {
            tip = "在设置-应用-高尔夫江湖-权限中开启麦克风权限，以正常使用语音、小视频功能";
        }
        // 读写通讯录
        else if ( Manifest.permission.READ_CONTACTS.equals(p)
                || Manifest.permission.WRITE_CONTACTS.equals(p)
                || Manifest.permission.GET_ACCOUNTS.equals(p)
                ) {
            tip = "在设置-应用-高尔夫江湖-权限中开启通讯录权限，以正常使用联系人查找功能";
        }
        // 获取位置信息
        else if ( Manifest.permission.ACCESS_FINE_LOCATION.equals(p)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(p) ) {
            tip = "在设置-应用-高尔夫江湖-权限中开启位置信息权限，以正常使用云端球场,搜索附近球场等功能";
        }
        // 通话权限
        else if ( Manifest.permission.READ_PHONE_STATE.equals(p) 
                || Manifest.permission.CALL_PHONE.equals(p)
                || Manifest.permission.READ_CALL_LOG.equals(p)
                || Manifest.permission.WRITE_CALL_LOG.equals(p)
                || Manifest.permission.ADD_VOICEMAIL.equals(p)
                || Manifest.permission.USE_SIP.equals(p)
                || Manifest.permission.PROCESS_OUTGOING_CALLS.equals(p)
                ) {
            tip = "请在设置—应用—高尔夫江湖—权限中开启电话权限，使用电话权限检测电话信息和设备ID, 以保证账号登录的安全性。";
        }
        // 存储权限
        else if ( Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(p) ) {
            tip = "在设置-应用-高尔夫江湖-权限中开启存储空间权限，存储缓存数据需要申请存储空间权限";
        }
        return tip;
    }
    
    /**
     * Chooses the check by the app's target SDK: from M onward ContextCompat is used, and below M
     * PermissionChecker, which also looks at app-op state. If package info cannot be read, the
     * target stays 0 and the PermissionChecker path is taken.
     */
    public boolean hasPermission(Context context, String permission) {
        boolean result = false;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if ( targetSdkVersion >= android.os.Build.VERSION_CODES.M ) {
            result = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        } else {
            result = (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
        }
        return result;
        
    }
    
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results with any other request code, or with empty arrays, are ignored. Only index 0 is
        // read, matching the single-permission requests sent by requestPermission, and without a
        // callback the result is dropped.
        if ( requestCode == 33 
                && permissions != null && permissions.length > 0
                && grantResults != null && grantResults.length > 0 ) {
            boolean result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if ( callback != null ) {
                callback.onPermissionResult(result, permissions[0]);
            }
        }
    }
    
    public void requestPermission(Activity activity, String permission ) {
        // The answer arrives in the activity's onRequestPermissionsResult, which must pass it to
        // this helper's method for the callback to fire.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 33);
    }
    
    /**
     * Opens the per-app install-unknown-apps settings screen with request code 545 so the activity
     * can react in onActivityResult; that settings action exists from API 26 onward, hence the
     * RequiresApi mark on the click handler.
     */
    public void showUnknownSourcesDialog( final Activity activity ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("为了您的手机安全，您的手机不允许安装未知来源的应用，请设置为允许。");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                activity.startActivityForResult(intent,545);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * Only one listener is held; a later setCallback replaces the earlier one.
     */
    private PermissionCallback callback;
    
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }
    
    public void showPermissionDialog(final Activity activity, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PerssionDialogStyle);
        builder.setTitle("权限申请");
        builder.setCancelable(false);
        builder.setMessage(getPermissionTip(permission));
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the general applications settings list; if starting it throws, the
                // exception is swallowed and the activity still finishes.
                try {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                } catch ( Exception e ) {}
                activity.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining also finishes the activity, so the caller cannot continue without the
                // permission.
                activity.finish();
            }
        });
        builder.create().show();
    }
    
    /**
     * result is true when the first permission in the result was granted; permission is that
     * permission's name.
     */
    public interface PermissionCallback {
        public void onPermissionResult(boolean result, String permission);
    }
}
