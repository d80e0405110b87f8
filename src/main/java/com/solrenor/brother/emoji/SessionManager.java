/*
 * Restores a user's login in the background and loads start-up project data. autoLogin prefers
 * stored WeChat credentials over a saved username and password, makes a blocking login call,
 * stores the returned uid, sid and profile, starts push, and may send the user on to phone
 * binding. When credentials are missing or rejected, it clears the session and opens the login
 * screen. When there is no reply but a network is present, it sleeps and calls itself again.
 * loadStartConfig fetches the project list, caches each project image and saves the list as JSON.
 */
package com.solrenor.brother.emoji;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.blankj.utilcode.util.GsonUtils;
import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.StartConfigResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.WechatAuth;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.request.AppLoginRequest;
import com.solrenor.brother.request.LoginRequest;
import com.solrenor.brother.request.StartProjectRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.ui.user.LoginMainActivity;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.Logger;

import java.util.ArrayList;

/**
 * User session helper — auto login, timeout redirect and start config loading.
 */
public class SessionManager {

    private Context context;
    /**
     * Counts retries over the whole life of this instance and is never reset, so later autoLogin
     * calls on the same object get fewer retries.
     */
    private int retryCount;
    /**
     * Set at the start of every autoLogin call, including each retry, and used to time the
     * phone-binding screen.
     */
    private long lastLoginTime;

    public SessionManager(Context context) {
        this.context = context;
        this.retryCount = 0;
    }

    /**
     * The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
     * the login screen from it.
     */
    private void redirectToLogin() {
        UserPrefs.clearSession(context.getApplicationContext());
        Intent intent = new Intent(context.getApplicationContext(), LoginMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "timeout");
        context.getApplicationContext().startActivity(intent);
    }

    public boolean autoLogin() {
        lastLoginTime = System.currentTimeMillis();
        WechatAuth wechatAuth = (WechatAuth) JsonUtils.fromJson(UserPrefs.getWeixinAuthInfo(context), WechatAuth.class);
        if (wechatAuth == null) {
            // Gives up only if both username and password are empty; if either one is present, a
            // password login is still tried.
            if (StringUtils.isEmpty(UserPrefs.getUsername(context.getApplicationContext()))
                    && StringUtils.isEmpty(UserPrefs.getUserpwd(context.getApplicationContext()))) {
                redirectToLogin();
                return false;
            }
        }
        ApiRequest req = null;
        if (wechatAuth != null) {
            AppLoginRequest appLoginRequest = new AppLoginRequest();
            appLoginRequest.apptype = "weixin";
            appLoginRequest.token = wechatAuth.access_token;
            appLoginRequest.expires = wechatAuth.expires_in + "";
            appLoginRequest.openid = wechatAuth.openid;
            appLoginRequest.unionid = wechatAuth.unionid;
            req = appLoginRequest;
        } else {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.name = UserPrefs.getUsername(context.getApplicationContext());
            loginRequest.password = UserPrefs.getUserpwd(context.getApplicationContext());
            req = loginRequest;
        }
        // A synchronous network call, so autoLogin blocks its thread; together with the sleeps
        // below, it must not run on the main thread.
        UserInfoResponse res = (UserInfoResponse) new ApiClient(context.getApplicationContext()).getDataWithType(req, UserInfoResponse.class);
        if (res != null && res.error_code > 0) {
            Logger.info("nickname = " + res.nickname + " mobile = " + res.mobile);
            UserPrefs.setUid(context.getApplicationContext(), res.uid);
            UserPrefs.setSid(context.getApplicationContext(), res.sid);
            UserPrefs.setLoginState(context.getApplicationContext(), true);
            UserPrefs.saveUserInfo(context.getApplicationContext(), res);
            PushServiceLauncher.startPush(context.getApplicationContext(), res.uid + "");
            Logger.info("PushService.NOTIFY_MESSAGE_RECEIVED = x_+res.uid = x_" + res.uid);

            if (StringUtils.isEmpty(res.mobile)) {
                long nowTime = System.currentTimeMillis();
                // Holds the bind-phone screen until at least 2000 ms after this attempt began; for
                // example, a login that took 600 ms sleeps another 1400 ms.
                if ((nowTime - lastLoginTime > 0) && (nowTime - lastLoginTime < 2000)) {
                    try {
                        Thread.sleep(2000 - (nowTime - lastLoginTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The bind-phone screen opens only while GolfActivity is still alive.
                if (!ActivityStack.getInstance().isActivityFinished(GolfActivity.class)) {
                    Intent bindPhoneIntent = new Intent(context.getApplicationContext(), BindPhoneNumActivity.class);
                    bindPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bindPhoneIntent.putExtra("from", "weixinlogin");
                    context.startActivity(bindPhoneIntent);
                }
            }
            return true;
        } else if (res != null && res.error_code <= 0) {
            redirectToLogin();
            return false;
        }
        // Only a missing reply is retried, and only when DeviceInfo reports a network. With
        // retryCount starting at 0, that allows up to three retries 500 ms apart, four attempts in
        // total.
        if (res == null && DeviceInfo.networkType != 0 && retryCount < 3) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryCount++;
            // The recursive result becomes this call's result, and lastLoginTime is reset by the
            // new attempt.
            return autoLogin();
        }
        return false;
    }

    @WorkerThread
    public void loadStartConfig() {
        StartProjectRequest request = new StartProjectRequest();
        ApiClient api = new ApiClient(context);
        // Blocking request; when there is no response or an empty project list, the saved
        // preference keeps its previous value.
        StartConfigResponse response = (StartConfigResponse) api.getDataWithType(request, StartConfigResponse.class);
        if (response != null) {
            ArrayList<StartConfigResponse.ProjectItem> projects = response.projects;
            if (projects != null && projects.size() > 0) {
                for (StartConfigResponse.ProjectItem projectItem : response.projects) {
                    // Projects without a picture are skipped for download but still kept in the
                    // JSON saved below.
                    if (TextUtils.isEmpty(projectItem.project_pic)) {
                        continue;
                    }
                    String pic_url = projectItem.project_pic;
                    String pic_cache = ImageLoader2.getCacheFilePath(context, pic_url);
                    // Each image is written to the cache path that ImageLoader2 gives for its URL,
                    // so later loads of that URL can use the file.
                    api.downloadFile(pic_url, pic_cache);
                }
                String projectsJson = GsonUtils.toJson(response.projects);
                Logger.info("loadStartConfigData projectsJson = " + projectsJson);
                // Saved only after every download call has returned, and it replaces the whole
                // stored list at once.
                PrefHelper.putString(context, "game_start_projects", projectsJson);
            }
        }
    }
}
