package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for WeChat's OAuth server (https://api.weixin.qq.com, pointed here by
 * stubs/hosts and served by ApiStub): /sns/oauth2/access_token turns a sign-in code into an
 * access token and openid, /sns/userinfo gives the WeChat profile for them. There is no WeChat app
 * here: a test makes the codes with {@link #code(String)}, as WeChat's app hands one to the app
 * after the person agrees. Each code works once. {@link #openidOf} lets the API stand-in check the
 * tokens the app passes on, as the API server asks WeChat.
 */
public class Weixin {

    /** A WeChat account. */
    private static class Person {
        String openid;
        String unionid;
        String nickname;
    }

    private static final Map<String, Person> PEOPLE = new ConcurrentHashMap<>();
    private static final Map<String, Person> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Person> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        ApiStub.route("/sns/oauth2/access_token", Weixin::accessToken);
        ApiStub.route("/sns/userinfo", Weixin::userInfo);
        ApiStub.route("/sns/stand-in/authorize", Weixin::authorize);
    }

    /**
     * A new sign-in code for the WeChat account with this nickname (made the first time it is
     * named), asked of the running stand-in, which may live in another class loader.
     */
    public static String code(String nickname) {
        try (InputStream in = new URL("https://api.weixin.qq.com/sns/stand-in/authorize?nickname="
                + URLEncoder.encode(nickname, StandardCharsets.UTF_8)).openStream()) {
            return ApiStub.GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class).get("code").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The openid a live access token was given for, or null. */
    static String openidOf(String token) {
        Person p = token == null ? null : TOKENS.get(token);
        return p == null ? null : p.openid;
    }

    private static String random() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static Object authorize(ApiStub.Call call) {
        Person p = PEOPLE.computeIfAbsent(call.get("nickname"), nickname -> {
            Person n = new Person();
            n.openid = "o" + random();
            n.unionid = "u" + random();
            n.nickname = nickname;
            return n;
        });
        String code = random();
        CODES.put(code, p);
        return Map.of("code", code);
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("errcode", code);
        o.put("errmsg", msg);
        return o;
    }

    private static Object accessToken(ApiStub.Call call) {
        Person p = CODES.remove(call.get("code"));
        if (p == null || !"authorization_code".equals(call.get("grant_type"))) {
            return error(40029, "invalid code");
        }
        String token = random();
        TOKENS.put(token, p);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("access_token", token);
        o.put("expires_in", 7200);
        o.put("refresh_token", random());
        o.put("openid", p.openid);
        o.put("scope", "snsapi_userinfo");
        o.put("unionid", p.unionid);
        return o;
    }

    private static Object userInfo(ApiStub.Call call) {
        Person p = TOKENS.get(call.get("access_token"));
        if (p == null || !p.openid.equals(call.get("openid"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("openid", p.openid);
        o.put("nickname", p.nickname);
        o.put("sex", 0);
        o.put("headimgurl", "");
        o.put("unionid", p.unionid);
        return o;
    }
}
