/*
 * Stores the session and the user's profile as individual preference entries through PrefHelper,
 * each under a fixed string key. saveUserInfo writes the profile, and getUserInfo rebuilds a
 * UserInfoResponse from the same keys with empty-string or zero defaults. clearSession removes the
 * login keys and then the profile keys. Writer, reader and remover share each key string, so a
 * renamed key must change in all three places.
 */
package com.solrenor.brother;

import android.content.Context;

import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.Permissions;
import com.solrenor.brother.util.StringUtils;

public class UserPrefs {

    /**
     * 已保存的微信授权信息
     */
    public static String getWeixinAuthInfo(Context context) {
        // Empty string when no authorization has been saved or after clearLoginState removed it.
        return PrefHelper.getString(context, "weixin_auth_info", "");
    }

    /**
     * 当前是否登录
     */
    public static boolean isLoginState(Context context) {
        // False when the flag was never set or clearLoginState removed it.
        return PrefHelper.getBoolean(context, "login_state", false);
    }

    public static void clearSession(Context context) {
        // The last-login time is in neither removal list, so it survives a cleared session.
        clearLoginState(context);
        clearUserInfo(context);
    }

    public static void saveUserInfo(Context context, UserInfoResponse userInfoResponse) {
        // The uid is not written here; it is stored separately through setUid.
        PrefHelper.putString(context, "nickname", userInfoResponse.nickname);
        PrefHelper.putString(context, "realname", userInfoResponse.realname);
        PrefHelper.putString(context, "mobile", userInfoResponse.mobile);
        PrefHelper.putString(context, "cover", userInfoResponse.cover);
        PrefHelper.putInt(context, "rank", userInfoResponse.rank);
        PrefHelper.putString(context, "handicap", userInfoResponse.handicap);
        PrefHelper.putString(context, "floating_coefficient", userInfoResponse.floating_coefficient);
        PrefHelper.putInt(context, "credit", userInfoResponse.credit);
        PrefHelper.putInt(context, "experience", userInfoResponse.experience);
        PrefHelper.putInt(context, "gender", userInfoResponse.gender);
        PrefHelper.putString(context, "sign", userInfoResponse.sign);
        PrefHelper.putString(context, "industry", userInfoResponse.industry);
        PrefHelper.putString(context, "industry_name", userInfoResponse.industry_name);
        PrefHelper.putString(context, "favorite", userInfoResponse.favorite);
        PrefHelper.putInt(context, "follownum", userInfoResponse.follownum);
        PrefHelper.putInt(context, "fansnum", userInfoResponse.fansnum);
        PrefHelper.putInt(context, "teamnum", userInfoResponse.teamnum);
        // The response field pvnosearch is stored under the key mobilenosearch, which
        // getMobileNoSearch and clearUserInfo also use.
        PrefHelper.putInt(context, "mobilenosearch", userInfoResponse.pvnosearch);
        // The permissions object is kept as a JSON string and parsed back by getUserJurisdiction.
        PrefHelper.putString(context, "user_jurisdiction", JsonUtils.toJson(userInfoResponse.user_jurisdiction));
        PrefHelper.putInt(context, "is_use_basic_package_jurisdiction", userInfoResponse.is_use_basic_package_jurisdiction);
    }

    public static void clearLoginState(Context context) {
        // Removes the credentials, the ids and the WeChat authorization together, so the login
        // flag, sid and uid checks in isUserLoggedIn all fail afterwards.
        PrefHelper.remove(context, "login_state", "username", "userpwd", "uid", "sid", "weixin_auth_info");
    }

    public static void clearUserInfo(Context context) {
        // Must list exactly the keys written by saveUserInfo, otherwise a profile value would
        // outlive the session.
        PrefHelper.remove(context,
                "nickname",
                "realname",
                "mobile",
                "cover",
                "rank",
                "handicap",
                "floating_coefficient",
                "credit",
                "experience",
                "gender",
                "sign",
                "industry",
                "industry_name",
                "favorite",
                "follownum",
                "fansnum",
                "teamnum",
                "mobilenosearch",
                "user_jurisdiction",
                "is_use_basic_package_jurisdiction");
    }

    public static void setLastLoginTime(Context context, long lastloginTime) {
        // setSid passes System.currentTimeMillis(), so values stored through it are epoch
        // milliseconds.
        PrefHelper.putLong(context, "lastlogin_time", lastloginTime);
    }

    public static void setLoginState(Context context, boolean loginState) {
        // isUserLoggedIn also needs a non-empty sid and a positive uid, so this flag alone does
        // not make the user count as logged in.
        PrefHelper.putBoolean(context, "login_state", loginState);
    }

    public static void setSid(Context context, String sid) {
        PrefHelper.putString(context, "sid", sid);
        // Only a non-empty sid stamps the login time; storing an empty sid keeps the previous
        // timestamp.
        if (!StringUtils.isEmpty(sid)) {
            setLastLoginTime(context, System.currentTimeMillis());
        }
    }

    public static void setUid(Context context, int uid) {
        // Must be above 0 for isUserLoggedIn; getUid reads -1 when nothing is stored.
        PrefHelper.putInt(context, "uid", uid);
    }

    /**
     * ==================================================================================================================================
     * 用户名、密码
     * ==================================================================================================================================
     */
    public static void setUsername(Context context, String username) {
        // Kept until clearLoginState removes it together with the password entry.
        PrefHelper.putString(context, "username", username);
    }

    public static void setUserpwd(Context context, String userpwd) {
        PrefHelper.putString(context, "userpwd", userpwd);
    }

