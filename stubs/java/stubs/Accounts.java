package stubs;

import java.security.SecureRandom;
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
        public int id;
        public int uid;
        public String name;
        public String nickname;
        public String mobile;
        public String cover = "";
        public String sid;
        transient String password;
    }

    private static final Map<String, User> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<String, User> BY_SID = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(10001);
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        ApiStub.route("user/regcode/", Accounts::regCode);
        ApiStub.route("user/register/", Accounts::registerUser);
        ApiStub.route("user/login/", Accounts::login);
        ApiStub.route("user/info/", Accounts::info);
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
            throw new ApiStub.Refused("用户不存在");
        }
        com.google.gson.JsonObject o = ApiStub.ok(u);
        o.remove("sid");
        return o;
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

    private static void checkCode(String phone, String code) {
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
        if (BY_NAME.containsKey(name)) {
            throw new ApiStub.Refused("该手机号已注册");
        }
        sendCode(name);
        return ApiStub.ok();
    }

    private static Object registerUser(ApiStub.Call call) {
        String name = call.get("name");
        if (BY_NAME.containsKey(name)) {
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
        Chat.signedIn(u, call.get("deviceid"));
        return ApiStub.ok(newSession(u));
    }

    private static Object login(ApiStub.Call call) {
        User u = BY_NAME.get(call.get("name"));
        if (u == null || !u.password.equals(call.get("password"))) {
            throw new ApiStub.Refused("用户名或密码错误");
        }
        Chat.signedIn(u, call.get("deviceid"));
        return ApiStub.ok(newSession(u));
    }

    private static User newSession(User u) {
        if (u.sid != null) {
            BY_SID.remove(u.sid);
        }
        u.sid = UUID.randomUUID().toString().replace("-", "");
        BY_SID.put(u.sid, u);
        return u;
    }
}
