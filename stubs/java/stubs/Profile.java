package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The stand-in's part for the signed-in user's own profile, settings and wallet (the Me tab):
 * profile edits, avatar and QR code, real-name info for matches, handicap and floating coefficient
 * from finished rounds, score history, wallet and its log, password, feedback and the newest
 * release of the app.
 * Files it makes (avatars, QR codes, releases) are served from target/stubs/static/.
 */
public class Profile {

    /** One finished round of a user, as score history lists it (model.GameScoreInfo). */
    public static class Round {
        public String gameid, name, starttime;
        public int grossnum, sumpar;
    }

    /** A user's wallet log; the balance and pay password are Booking.Wallet's. */
    public static class Wallet {
        final List<JsonObject> recharges = new ArrayList<>(), purchases = new ArrayList<>();
    }

    private static final String STATIC_URL = "https://apis.service.example/static/";
    private static final File STATIC_DIR = new File("target/stubs/static");
    /** Rounds a handicap and a floating coefficient are computed from: the latest ones. */
    static final int LATEST = 20;

    private static final Map<Integer, List<Round>> ROUNDS = new ConcurrentHashMap<>();
    private static final Map<Integer, Map<String, String>> MATCH_INFO = new ConcurrentHashMap<>();
    private static final Map<Integer, String> QR_CODES = new ConcurrentHashMap<>();
    private static final Map<Integer, Wallet> WALLETS = new ConcurrentHashMap<>();
    private static volatile JsonObject release;

    static void register() {
        ApiStub.route("user/modify/", Profile::modify);
        ApiStub.route("user/avatar/", Profile::avatar);
        ApiStub.route("user/qrcode/", Profile::qrCode);
        ApiStub.route("user/get_game_match_info/", call -> ApiStub.ok(matchInfo(call.signedIn())));
        ApiStub.route("user/save_game_match_info/", Profile::saveMatchInfo);
        ApiStub.route("game/get_handicap_data/", Profile::handicapData);
        ApiStub.route("game/get_floating_coefficient_data/", Profile::floatingData);
        ApiStub.route("team/get_user_game_score/", Profile::scores);
        ApiStub.route("user/get_my_account_log/", Profile::accountLog);
        ApiStub.route("user/password/", Profile::password);
        ApiStub.route("user/feedback/", Profile::feedback);
    }

    // ---- profile ----

    /** Changes the fields the call carries; gender and pvnosearch take 0 or 1. */
    private static Object modify(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        if (call.params.containsKey("gender") && !call.get("gender").matches("[01]")
                || call.params.containsKey("pvnosearch") && !call.get("pvnosearch").matches("[01]")) {
            throw new ApiStub.Refused("参数错误");
        }
        if (call.get("nickname").trim().length() > 16) {
            throw new ApiStub.Refused("昵称不能超过16个字");
        }
        if (call.params.containsKey("nickname")) {
            u.nickname = call.get("nickname").trim();
        }
        if (call.params.containsKey("sign")) {
            u.sign = call.get("sign");
        }
        if (call.params.containsKey("favorite")) {
            u.favorite = call.get("favorite");
        }
        u.gender = call.getInt("gender", u.gender);
        u.pvnosearch = call.getInt("pvnosearch", u.pvnosearch);
        return ApiStub.ok();
    }

    /** Keeps an uploaded picture (PNG or JPEG) under target/stubs/static/; its URL, or a refusal. */
    private static String keepPicture(File file, String name) {
        byte[] head = new byte[4];
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            if (in.read(head) < 4 || !(head[0] == (byte) 0x89 && head[1] == 'P' || head[0] == (byte) 0xFF && head[1] == (byte) 0xD8)) {
                throw new ApiStub.Refused("请上传图片");
            }
            STATIC_DIR.mkdirs();
            String stored = name + "_" + UUID.randomUUID().toString().substring(0, 8) + (head[0] == (byte) 0xFF ? ".jpg" : ".png");
            Files.copy(file.toPath(), new File(STATIC_DIR, stored).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return STATIC_URL + stored;
        } catch (IOException e) {
            throw new ApiStub.Refused("上传失败");
        }
    }

