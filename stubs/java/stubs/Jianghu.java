package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * The stand-in's "jianghu" part (answers in the shapes of the app's request/* and match/*
 * classes): friends' rankings and the score analysis, computed from finished rounds; purchases
 * (user/get_user_jurisdiction/ and user/info/: not paid unless a test's {@link #grant}); the union
 * course card (its page also the start menu's 预约开卡), recharged with diamonds from the wallet
 * ({@link Booking.Wallet}); hero meetings (英雄会), paid
 * from the wallet and shared; the provinces and cities of the pickers; and the web pages the app
 * opens: the card page, the hero meetings, the wallet recharge offers, the purchase page, the
 * footprint page, and a stand-in for WeChat pay's H5 page, which leaves every order unpaid (there
 * is no WeChat app here to pay with). Data: stubs/data/jianghu.json.
 */
public class Jianghu {

    /** One player's finished round, as the rankings and the score analysis read it. */
    public static class Round {
        public int uid;
        public String gameid;
        public String courseid = "";
        /** When the round finished, in epoch seconds. */
        public long time;
        public int gross;
        public double net;
        public String handicap;
        public List<Hole> holes = new ArrayList<>();
    }

    /** One hole of a round. */
    public static class Hole {
        public int par;
        public int gross;
        public int putts;
        public int penalty;
        /** Where the tee shot ended: "left", "middle" or "right" of the fairway; "" on a par 3. */
        public String fairway = "";
        /** Played out of a greenside bunker. */
        public boolean sand;
    }

    static final String WEB = "https://web.service.example/";
    static JsonObject data;

    /** Union course card credit by user, and each user's recharges. */
    private static final Map<Integer, Long> CARDS = new ConcurrentHashMap<>();
    private static final Map<Integer, List<String>> CARD_LOG = new ConcurrentHashMap<>();
    /** Hero meeting id → the users applied (in order) → where each shared it. */
    private static final Map<String, Map<Integer, List<String>>> APPLIED = new ConcurrentHashMap<>();
    /** WeChat pay orders made by the pages: prepay id → what it pays for. */
    private static final Map<String, String> PREPAYS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PREPAY = new AtomicInteger(1);

