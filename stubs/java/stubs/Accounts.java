package stubs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's accounts: verification codes (written to the log, in place of an SMS), users,
 * passwords and sessions. Answers take the shapes of the app's request/* and match/* classes.
 */
public class Accounts {

    /** A user as the app's UserInfoResponse reads it. */
    public static class User {
        /** Profile fields (stubs.Profile): user/modify/ sets them; handicap and floating coefficient come from finished rounds. */
        public int gender;
        public String sign = "", favorite = "", handicap, floating_coefficient;
        public int pvnosearch;
        public int id;
        public int uid;
        public String name;
        public String nickname;
        public String mobile;
        public String cover = "";
        public String sid;
        /** Basic-package features are sold to every user: the app asks user/get_user_jurisdiction/ for them. */
        public int is_use_basic_package_jurisdiction = 1;
        transient String password;
        /** Bound phone numbers (user/binds/ "mobiles": id and mobile); any of them logs in. */
        transient List<Map<String, String>> mobiles = new ArrayList<>();
        /** Bound WeChat accounts (user/binds/ "weixins": id, nickname, openid); any of them signs in. */
        transient List<Map<String, String>> weixins = new ArrayList<>();
    }

    private static final Map<String, User> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_SID = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_MOBILE = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_OPENID = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(10001);
    private static final AtomicInteger NEXT_BIND = new AtomicInteger(501);
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        ApiStub.route("user/regcode/", Accounts::regCode);
        ApiStub.route("user/register/", Accounts::registerUser);
        ApiStub.route("user/login/", Accounts::login);
        ApiStub.route("user/info/", Accounts::info);
        ApiStub.route("user/resetcode/", Accounts::resetCode);
        ApiStub.route("user/findpwd/", Accounts::findPassword);
        ApiStub.route("user/reqcode/", Accounts::bindCode);
        ApiStub.route("user/bindmobile/", Accounts::bindMobile);
        ApiStub.route("user/binds/", Accounts::binds);
        ApiStub.route("user/unbindmobile/", Accounts::unbindMobile);
        ApiStub.route("user/app_login/", Accounts::appLogin);
        ApiStub.route("user/bindweixin/", Accounts::bindWeixin);
        ApiStub.route("user/unbindweixin/", Accounts::unbindWeixin);
    }

    public static User byId(int id) {
        for (User u : BY_NAME.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** A user's profile as others may see it: no session id. */
    private static Object info(ApiStub.Call call) {
        int id = call.getInt("id", 0);
        User u = id > 0 ? byId(id) : call.user;
        if (u == null) {
            return Friends.unregisteredInfo(id, call.user);
        }
        com.google.gson.JsonObject o = answer(u);
        o.remove("sid");
        Friends.addRelation(o, call.user, u.id);
        return o;
    }

    public static java.util.Collection<User> all() {
        return BY_NAME.values();
    }

    public static User bySid(String sid) {
        return sid == null ? null : BY_SID.get(sid);
    }

    /** The code last sent to this phone number, read back from the log as a person reads an SMS. */
    public static String codeSentTo(String phone) {
        String code = null;
        for (String line : ApiStub.log()) {
            if (line.startsWith("sms to " + phone + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    private static void sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        ApiStub.log("sms to " + phone + ": " + code);
    }

    static void checkCode(String phone, String code) {
        String sent = CODES.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new ApiStub.Refused("验证码错误");
        }
        CODES.remove(phone);
    }

    private static Object regCode(ApiStub.Call call) {
        String name = call.get("name");
        if (!name.matches("1\\d{10}")) {
            throw new ApiStub.Refused("请输入正确的手机号");
        }
        if (BY_MOBILE.containsKey(name)) {
            throw new ApiStub.Refused("该手机号已注册");
        }
        sendCode(name);
        return ApiStub.ok();
    }

    private static Object registerUser(ApiStub.Call call) {
        String name = call.get("name");
        if (BY_MOBILE.containsKey(name)) {
            throw new ApiStub.Refused("该手机号已注册");
        }
        checkCode(name, call.get("code"));
        if (call.get("password").isEmpty()) {
            throw new ApiStub.Refused("请输入密码");
        }
        User u = new User();
        u.id = u.uid = NEXT_ID.getAndIncrement();
        u.name = name;
        u.mobile = name;
        u.password = call.get("password");
        u.nickname = call.get("nickname").isEmpty() ? name : call.get("nickname");
        BY_NAME.put(name, u);
        addMobile(u, name);
        Chat.signedIn(u, call.get("deviceid"));
        return answer(newSession(u));
    }

    private static Object login(ApiStub.Call call) {
        User u = BY_MOBILE.get(call.get("name"));
        if (u == null || !call.get("password").equals(u.password)) {
            throw new ApiStub.Refused("用户名或密码错误");
        }
        Chat.signedIn(u, call.get("deviceid"));
        return answer(newSession(u));
    }

    /** A user's answer, with their purchases (Jianghu's record, by type, 1 = paid) and their video card page. */
    private static com.google.gson.JsonObject answer(User u) {
        com.google.gson.JsonObject o = ApiStub.ok(u);
        o.add("user_jurisdiction", Jianghu.purchases(u.id));
        o.addProperty("video_propaganda_url", Jianghu.WEB + "webpage/video_card/?userid=" + u.id);
        return o;
    }

    private static User newSession(User u) {
        if (u.sid != null) {
            BY_SID.remove(u.sid);
        }
        u.sid = UUID.randomUUID().toString().replace("-", "");
        BY_SID.put(u.sid, u);
        return u;
    }

    private static void addMobile(User u, String mobile) {
        Map<String, String> bind = new LinkedHashMap<>();
        bind.put("id", String.valueOf(NEXT_BIND.getAndIncrement()));
        bind.put("mobile", mobile);
        u.mobiles.add(bind);
        BY_MOBILE.put(mobile, u);
    }

    /** Forgotten password: a code to a number that logs in. */
    private static Object resetCode(ApiStub.Call call) {
        if (!BY_MOBILE.containsKey(call.get("name"))) {
            throw new ApiStub.Refused("该手机号未注册");
        }
        sendCode(call.get("name"));
        return ApiStub.ok();
    }

    private static Object findPassword(ApiStub.Call call) {
        User u = BY_MOBILE.get(call.get("name"));
        if (u == null) {
            throw new ApiStub.Refused("该手机号未注册");
        }
        checkCode(call.get("name"), call.get("code"));
        if (call.get("newpwd").isEmpty()) {
            throw new ApiStub.Refused("请输入新密码");
        }
        u.password = call.get("newpwd");
        return ApiStub.ok();
    }

    /** A code to a number the signed-in user is binding; a number bound elsewhere is refused. */
    private static Object bindCode(ApiStub.Call call) {
        String name = call.get("name");
        if (!name.matches("1\\d{10}")) {
            throw new ApiStub.Refused("请输入正确的手机号");
        }
        // A number bound to the caller gets a code too: the pay password's phone check (Signups).
        if (BY_MOBILE.containsKey(name) && BY_MOBILE.get(name) != call.user) {
            throw new ApiStub.Refused("该手机号已绑定");
        }
        sendCode(name);
        return ApiStub.ok();
    }

    private static Object bindMobile(ApiStub.Call call) {
        User u = call.signedIn();
        String mobile = call.get("mobile");
        if (BY_MOBILE.containsKey(mobile)) {
            throw new ApiStub.Refused("该手机号已绑定");
        }
        checkCode(mobile, call.get("code"));
        addMobile(u, mobile);
        if (u.mobile == null || u.mobile.isEmpty()) {
            u.mobile = mobile;
        }
        return ApiStub.ok();
    }

    /** The signed-in user's bindings, as the app's match.UserInfo reads them. */
    private static Object binds(ApiStub.Call call) {
        User u = call.signedIn();
        com.google.gson.JsonObject o = ApiStub.ok();
        o.addProperty("uid", u.uid);
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("username", u.name);
        o.addProperty("mobile", u.mobile);
        o.add("mobiles", ApiStub.GSON.toJsonTree(u.mobiles));
        o.add("weixins", ApiStub.GSON.toJsonTree(u.weixins));
        o.add("emails", new com.google.gson.JsonArray());
        return o;
    }

    /** Unbinds one of the user's numbers (by its binding id), never the main one nor the last. */
    private static Object unbindMobile(ApiStub.Call call) {
        User u = call.signedIn();
        Map<String, String> bind = null;
        for (Map<String, String> b : u.mobiles) {
            if (b.get("id").equals(call.get("id")) && b.get("mobile").equals(call.get("mobile"))) {
                bind = b;
            }
        }
        if (bind == null) {
            throw new ApiStub.Refused("未绑定该手机号");
        }
        if (bind.get("mobile").equals(u.mobile) || u.mobiles.size() == 1) {
            throw new ApiStub.Refused("当前账号为主账号，不可解绑");
        }
        u.mobiles.remove(bind);
        BY_MOBILE.remove(bind.get("mobile"));
        return ApiStub.ok();
    }

    /** The WeChat account (openid) an access token from WeChat's stand-in stands for. */
    private static String weixinOf(ApiStub.Call call) {
        String openid = Weixin.openidOf(call.get("token"));
        if (openid == null || !openid.equals(call.get("openid"))) {
            throw new ApiStub.Refused("微信授权失败，请重新授权");
        }
        return openid;
    }

    private static void addWeixin(User u, String id, String openid, String nickname) {
        Map<String, String> bind = new LinkedHashMap<>();
        bind.put("id", id);
        bind.put("nickname", nickname);
        bind.put("openid", openid);
        u.weixins.add(bind);
        BY_OPENID.put(openid, u);
    }

    /**
     * WeChat sign-in: the user the WeChat account is bound to, or a new user made from its
     * profile, with no mobile and no password; its own WeChat binding carries the user's id.
     */
    private static synchronized Object appLogin(ApiStub.Call call) {
        String openid = weixinOf(call);
        User u = BY_OPENID.get(openid);
        if (u == null) {
            u = new User();
            u.id = u.uid = NEXT_ID.getAndIncrement();
            u.name = "wx_" + openid;
            u.nickname = call.get("nickname").isEmpty() ? u.name : call.get("nickname");
            u.cover = call.get("headimgurl");
            BY_NAME.put(u.name, u);
            addWeixin(u, String.valueOf(u.id), openid, u.nickname);
        }
        return answer(newSession(u));
    }

    private static Object bindWeixin(ApiStub.Call call) {
        User u = call.signedIn();
        String openid = weixinOf(call);
        if (BY_OPENID.containsKey(openid)) {
            throw new ApiStub.Refused("该微信已绑定");
        }
        addWeixin(u, String.valueOf(NEXT_BIND.getAndIncrement()), openid, call.get("nickname"));
        return ApiStub.ok();
    }

    /** Unbinds one of the user's WeChat accounts (by its binding id), never the main one nor the last. */
    private static Object unbindWeixin(ApiStub.Call call) {
        User u = call.signedIn();
        Map<String, String> bind = null;
        for (Map<String, String> b : u.weixins) {
            if (b.get("id").equals(call.get("id"))) {
                bind = b;
            }
        }
        if (bind == null) {
            throw new ApiStub.Refused("未绑定该微信");
        }
        if (bind.get("id").equals(String.valueOf(u.id))) {
            throw new ApiStub.Refused("当前账号为主账号，不可解绑");
        }
        if (u.weixins.size() == 1) {
            throw new ApiStub.Refused("解除绑定前请先绑定其他微信");
        }
        u.weixins.remove(bind);
        BY_OPENID.remove(bind.get("openid"));
        return ApiStub.ok();
    }
}