    private static Object avatar(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        File file = call.files.get("file");
        if (file == null) {
            throw new ApiStub.Refused("请选择头像");
        }
        u.cover = keepPicture(file, "avatar_" + u.id);
        JsonObject o = ApiStub.ok();
        o.addProperty("cover", u.cover);
        return o;
    }

    /** The user a QR code names (for user/qrscan/), or null: codes made by user/qrcode/. */
    public static Accounts.User byQrCode(String text) {
        for (Map.Entry<Integer, String> e : QR_CODES.entrySet()) {
            if (e.getValue().equals(text)) {
                return Accounts.byId(e.getKey());
            }
        }
        return null;
    }

    /** The user's QR code picture; renew=1 makes a new code, and the old one names nobody. */
    private static Object qrCode(ApiStub.Call call) {
        call.signedIn();
        Accounts.User u = call.getInt("id", 0) > 0 ? Accounts.byId(call.getInt("id", 0)) : call.user;
        if (u == null) {
            throw new ApiStub.Refused("用户不存在");
        }
        if (call.getInt("renew", 0) == 1) {
            QR_CODES.remove(u.id);
        }
        String text = QR_CODES.computeIfAbsent(u.id, id -> "golfb://user/" + UUID.randomUUID().toString().replace("-", ""));
        File png = new File(STATIC_DIR, "qr_" + text.substring(text.lastIndexOf('/') + 1) + ".png");
        if (!png.isFile()) {
            try {
                BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) {
                    for (int y = 0; y < m.getHeight(); y++) {
                        img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                    }
                }
                STATIC_DIR.mkdirs();
                ImageIO.write(img, "png", png);
            } catch (WriterException | IOException e) {
                throw new ApiStub.Refused("二维码生成失败");
            }
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("cover", STATIC_URL + png.getName());
        return o;
    }

    /** Real-name info for matches (match.RealnameInfo); the mobile starts as the account's own. */
    private static Map<String, String> matchInfo(Accounts.User u) {
        return MATCH_INFO.computeIfAbsent(u.id, id -> {
            Map<String, String> m = new ConcurrentHashMap<>();
            m.put("realname", "");
            m.put("id_number", "");
            m.put("mobile", u.mobile == null ? "" : u.mobile);
            m.put("bareheaded_cover", "");
            return m;
        });
    }

    /** A new mobile needs the code last sent to it; the account's own or the saved one does not. */
    private static Object saveMatchInfo(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Map<String, String> info = matchInfo(u);
        String realname = call.get("realname").trim();
        String mobile = call.get("mobile");
        if (realname.isEmpty()) {
            throw new ApiStub.Refused("请填写真实姓名");
        }
        if (!call.get("id_number").matches("\\d{17}[\\dXx]")) {
            throw new ApiStub.Refused("身份证号格式不正确");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiStub.Refused("请填写正确的手机号");
        }
        if (!mobile.equals(u.mobile) && !mobile.equals(info.get("mobile")) && !call.get("code").equals(Accounts.codeSentTo(mobile))) {
            throw new ApiStub.Refused("验证码错误");
        }
        if (call.files.get("file") != null) {
            info.put("bareheaded_cover", keepPicture(call.files.get("file"), "bareheaded_" + u.id));
        }
        info.put("realname", realname);
        info.put("id_number", call.get("id_number").toUpperCase());
        info.put("mobile", mobile);
        return ApiStub.ok();
    }

    // ---- finished rounds: handicap, floating coefficient, score history ----

    /**
     * Hook for the Games module: a player with an account finished a round (gross strokes on a
     * course of that par). Handicap and floating coefficient of the user follow from it.
     */
    public static void finishRound(int userid, String gameid, String courseName, String starttime, int gross, int par) {
        Round r = new Round();
        r.gameid = gameid;
        r.name = courseName;
        r.starttime = starttime;
        r.grossnum = gross;
        r.sumpar = par;
        ROUNDS.computeIfAbsent(userid, id -> Collections.synchronizedList(new ArrayList<>())).add(0, r);
        Accounts.User u = Accounts.byId(userid);
        if (u != null) {
            u.handicap = handicap(latest(userid));
            u.floating_coefficient = floating(latest(userid));
        }
    }

