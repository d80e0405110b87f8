/*
 * Exchanges a WeChat OAuth authorization code for an access token and openid, then fetches the
 * user's profile and merges nickname, avatar URL and sex into the same WechatAuth. Both fetchText
 * calls return their text directly, so they run one after the other on the caller's thread. Either
 * step failing returns null. Only a complete result is saved as JSON through UserPrefs, and
 * UnBindActivity reads it back to compare nicknames.
 */
package com.solrenor.brother.ui.user;

import android.content.Context;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.model.WechatAuth;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.Logger;

import org.json.JSONObject;

public class WeixinAuthHelper {

	Context context;

	public WeixinAuthHelper(Context context) {
		this.context = context;
	}

	/**
	 * The code is concatenated into the URL as given, without encoding.
	 */
	public WechatAuth fetchWeixinUserInfo(String code) {
		final String wechatUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=" + code + "&grant_type=authorization_code";
		ApiClient apiClient = new ApiClient(context);
		String response = apiClient.fetchText(wechatUrl);
        Logger.info("oauth2/access_token response received");

		WechatAuth auth = (WechatAuth) JsonUtils.fromJson(response, WechatAuth.class);
		// The profile request needs both the token and the openid, so missing either one returns
		// null before the second fetch.
		if (auth == null || StringUtils.isEmpty(auth.access_token) || StringUtils.isEmpty(auth.openid)) {
			return null;
		}

		String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + auth.access_token + "&openid=" + auth.openid;
		String userInfoStr = apiClient.fetchText(userInfoUrl);
        Logger.info("userInfoStr = " + userInfoStr);
		
		String headimgurl = "";
		int sex = 0;
		String nickname = "";
		// JSONObject.getString throws when a key is missing, and the catch swallows it. If
		// nickname is absent, it stays "" and the method returns null. If only headimgurl is
		// absent, the nickname is kept and the avatar stays "". A missing sex key keeps the
		// default 0.
		try {
			JSONObject jsonObject = new JSONObject(userInfoStr);
			nickname = jsonObject.getString("nickname");
			headimgurl = jsonObject.getString("headimgurl");
			if(jsonObject.has("sex")){
				sex = jsonObject.getInt("sex");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (StringUtils.isEmpty(nickname)) {
			return null;
		}
		auth.nickname = nickname;
		auth.headimgurl = headimgurl;
		auth.sex = sex;

		String authInfo = JsonUtils.toJson(auth);
		UserPrefs.setWeixinAuthInfo(context, authInfo);
		return auth;
	}
	
}