    static void register() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/jianghu.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/jianghu.json", e);
        }
        ApiStub.route("game/get_friends_game_monthly_rank/", Jianghu::monthlyRank);
        ApiStub.route("game/get_friends_game_handicap_rank/", Jianghu::handicapRank);
        ApiStub.route("game/game_analysis/", Jianghu::analysis);
        ApiStub.route("user/get_user_jurisdiction/", Jianghu::jurisdiction);
        ApiStub.route("jianghu/card_recharge/", Jianghu::cardRecharge);
        ApiStub.route("jianghu/union_course_card_share/", call -> {
            Accounts.User u = call.signedIn();
            if (!CARDS.containsKey(u.id)) {
                throw new ApiStub.Refused("您还没有联盟球场卡，充值后即可分享");
            }
            return shareImage(u, "union_card");
        });
        ApiStub.route("jianghu/apply_pay_handle/", Jianghu::applyPay);
        ApiStub.route("jianghu/get_share_info/", call -> {
            Accounts.User u = call.signedIn();
            if (APPLIED.values().stream().noneMatch(m -> m.containsKey(u.id))) {
                throw new ApiStub.Refused("您还没有报名英雄会");
            }
            return shareImage(u, "hero_meeting");
        });
        ApiStub.route("jianghu/recharge_activity_img_share/", call -> shareImage(call.signedIn(), "recharge_activity"));
        ApiStub.route("jianghu/share_result_callback/", Jianghu::shareResult);
        ApiStub.page("cards/user_cards/", Jianghu::cardsPage);
        ApiStub.page("weixinpay/show_union_course/", Jianghu::cardsPage);
        ApiStub.page("jianghu/hero_meeting/", Jianghu::heroMeetingPage);
        ApiStub.page("jianghu/recharge_activity/", Jianghu::rechargePage);
        ApiStub.page("purchase/", Jianghu::purchasePage);
        ApiStub.page("webpage/jianghu/", Jianghu::footprintPage);
        ApiStub.page("cgi-bin/mmpayweb-bin/checkmweb", Jianghu::weixinPayPage);
    }

    // ---- what tests feed (kept in system properties: the running stand-in may live in another class loader) ----

    private static final String ROUNDS = "stubs.jianghu.rounds";

    /**
     * A finished round: Scoring hands each player's round here when a game ends; tests may add
     * their own.
     */
    public static void finished(Round round) {
        synchronized (System.getProperties()) {
            JsonArray all = JsonParser.parseString(System.getProperty(ROUNDS, "[]")).getAsJsonArray();
            all.add(ApiStub.GSON.toJsonTree(round));
            System.setProperty(ROUNDS, all.toString());
        }
    }

    static List<Round> rounds() {
        return new ArrayList<>(Arrays.asList(ApiStub.GSON.fromJson(System.getProperty(ROUNDS, "[]"), Round[].class)));
    }

    /** uid and uid's friends (who follow each other, as user/friends/ lists them). */
    static Set<Integer> circle(int uid) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(uid);
        Friends.follows(uid).stream().filter(id -> Friends.follows(id, uid)).forEach(ids::add);
        return ids;
    }

    /** Tests only: the user has paid for a feature (a query_type of user/get_user_jurisdiction/). */
    public static void grant(int uid, String type) {
        System.setProperty("stubs.jianghu.paid." + uid + "." + type, "1");
    }

    static boolean paid(int uid, String type) {
        return System.getProperty("stubs.jianghu.paid." + uid + "." + type) != null;
    }

    /** The user's purchases by type, 1 where paid (user/info/'s user_jurisdiction). */
    static JsonObject purchases(int uid) {
        JsonObject o = new JsonObject();
        data.getAsJsonObject("purchases").keySet().forEach(type -> o.addProperty(type, paid(uid, type) ? 1 : 0));
        return o;
    }

    // ---- rankings ----

    private static JsonObject rankEntry(Round r, Accounts.User u, int rank) {
        JsonObject e = new JsonObject();
        e.addProperty("id", u.id);
        e.addProperty("username", u.nickname);
        e.addProperty("picurl", u.cover);
        e.addProperty("gameid", r.gameid);
        e.addProperty("handicap", r.handicap);
        e.addProperty("rank", rank);
        return e;
    }

    private static JsonObject topList(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject o = ApiStub.ok();
        o.add("top_list", list);
        return o;
    }

    /** The best round (fewest strokes, then the better net) this month of the caller and each friend. */
    private static Object monthlyRank(ApiStub.Call call) {
        Set<Integer> circle = circle(call.signedIn().id);
        YearMonth month = YearMonth.now();
        Map<Integer, Round> best = new HashMap<>();
        for (Round r : rounds()) {
            if (circle.contains(r.uid) && YearMonth.from(Instant.ofEpochSecond(r.time).atZone(ZoneId.systemDefault())).equals(month)) {
                best.merge(r.uid, r, (a, b) -> b.gross < a.gross || b.gross == a.gross && b.net < a.net ? b : a);
            }
        }
        List<Round> sorted = new ArrayList<>(best.values());
        sorted.sort(Comparator.comparingInt((Round r) -> r.gross).thenComparingDouble(r -> r.net));
        List<JsonObject> rows = new ArrayList<>();
        for (Round r : sorted) {
            if (Accounts.byId(r.uid) != null) {
                rows.add(rankEntry(r, Accounts.byId(r.uid), r.gross));
            }
        }
        return topList(rows);
    }

    /** Each of the caller and friends with a finished round, by the handicap of the latest one, lowest first. */
    private static Object handicapRank(ApiStub.Call call) {
        Set<Integer> circle = circle(call.signedIn().id);
        Map<Integer, Round> latest = new HashMap<>();
        for (Round r : rounds()) {
            if (circle.contains(r.uid) && r.handicap != null && r.handicap.matches("-?\\d+(\\.\\d+)?")) {
                latest.merge(r.uid, r, (a, b) -> b.time >= a.time ? b : a);
            }
        }
        List<Round> sorted = new ArrayList<>(latest.values());
        sorted.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.handicap)));
        List<JsonObject> rows = new ArrayList<>();
        for (Round r : sorted) {
            if (Accounts.byId(r.uid) != null) {
                rows.add(rankEntry(r, Accounts.byId(r.uid), rows.size() + 1));
            }
        }
        return topList(rows);
    }

    // ---- score analysis ----

    private static String one(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String percent(int part, int whole) {
        return (whole == 0 ? 0 : Math.round(100.0 * part / whole)) + "%";
    }

    /**
     * One player's statistics (match.GameScoreStats) over rounds: averages per round, rates over
     * holes. On the green in regulation: on in par - 2 strokes or fewer. A chip-and-save
     * (tangent_sphere) counts holes off the green in regulation, not from a bunker, finished in par
     * or better; a sand save (rescue_ball) the same from a greenside bunker.
     */
    static JsonObject stats(int uid, List<Round> rounds) {
        int n = rounds.size(), holes = 0, gross = 0, on = 0, putts = 0, penalty = 0, fairways = 0, sand = 0, sandSaved = 0, missed = 0, saved = 0;
        int[] parStrokes = new int[6], parHoles = new int[6];
        Map<String, Integer> tee = new HashMap<>();
        int[] byScore = new int[5]; // eagle or better, birdie, par, bogey, double bogey or worse
        for (Round r : rounds) {
            gross += r.gross;
            for (Hole h : r.holes) {
                holes++;
                putts += h.putts;
                penalty += h.penalty;
                parStrokes[Math.min(h.par, 5)] += h.gross;
                parHoles[Math.min(h.par, 5)]++;
                byScore[Math.max(0, Math.min(4, h.gross - h.par + 2))]++;
                if (!h.fairway.isEmpty()) {
                    fairways++;
                    tee.merge(h.fairway, 1, Integer::sum);
                }
                if (h.gross - h.putts <= h.par - 2) {
                    on++;
                } else if (h.sand) {
                    sand++;
                    sandSaved += h.gross <= h.par ? 1 : 0;
                } else {
                    missed++;
                    saved += h.gross <= h.par ? 1 : 0;
                }
            }
        }
        double rounds1 = Math.max(n, 1);
        JsonObject s = new JsonObject();
        s.addProperty("userid", uid);
        s.addProperty("gameidnum", n);
        s.addProperty("averaging_gross", one(gross / rounds1));
        s.addProperty("On_num", percent(on, holes));
        s.addProperty("penalty", one(penalty / rounds1));
        s.addProperty("push", one(putts / rounds1));
        for (int par = 3; par <= 5; par++) {
            s.addProperty("par" + par, one(parHoles[par] == 0 ? 0 : (double) parStrokes[par] / parHoles[par]));
        }
        String[] names = {"gross_eagle", "gross_birdle", "gross_par", "gross_bogey", "gross_double_bogey"};
        for (int i = 0; i < names.length; i++) {
            s.addProperty(names[i], one(byScore[i] / rounds1));
        }
        for (String side : new String[]{"left", "middle", "right"}) {
            s.addProperty(side, percent(tee.getOrDefault(side, 0), fairways));
        }
        s.addProperty("tangent_sphere", percent(saved, missed));
        s.addProperty("sandball", one(sand / rounds1));
        s.addProperty("rescue_ball", percent(sandSaved, sand));
        return s;
    }

    /**
     * game/game_analysis/: for each of users (the caller, and a friend), their finished rounds,
     * on courseid if given, within the last time seconds if given, only games they all played if
     * is_same_game, the latest gamecount of them.
     */
    private static Object analysis(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        if (!paid(me.id, "basic_package_jurisdiction")) {
            throw new ApiStub.Refused(purchase("basic_package_jurisdiction").get("name").getAsString() + "开通后即可使用成绩分析");
        }
        List<Integer> users = new ArrayList<>();
        for (String id : call.get("users").split(",")) {
            if (!id.trim().matches("\\d+") || Accounts.byId(Integer.parseInt(id.trim())) == null) {
                throw new ApiStub.Refused("请选择要分析的球友");
            }
            users.add(Integer.parseInt(id.trim()));
        }
        long since = call.getInt("time", 0) > 0 ? Instant.now().getEpochSecond() - call.getInt("time", 0) : 0;
        Map<Integer, List<Round>> byUser = new LinkedHashMap<>();
        for (int uid : users) {
            byUser.put(uid, new ArrayList<>());
        }
        for (Round r : rounds()) {
            if (byUser.containsKey(r.uid) && r.time >= since && (call.get("courseid").isEmpty() || call.get("courseid").equals(r.courseid))) {
                byUser.get(r.uid).add(r);
            }
        }
        if (call.getInt("is_same_game", 0) == 1 && users.size() > 1) {
            Set<String> common = byUser.get(users.get(0)).stream().map(r -> r.gameid).collect(Collectors.toSet());
            for (List<Round> list : byUser.values()) {
                common.retainAll(list.stream().map(r -> r.gameid).collect(Collectors.toSet()));
            }
            for (List<Round> list : byUser.values()) {
                list.removeIf(r -> !common.contains(r.gameid));
            }
        }
        JsonArray vs = new JsonArray();
        int count = call.getInt("gamecount", 0);
        for (Map.Entry<Integer, List<Round>> e : byUser.entrySet()) {
            List<Round> list = e.getValue();
            list.sort(Comparator.comparingLong((Round r) -> r.time).reversed());
            vs.add(stats(e.getKey(), count > 0 && list.size() > count ? list.subList(0, count) : list));
        }
        JsonObject o = ApiStub.ok();
        o.add("vs", vs);
        return o;
    }

    // ---- purchases and WeChat pay ----

    private static JsonObject purchase(String type) {
        JsonElement p = data.getAsJsonObject("purchases").get(type);
        if (p == null) {
            throw new ApiStub.Refused("未知的权限类型");
        }
        return p.getAsJsonObject();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Whether the user may use a feature; not paid unless a test granted it, with the page to buy it. */
    private static Object jurisdiction(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        String type = call.get("query_type");
        String name = purchase(type).get("name").getAsString();
        boolean have = paid(u.id, type);
        JsonObject o = ApiStub.ok();
        o.addProperty("is_have_jurisdiction", have ? 1 : 0);
        o.addProperty("tips", have ? "您已开通" + name : "该功能需开通" + name + "后使用");
        o.addProperty("purchase_url", WEB + "purchase/?type=" + type + "&userid=" + u.id + "&wx_pay_referer_url=" + enc(WEB));
        return o;
    }

    /** A WeChat pay order for what, and the link to WeChat pay's H5 page for it. */
    private static String weixinPayLink(String what, int yuan) {
        String id = "wx" + NEXT_PREPAY.getAndIncrement();
        PREPAYS.put(id, what + " ¥" + yuan);
        return "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=" + id + "&package=" + yuan * 100;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A page with the share fields GolfbWebViewActivity's bridge reads (wxtitle, wxdesc, picpath). */
    static String html(String title, String shareDesc, String picpath, String body) {
        String share = shareDesc == null ? "" : "<div style=\"display:none\"><div id=\"wxtitle\">" + esc(title) + "</div><div id=\"wxdesc\">"
                + esc(shareDesc) + "</div><div id=\"picpath\">" + esc(picpath) + "</div></div>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + share + body + "</body></html>";
    }

    static Accounts.User userParam(ApiStub.Call call) {
        Accounts.User u = Accounts.byId(call.getInt("userid", 0));
        if (u == null) {
            throw new ApiStub.Refused("用户不存在");
        }
        return u;
    }

    private static String purchasePage(ApiStub.Call call) {
        Accounts.User u = userParam(call);
        String type = call.get("type");
        JsonObject p = purchase(type);
        String name = p.get("name").getAsString();
        int yuan = p.get("yuan").getAsInt();
        String state = paid(u.id, type) ? "<p class=\"state\">已开通</p>"
                : "<p class=\"state\">未开通</p><a href=\"" + weixinPayLink(name, yuan) + "\">微信支付 ¥" + yuan + "</a>";
        return html("开通" + name, null, null, "<h1>" + esc(name) + "</h1><p>" + esc(u.nickname) + "，开通后即可使用" + esc(name) + "的全部功能</p><p class=\"price\">¥" + yuan + "</p>" + state);
    }

    /**
     * WeChat pay's H5 page, as the pages link to it: it checks the Referer the app must send (the
     * merchant's registered domain) and the order; paying needs the WeChat app, which is not here,
     * so the order is left unpaid.
     */
    private static String weixinPayPage(ApiStub.Call call) {
        String referer = call.headers.getFirst("Referer");
        if (referer == null || !referer.startsWith(WEB)) {
            return html("微信支付", null, null, "<p class=\"error\">商家参数格式有误，请联系商家解决</p>");
        }
        String what = PREPAYS.get(call.get("prepay_id"));
        if (what == null) {
            return html("微信支付", null, null, "<p class=\"error\">订单不存在</p>");
        }
        return html("微信支付", null, null, "<h1>微信支付</h1><p>" + esc(what) + "</p><p class=\"state\">未支付</p><p>请在微信中完成支付（本机没有安装微信）</p>");
    }

    // ---- union course card ----

    /** An answer for too little money in the wallet: the pages' screens show the shortage dialog for -10. */
    private static JsonObject shortage() {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", -10);
        o.addProperty("error_descr", "您的钻石余额不足");
        return o;
    }

    private static JsonObject shareImage(Accounts.User u, String kind) {
        JsonObject o = ApiStub.ok();
        o.addProperty("share_img", data.getAsJsonObject("share_images").get(kind).getAsString());
        o.addProperty("is_have_binds_weixin", u.weixins.isEmpty() ? 0 : 1);
        o.addProperty("is_have_binds_mobile", u.mobiles.isEmpty() ? 0 : 1);
        return o;
    }

    /** Pays a card price's diamonds from the wallet (with the pay password); the card gets its credit. */
    private static Object cardRecharge(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        JsonObject price = null;
        for (JsonElement p : data.getAsJsonArray("card_prices")) {
            if (p.getAsJsonObject().get("priceid").getAsString().equals(call.get("priceid"))) {
                price = p.getAsJsonObject();
            }
        }
        if (price == null) {
            throw new ApiStub.Refused("该充值项已不存在");
        }
        try {
            Booking.Wallet.pay(u.id, price.get("diamonds").getAsLong(), call.get("password"), "球场卡充值");
        } catch (Booking.Wallet.TooLittleMoney e) {
            return shortage();
        }
        CARDS.merge(u.id, price.get("credit").getAsLong(), Long::sum);
        CARD_LOG.computeIfAbsent(u.id, k -> new ArrayList<>()).add(price.get("diamonds").getAsLong() + " 钻石充值 " + price.get("credit").getAsLong());
        return ApiStub.ok();
    }

    /** The user's union course card: its credit, the recharge prices and the recharges made. */
    private static String cardsPage(ApiStub.Call call) {
        Accounts.User u = userParam(call);
        long credit = CARDS.getOrDefault(u.id, 0L);
        StringBuilder b = new StringBuilder("<h1>联盟球场卡</h1><p class=\"balance\">卡内余额：" + credit + "</p><ul>");
        for (JsonElement e : data.getAsJsonArray("card_prices")) {
            JsonObject p = e.getAsJsonObject();
            b.append("<li><a href=\"golfb://jianghu/card_recharge?priceid=").append(p.get("priceid").getAsString()).append("&money=")
                    .append(p.get("diamonds").getAsInt()).append("\">充 ").append(p.get("diamonds").getAsInt()).append(" 钻石得 ")
                    .append(p.get("credit").getAsInt()).append("</a></li>");
        }
        b.append("</ul>");
        if (CARDS.containsKey(u.id)) {
            b.append("<a href=\"golfb://jianghu/union_course_card_share\">分享我的联盟球场卡</a>");
        }
        for (String line : CARD_LOG.getOrDefault(u.id, new ArrayList<>())) {
            b.append("<p class=\"log\">").append(esc(line)).append("</p>");
        }
        return html("我的卡包", u.nickname + "的联盟球场卡", data.getAsJsonObject("share_images").get("union_card").getAsString(), b.toString());
    }

    // ---- hero meetings ----

    private static JsonObject meeting(String id) {
        for (JsonElement m : data.getAsJsonArray("hero_meetings")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused("该英雄会不存在");
    }

    private static Object applyPay(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        JsonObject m = meeting(call.get("id"));
        synchronized (APPLIED) {
            Map<Integer, List<String>> applied = APPLIED.computeIfAbsent(call.get("id"), k -> new LinkedHashMap<>());
            if (applied.containsKey(u.id)) {
                throw new ApiStub.Refused("您已报名" + m.get("name").getAsString());
            }
            if (applied.size() >= m.get("places").getAsInt()) {
                throw new ApiStub.Refused("名额已满");
            }
            try {
                Booking.Wallet.pay(u.id, m.get("fee").getAsLong(), call.get("password"), m.get("name").getAsString());
            } catch (Booking.Wallet.TooLittleMoney e) {
                return shortage();
            }
            applied.put(u.id, new ArrayList<>());
        }
        return ApiStub.ok();
    }

    /** A share of a hero meeting the user applied for, to WeChat friends or moments. */
    private static Object shareResult(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        meeting(call.get("id"));
        List<String> shares = APPLIED.getOrDefault(call.get("id"), new HashMap<>()).get(u.id);
        if (shares == null) {
            throw new ApiStub.Refused("您还没有报名该英雄会");
        }
        if (!call.get("share_source").matches("wx_friend|wx_timeline")) {
            throw new ApiStub.Refused("分享来源不对");
        }
        shares.add(call.get("share_source"));
        return ApiStub.ok();
    }

    /** The hero meetings: where and when, the fee, who applied and where they shared it, with the apply and share links. */
    private static String heroMeetingPage(ApiStub.Call call) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : data.getAsJsonArray("hero_meetings")) {
            JsonObject m = e.getAsJsonObject();
            String id = m.get("id").getAsString();
            Map<Integer, List<String>> applied = APPLIED.getOrDefault(id, new LinkedHashMap<>());
            b.append("<div class=\"meeting\" id=\"meeting-").append(id).append("\"><h2>").append(esc(m.get("name").getAsString())).append("</h2><p>")
                    .append(esc(m.get("date").getAsString())).append(" ").append(esc(CloudCourses.course(m.get("courseid").getAsString()).get("name").getAsString()))
                    .append("</p><p>报名费 ").append(m.get("fee").getAsInt()).append(" 钻石，已报名 ").append(applied.size()).append("/").append(m.get("places").getAsInt()).append("</p>");
            for (Map.Entry<Integer, List<String>> a : applied.entrySet()) {
                b.append("<p class=\"applicant\">").append(esc(Accounts.byId(a.getKey()).nickname));
                a.getValue().forEach(s -> b.append(s.equals("wx_timeline") ? " 分享到朋友圈" : " 分享给微信好友"));
                b.append("</p>");
            }
            if (applied.size() < m.get("places").getAsInt()) {
                b.append("<a href=\"golfb://jianghu/hero_meeting_apply_pay?id=").append(id).append("&money=").append(m.get("fee").getAsInt()).append("\">报名</a>");
            } else {
                b.append("<p>名额已满</p>");
            }
            b.append("<a href=\"golfb://jianghu/hero_meeting_apply_share?id=").append(id).append("\">分享</a></div>");
        }
        return html("英雄会", "球友汇英雄会报名中", data.getAsJsonObject("share_images").get("hero_meeting").getAsString(), b.toString());
    }

    // ---- wallet recharge offers and the footprint page ----

    /** The wallet's recharge offers, each paid through WeChat pay, and the share link. */
    private static String rechargePage(ApiStub.Call call) {
        StringBuilder b = new StringBuilder("<h1>充值有礼</h1><ul>");
        for (JsonElement e : data.getAsJsonArray("recharge_offers")) {
            JsonObject o = e.getAsJsonObject();
            int yuan = o.get("yuan").getAsInt();
            b.append("<li><a href=\"").append(weixinPayLink(o.get("diamonds").getAsInt() + " 钻石", yuan)).append("\">充 ").append(yuan).append(" 元得 ")
                    .append(o.get("diamonds").getAsInt()).append(" 钻石，再送 ").append(o.get("bonus").getAsInt()).append("</a></li>");
        }
        b.append("</ul><a href=\"golfb://jianghu/recharge_activity_img_share\">分享活动</a>");
        return html("充值有礼", "充值钻石，多充多送", data.getAsJsonObject("share_images").get("recharge_activity").getAsString(), b.toString());
    }

    /**
     * 笑傲江湖 (webpage/jianghu/): the month in the jianghu, from the rounds finished this month.
     * Its p parameter names the user in a hidden form, which the stand-in leaves unread.
     */
    private static String footprintPage(ApiStub.Call call) {
        YearMonth month = YearMonth.now();
        List<Round> list = rounds().stream()
                .filter(r -> YearMonth.from(Instant.ofEpochSecond(r.time).atZone(ZoneId.systemDefault())).equals(month))
                .collect(Collectors.toList());
        long players = list.stream().map(r -> r.uid).distinct().count();
        String desc = month.getMonthValue() + "月江湖：" + players + " 位球友打了 " + list.size() + " 场球";
        StringBuilder b = new StringBuilder("<h1>笑傲江湖</h1><p class=\"month\">" + esc(desc) + "</p>");
        list.stream().min(Comparator.comparingInt(r -> r.gross)).filter(r -> Accounts.byId(r.uid) != null).ifPresent(r ->
                b.append("<p class=\"best\">本月最佳：").append(esc(Accounts.byId(r.uid).nickname)).append(" ").append(r.gross).append(" 杆</p>"));
        return html("笑傲江湖", desc, null, b.toString());
    }
}