    /** The user's latest finished rounds, newest first, at most LATEST. */
    static List<Round> latest(int userid) {
        List<Round> all = ROUNDS.getOrDefault(userid, Collections.emptyList());
        synchronized (all) {
            return new ArrayList<>(all.subList(0, Math.min(LATEST, all.size())));
        }
    }

    /**
     * Handicap: the better half (rounded up) of the rounds' differentials (gross minus par),
     * averaged and multiplied by 0.96, to one decimal; null without rounds.
     */
    static String handicap(List<Round> rounds) {
        if (rounds.isEmpty()) {
            return null;
        }
        List<Integer> diffs = new ArrayList<>();
        for (Round r : rounds) {
            diffs.add(r.grossnum - r.sumpar);
        }
        Collections.sort(diffs);
        int best = (diffs.size() + 1) / 2;
        double sum = 0;
        for (int i = 0; i < best; i++) {
            sum += diffs.get(i);
        }
        return String.format(java.util.Locale.ROOT, "%.1f", sum / best * 0.96);
    }

    /**
     * Floating coefficient: how far the rounds' differentials spread, their standard deviation to
     * one decimal; null with fewer than two rounds.
     */
    static String floating(List<Round> rounds) {
        if (rounds.size() < 2) {
            return null;
        }
        double mean = 0;
        for (Round r : rounds) {
            mean += r.grossnum - r.sumpar;
        }
        mean /= rounds.size();
        double var = 0;
        for (Round r : rounds) {
            var += Math.pow(r.grossnum - r.sumpar - mean, 2);
        }
        return String.format(java.util.Locale.ROOT, "%.1f", Math.sqrt(var / rounds.size()));
    }

    private static String meanGross(List<Round> rounds) {
        double sum = 0;
        for (Round r : rounds) {
            sum += r.grossnum;
        }
        return String.format(java.util.Locale.ROOT, "%.1f", sum / rounds.size());
    }

    private static int userOf(ApiStub.Call call) {
        call.signedIn();
        int id = call.getInt("userid", 0) > 0 ? call.getInt("userid", 0) : call.user.id;
        if (Accounts.byId(id) == null) {
            throw new ApiStub.Refused("用户不存在");
        }
        return id;
    }

    private static Object handicapData(ApiStub.Call call) {
        List<Round> rounds = latest(userOf(call));
        JsonObject o = ApiStub.ok();
        o.addProperty("user_handicap", rounds.isEmpty() ? "--" : handicap(rounds));
        o.addProperty("user_game_num", String.valueOf(rounds.size()));
        o.addProperty("user_all_game_mean_value", rounds.isEmpty() ? "--" : meanGross(rounds));
        o.addProperty("algorithm_descr", "取最近" + LATEST + "场已完成比赛中成绩较好的一半，(总杆-标准杆)的平均值×0.96");
        o.addProperty("statistical_data", rounds.isEmpty() ? "暂无已完成的比赛"
                : "根据最近" + rounds.size() + "场比赛计算，平均杆数" + meanGross(rounds));
        return o;
    }

    private static Object floatingData(ApiStub.Call call) {
        List<Round> rounds = latest(userOf(call));
        JsonObject o = ApiStub.ok();
        o.addProperty("user_floating_coefficient", rounds.size() < 2 ? "--" : floating(rounds));
        o.addProperty("algorithm_descr", "最近" + LATEST + "场已完成比赛(总杆-标准杆)的标准差，至少2场");
        o.addProperty("statistical_data", rounds.size() < 2 ? "已完成的比赛不足2场"
                : "根据最近" + rounds.size() + "场比赛计算");
        return o;
    }

    /** One page (idx from 1) of the user's finished rounds, newest first (match.UserScoreResponse). */
    private static Object scores(ApiStub.Call call) {
        List<Round> all = new ArrayList<>(ROUNDS.getOrDefault(userOf(call), Collections.emptyList()));
        return page(all, call);
    }