    public static void setWeixinAuthInfo(Context context, String weixinAuthInfo) {
        // Read back by getWeixinAuthInfo and removed by clearLoginState.
        PrefHelper.putString(context, "weixin_auth_info", weixinAuthInfo);
    }

    public static String getCover(Context context) {
        return PrefHelper.getString(context, "cover", "");
    }

    public static int getCredit(Context context) {
        // The numeric getters return 0 both for a stored zero and for a missing entry, so callers
        // cannot tell the two apart.
        return PrefHelper.getInt(context, "credit", 0);
    }

    public static int getExperience(Context context) {
        return PrefHelper.getInt(context, "experience", 0);
    }

    public static int getFansNum(Context context) {
        return PrefHelper.getInt(context, "fansnum", 0);
    }

    public static String getFavorite(Context context) {
        return PrefHelper.getString(context, "favorite", "");
    }

    public static String getFloatingCoefficient(Context context) {
        // The handicap and floating coefficient are kept as strings and never parsed here, so
        // their format is whatever the saved response held.
        return PrefHelper.getString(context, "floating_coefficient", "");
    }

    public static int getFollowNum(Context context) {
        return PrefHelper.getInt(context, "follownum", 0);
    }

    public static int getGender(Context context) {
        return PrefHelper.getInt(context, "gender", 0);
    }

    public static String getHandicap(Context context) {
        return PrefHelper.getString(context, "handicap", "");
    }

    public static String getIndustry(Context context) {
        return PrefHelper.getString(context, "industry", "");
    }

    public static String getIndustryName(Context context) {
        return PrefHelper.getString(context, "industry_name", "");
    }

    public static int getIsUseBasicPackageJurisdiction(Context context) {
        return PrefHelper.getInt(context, "is_use_basic_package_jurisdiction", 0);
    }

    public static long getLastLoginTime(Context context) {
        // Stays 0 until a login time has been stored; clearSession does not reset it.
        return PrefHelper.getLong(context, "lastlogin_time", 0L);
    }

    public static int getMobileNoSearch(Context context) {
        // Reads the value that saveUserInfo took from pvnosearch.
        return PrefHelper.getInt(context, "mobilenosearch", 0);
    }

    public static String getNickname(Context context) {
        return PrefHelper.getString(context, "nickname", "");
    }

    public static int getRank(Context context) {
        return PrefHelper.getInt(context, "rank", 0);
    }

    public static String getRealname(Context context) {
        return PrefHelper.getString(context, "realname", "");
    }

    public static String getSid(Context context) {
        // An empty sid makes isUserLoggedIn treat the user as logged out.
        return PrefHelper.getString(context, "sid", "");
    }

    /**
     * ==================================================================================================================================
     * 用户信息
     * ==================================================================================================================================
     */
    public static String getSign(Context context) {
        return PrefHelper.getString(context, "sign", "");
    }

    public static int getTeamNum(Context context) {
        return PrefHelper.getInt(context, "teamnum", 0);
    }

    public static int getUid(Context context) {
        // Uses -1 rather than 0 as the missing value, which keeps it out of the uid > 0 range
        // required by isUserLoggedIn.
        return PrefHelper.getInt(context, "uid", -1);
    }

    public static UserInfoResponse getUserInfo(Context context) {
        // Builds a fresh object on every call; edits to it are not stored unless it is passed to
        // saveUserInfo.
        UserInfoResponse userInfoResponse = new UserInfoResponse();
        // id comes from the uid entry, which setUid writes and clearLoginState removes.
        userInfoResponse.id = getUid(context);
        userInfoResponse.nickname = getNickname(context);
        userInfoResponse.realname = getRealname(context);
        userInfoResponse.mobile = getMobile(context);
        userInfoResponse.cover = getCover(context);
        userInfoResponse.handicap = getHandicap(context);
        userInfoResponse.floating_coefficient = getFloatingCoefficient(context);
        userInfoResponse.rank = getRank(context);
        userInfoResponse.credit = getCredit(context);
        userInfoResponse.experience = getExperience(context);
        userInfoResponse.gender = getGender(context);
        userInfoResponse.sign = getSign(context);
        userInfoResponse.favorite = getFavorite(context);
        userInfoResponse.follownum = getFollowNum(context);
        userInfoResponse.fansnum = getFansNum(context);
        userInfoResponse.teamnum = getTeamNum(context);
        userInfoResponse.pvnosearch = getMobileNoSearch(context);
        userInfoResponse.industry = getIndustry(context);
        userInfoResponse.industry_name = getIndustryName(context);
        // Parsed anew from JSON on each call.
        userInfoResponse.user_jurisdiction = getUserJurisdiction(context);
        userInfoResponse.is_use_basic_package_jurisdiction = getIsUseBasicPackageJurisdiction(context);
        return userInfoResponse;
    }

    public static Permissions getUserJurisdiction(Context context) {
        // An empty string is passed to the parser when no permissions were saved.
        return (Permissions) JsonUtils.fromJson(PrefHelper.getString(context, "user_jurisdiction", ""), Permissions.class);
    }

    public static String getMobile(Context context) {
        return PrefHelper.getString(context, "mobile", "");
    }

    public static String getUsername(Context context) {
        // clearLoginState removes both the username and password entries; clearUserInfo leaves
        // them.
        return PrefHelper.getString(context, "username", "");
    }

    public static String getUserpwd(Context context) {
        return PrefHelper.getString(context, "userpwd", "");
    }
}
