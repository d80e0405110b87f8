/*
 * Application entry point that, in the main process only, records the singleton instance,
 * refreshes the network type, installs a crash handler and registers lifecycle callbacks. Those
 * callbacks feed ActivityStack, report resume and pause to StatService, and count started
 * activities to detect a return to the foreground. On that return, push is restarted for a
 * logged-in user after a short delay.
 */
package com.solrenor.brother;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.Utils;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.CrashHandler;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.Logger;

import java.util.HashSet;

public class MyApplication extends Application {

    /**
     * Set only in the main process's onCreate, so it stays null in any other process of the app.
     */
    public static MyApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    /**
     * 检测是否是主进程
     */
    private boolean isMainProcess() {
        String currentProcessName = null;
        try {
            currentProcessName = KeyboardUtil.getProcessName(this, android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unknown process name counts as the main process, so initialization still runs when
        // the lookup fails.
        if (currentProcessName == null || getPackageName().equals(currentProcessName)) {
            return true;
        }
        return false;
    }

    public boolean isUserLoggedIn() {
        // All three must hold; getUid's default of -1 makes a missing uid fail the check.
        return (UserPrefs.isLoginState(this) && !StringUtils.isEmpty(UserPrefs.getSid(this)) && UserPrefs.getUid(this) > 0);
    }

    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        // Holds activities between onStart and onStop; an empty set means no activity is started.
        private HashSet<Activity> activeActivities = new HashSet<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            ActivityStack.getInstance().addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before adding, so only the step from zero started activities triggers
            // onEnterForeground.
            if (activeActivities.size() == 0) {
                onEnterForeground();
            }

            activeActivities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            StatService.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            StatService.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeActivities.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().finishActivity(activity);
        }
    };


    private void onEnterForeground() {
        Logger.info("applicationWillEnterForeground");

        DeviceInfo.refreshNetworkType(getApplicationContext());

        // The Handler binds to the calling thread's looper, here the main thread of the lifecycle
        // callback; login is checked again when the 500 ms delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUserLoggedIn()) {
                    PushServiceLauncher.startPush(getApplicationContext(), UserPrefs.getUid(getApplicationContext()) + "");
                }
            }
        }, 500);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            instance = this;
            DeviceInfo.refreshNetworkType(this);
            registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            Utils.init(this);
            CrashHandler.install();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