    private static JsonObject page(List<?> all, ApiStub.Call call) {
        int idx = Math.max(1, call.getInt("idx", 1));
        int size = Math.max(1, call.getInt("size", 15));
        int from = Math.min(all.size(), (idx - 1) * size);
        JsonObject o = ApiStub.ok();
        o.addProperty("total", all.size());
        o.addProperty("idx", idx);
        o.addProperty("size", size);
        o.addProperty("count", Math.min(size, all.size() - from));
        o.add("vs", ApiStub.GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
        return o;
    }

    // ---- wallet ----

    /** The user's wallet; it starts empty. */
    public static Wallet wallet(int userid) {
        return WALLETS.computeIfAbsent(userid, id -> new Wallet());
    }

    private static JsonObject record(String type, String descr, String money, long balance, String remark) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("type_descr", descr);
        r.addProperty("money", money);
        r.addProperty("balance", String.valueOf(balance));
        r.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        r.addProperty("remark", remark);
        r.addProperty("unit", "钻石");
        return r;
    }

    /** Tests only: credits a recharge (via "alipay" or "weixin") to the user's wallet. */
    public static void recharge(int userid, int amount, String via) {
        Wallet w = wallet(userid);
        synchronized (w) {
            Booking.Wallet.credit(userid, amount);
            w.recharges.add(0, record(via, "weixin".equals(via) ? "微信充值" : "支付宝充值", "+" + amount, Booking.Wallet.balance(userid), "充值"));
        }
    }

    /** Hook for modules that take payment from the wallet: refused when the balance is short. */
    public static void pay(int userid, int amount, String remark) {
        synchronized (System.getProperties()) {
            if (amount <= 0 || Booking.Wallet.balance(userid) < amount) {
                throw new ApiStub.Refused("余额不足");
            }
            Booking.Wallet.credit(userid, -amount);
        }
        logPurchase(userid, amount, remark);
    }

    /** Lists a payment taken from the wallet in its purchase history. */
    static void logPurchase(int userid, long amount, String remark) {
        Wallet w = wallet(userid);
        synchronized (w) {
            w.purchases.add(0, record("consume", "消费", "-" + amount, Booking.Wallet.balance(userid), remark));
        }
    }

    /** type 0: recharge records; type 1: purchase history; newest first, a page at a time. */
    private static Object accountLog(ApiStub.Call call) {
        Wallet w = wallet(call.signedIn().id);
        synchronized (w) {
            return page(new ArrayList<>(call.getInt("type", 0) == 1 ? w.purchases : w.recharges), call);
        }
    }

    // ---- account: password, feedback ----

    private static Object password(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        if (!call.get("oldpwd").equals(u.password)) {
            throw new ApiStub.Refused("原密码错误");
        }
        if (call.get("newpwd").length() < 6) {
            throw new ApiStub.Refused("新密码至少6位");
        }
        u.password = call.get("newpwd");
        return ApiStub.ok();
    }

    private static Object feedback(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        if (call.get("note").trim().isEmpty()) {
            throw new ApiStub.Refused("请输入反馈内容");
        }
        ApiStub.log("feedback from " + u.id + ": " + call.get("note"));
        return ApiStub.ok();
    }

    // ---- releases of the app (user/version/, served by Home) ----

    /** The newest release: one published by a test if newer, else the shipped version. */
    static JsonObject newestVersion(JsonObject shipped) {
        JsonObject r = release;
        return r != null && r.get("version_code").getAsInt() > shipped.get("version_code").getAsInt() ? r : shipped;
    }

    /** Tests only: publishes a build of the app; its file is served with its md5. Null withdraws it. */
    public static void release(int versionCode, String version, String descr, byte[] apk) {
        if (apk == null) {
            release = null;
            return;
        }
        try {
            STATIC_DIR.mkdirs();
            String name = "golfbrother_" + version + ".apk";
            Files.write(new File(STATIC_DIR, name).toPath(), apk);
            JsonObject r = new JsonObject();
            r.addProperty("is_forced", 0);
            r.addProperty("version", version);
            r.addProperty("version_code", versionCode);
            r.addProperty("descr", descr);
            r.addProperty("url", STATIC_URL + name);
            r.addProperty("release_time", java.time.LocalDate.now().toString());
            r.addProperty("md5file", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
            release = r;
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
