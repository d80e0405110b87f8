package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's account book, golf_bill/*. Each user keeps their own book: the
 * bills of the game groups they played in ({@link Games#involving}, once the game is under way),
 * made from the group's players (the user first), the game's fee (its cost's first number, a cost
 * to the user) and the group bets' winnings ({@link Gambles#winnings}) until the user saves the
 * bill's amounts (save_change_gamble_result, as the app computed them); and the records the user
 * adds by hand (artificial_adjustment_golf_bill, deleted by delete_golf_bill). Statistics,
 * personal totals and opponents are computed from those bills; a bill whose group bets don't sum
 * to zero keeps its group money out of them, as the app warns. Answers take the shapes of
 * match.BillListResponse (model.GameSummary), match.InfoListResponse (model.UserSettlement),
 * match.OpponentsResponse (model.UserRecord, model.MoneySummaryQuery) and match.CourseListResponse3;
 * the help page webpage/golf_bill_explain/ tells how a bill is counted, with the user's totals.
 */
public class AccountBook {

    /** One player's amounts in a bill, by model.UserSettlement's names. */
    public static class Line {
        public int userid;
        public String nickname, cover;
        public int summary_money, personal_gamble_money, group_gamble_money, personal_gamble_win_money;
        public int ball_fee, gratuity, outer_disc, meals;
    }

    /** A bill of one user's book: a manual record (id > 0) or a game group's (gameid, groupid). */
    static class Bill {
        int id, owner, gameid, groupid;
        String courseid;
        long start;
        List<Line> lines = new ArrayList<>();

        Line mine() {
            return lines.get(0);
        }

        /** The group money that counts: none when the group bets don't balance. */
        int group() {
            return lines.stream().mapToInt(l -> l.group_gamble_money).sum() == 0 ? mine().group_gamble_money : 0;
        }

        int summary() {
            return mine().summary_money - mine().group_gamble_money + group();
        }

        int others() {
            return mine().ball_fee + mine().gratuity + mine().meals + mine().outer_disc;
        }
    }

    private static final Map<Integer, Bill> MANUAL = new LinkedHashMap<>();
    /** Saved game bills by "owner:gameid:groupid". */
    private static final Map<String, Bill> SAVED = new LinkedHashMap<>();
    private static int nextBill = 1;
    private static JsonArray courses;

    static void register() {
        try {
            courses = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/courses.json")), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("courses");
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/courses.json", e);
        }
        route("golf_bill/golf_bill_statistics/", AccountBook::statistics);
        route("golf_bill/delete_golf_bill/", AccountBook::delete);
        route("golf_bill/list_course/", AccountBook::listCourses);
        route("golf_bill/artificial_adjustment_golf_bill/", AccountBook::addManual);
        route("golf_bill/get_game_bill_details/", call -> {
            JsonObject o = ApiStub.ok();
            o.add("info", ApiStub.GSON.toJsonTree(bill(call).lines));
            return o;
        });
        route("golf_bill/save_change_gamble_result/", AccountBook::save);
        route("golf_bill/get_user_bill_data/", AccountBook::userData);
        ApiStub.page("webpage/golf_bill_explain/", AccountBook::explainPage);
    }

    /** webpage/golf_bill_explain/ (the 记账 dialog's help): how a bill is counted here, with the user's totals. */
    private static String explainPage(ApiStub.Call call) {
        synchronized (MANUAL) {
            Accounts.User u = Jianghu.userParam(call);
            List<Bill> all = bills(u.id);
            java.util.function.IntUnaryOperator sum = c -> all.stream().mapToInt(b -> amount(b, c)).sum();
            return Jianghu.html("小账本说明", null, null, "<h1>小账本说明</h1>"
                    + "<p>比赛开始后，你所在分组的账单自动记入小账本：比赛费用计为你的球费支出，组内江湖游戏按成绩结算的输赢计入集体游戏；"
                    + "组内输赢合计不为零时，集体游戏不计入统计。其他费用总和是球费、小费、餐费和外盘之和。账单修改保存后，以保存的金额为准。</p>"
                    + "<p>手工记账：选择球场、开球时间和球友（最多四人），金额由你自己填写。</p>"
                    + "<p class=\"totals\">" + Jianghu.esc(u.nickname) + "：共 " + all.size() + " 笔账单，全部费用 " + sum.applyAsInt(0) + "，游戏总输赢 "
                    + sum.applyAsInt(1) + "，球费 " + sum.applyAsInt(5) + "，其他费用总和 " + sum.applyAsInt(4) + "</p>");
        }
    }

    private static void route(String path, Function<ApiStub.Call, Object> handler) {
        ApiStub.route(path, call -> {
            synchronized (MANUAL) {
                call.signedIn();
                return handler.apply(call);
            }
        });
    }

    // ---------------------------------------------------------------- bills

    private static Line line(int uid) {
        Accounts.User u = Accounts.byId(uid);
        if (u == null) {
            throw new ApiStub.Refused("球手不存在");
        }
        Line l = new Line();
        l.userid = uid;
        l.nickname = u.nickname;
        l.cover = u.cover;
        return l;
    }

    /** A game group's bill as the owner sees it before saving: players, fee and bet winnings. */
    private static Bill gameBill(int owner, Games.Game g, Games.Group gr) {
        Bill b = SAVED.get(owner + ":" + g.gameid + ":" + gr.groupid);
        if (b != null) {
            return b;
        }
        return fresh(owner, g, gr);
    }

    private static Bill fresh(int owner, Games.Game g, Games.Group gr) {
        Bill b = new Bill();
        b.owner = owner;
        b.gameid = g.gameid;
        b.groupid = gr.groupid;
        b.courseid = g.info.courseid;
        b.start = g.info.pre_starttime > 0 ? g.info.pre_starttime : g.create_time;
        Map<Integer, Integer> won = Gambles.winnings(g.gameid);
        b.lines.add(line(owner));
        gr.players.stream().filter(p -> p.userid != owner).forEach(p -> b.lines.add(line(p.userid)));
        Matcher fee = Pattern.compile("\\d+").matcher(g.info.cost);
        b.mine().ball_fee = fee.find() ? -Integer.parseInt(fee.group()) : 0;
        for (Line l : b.lines) {
            l.group_gamble_money = won.getOrDefault(l.userid, 0);
            l.summary_money = l.group_gamble_money + (l == b.mine() ? b.mine().ball_fee : 0);
        }
        return b;
    }

    /** The user's bills, newest first: the game groups under way or over, and the manual records. */
    private static List<Bill> bills(int uid) {
        List<Bill> all = new ArrayList<>();
        for (Games.Game g : Games.involving(uid)) {
            Games.Group gr = g.groupOf(uid);
            if (gr != null && (g.gamestate == 3 || g.gamestate == 4)) {
                all.add(gameBill(uid, g, gr));
            }
        }
        MANUAL.values().stream().filter(b -> b.owner == uid).forEach(all::add);
        all.sort(Comparator.comparingLong((Bill b) -> b.start).reversed());
        return all;
    }

    /** The bill that id (a manual record) or gameid and groupid name, in the caller's book. */
    private static Bill bill(ApiStub.Call call) {
        if (call.getInt("id", 0) > 0) {
            Bill b = MANUAL.get(call.getInt("id", 0));
            if (b == null || b.owner != call.user.id) {
                throw new ApiStub.Refused("账单不存在");
            }
            return b;
        }
        Games.Game g = Games.byId(call.getInt("gameid", 0));
        Games.Group gr = g == null ? null : g.group(call.getInt("groupid", 0));
        if (gr == null || gr.player(call.user.id) == null) {
            throw new ApiStub.Refused("账单不存在");
        }
        return gameBill(call.user.id, g, gr);
    }

    private static Object addManual(ApiStub.Call call) {
        Bill b = new Bill();
        b.courseid = call.get("courseid");
        course(b.courseid);
        try {
            b.start = Long.parseLong(call.get("pre_starttime").trim());
        } catch (NumberFormatException e) {
            throw new ApiStub.Refused("请选择开球时间");
        }
        b.owner = call.user.id;
        b.lines.add(line(b.owner));
        for (String uid : call.get("users").split("[,|]")) {
            if (!uid.trim().matches("\\d*")) {
                throw new ApiStub.Refused("参数错误：users");
            }
            if (!uid.trim().isEmpty() && Integer.parseInt(uid.trim()) != b.owner) {
                b.lines.add(line(Integer.parseInt(uid.trim())));
            }
        }
        if (b.lines.size() > 4) {
            throw new ApiStub.Refused("最多四人");
        }
        b.id = nextBill++;
        MANUAL.put(b.id, b);
        return ApiStub.ok();
    }

    private static Object delete(ApiStub.Call call) {
        if (call.getInt("id", 0) <= 0) {
            throw new ApiStub.Refused("账单不存在");
        }
        MANUAL.remove(bill(call).id);
        return ApiStub.ok();
    }

    /** Keeps the amounts the app sent for the bill's players (the same players, none other). */
    private static Object save(ApiStub.Call call) {
        Bill b = bill(call);
        List<Line> sent = ApiStub.GSON.fromJson(call.get("info"), new TypeToken<List<Line>>() { }.getType());
        if (sent == null || sent.size() != b.lines.size() || sent.get(0).userid != b.owner
                || !new HashSet<>(ids(sent)).equals(new HashSet<>(ids(b.lines)))) {
            throw new ApiStub.Refused("账单的球手不符");
        }
        for (int i = 0; i < sent.size(); i++) {
            sent.get(i).nickname = Accounts.byId(sent.get(i).userid).nickname;
            sent.get(i).cover = Accounts.byId(sent.get(i).userid).cover;
        }
        b.lines = sent;
        if (b.id == 0) {
            SAVED.put(b.owner + ":" + b.gameid + ":" + b.groupid, b);
        }
        return ApiStub.ok();
    }

    private static List<Integer> ids(List<Line> lines) {
        List<Integer> ids = new ArrayList<>();
        lines.forEach(l -> ids.add(l.userid));
        return ids;
    }

    // ---------------------------------------------------------------- statistics

    /** The amount a category (AccountBookStatisticsActivity's nine labels) takes from a bill. */
    private static int amount(Bill b, int classification) {
        Line m = b.mine();
        switch (classification) {
            case 1: return b.group() + m.personal_gamble_money;
            case 2: return b.group();
            case 3: return m.personal_gamble_money;
            case 4: return b.others();
            case 5: return m.ball_fee;
            case 6: return m.gratuity;
            case 7: return m.meals;
            case 8: return m.outer_disc;
            default: return b.summary();
        }
    }

    private static Object statistics(ApiStub.Call call) {
        String time = call.get("query_time");
        String pattern = time.length() > 4 ? "yyyy-MM" : "yyyy";
        int course = call.getInt("query_course", 0);
        int cls = call.getInt("query_classification", 0);
        List<Bill> found = new ArrayList<>();
        for (Bill b : bills(call.user.id)) {
            if (new SimpleDateFormat(pattern).format(new Date(b.start)).equals(time)
                    && (course == 0 || String.valueOf(course).equals(b.courseid))) {
                found.add(b);
            }
        }
        JsonArray data = new JsonArray();
        for (Bill b : page(found, call)) {
            JsonObject info = new JsonObject();
            info.addProperty("gameid", b.gameid > 0 ? "" + b.gameid : "");
            info.addProperty("groupid", b.groupid > 0 ? "" + b.groupid : "");
            info.addProperty("manual_bill_id", "" + b.id);
            info.addProperty("pre_starttime", b.start);
            info.addProperty("courseid", b.courseid);
            info.addProperty("course_name", course(b.courseid).get("name").getAsString());
            JsonArray users = new JsonArray();
            for (Line l : b.lines) {
                JsonObject u = new JsonObject();
                u.addProperty("id", l.userid);
                u.addProperty("userid", l.userid);
                u.addProperty("nickname", l.nickname);
                u.addProperty("cover", l.cover);
                users.add(u);
            }
            JsonObject s = new JsonObject();
            s.addProperty("single_summary_money", "" + amount(b, cls));
            s.add("game_info", info);
            s.add("users", users);
            data.add(s);
        }
        JsonObject o = ApiStub.ok();
        o.add("data", data);
        o.addProperty("query_summary_money", "" + found.stream().mapToInt(b -> amount(b, cls)).sum());
        return o;
    }

    /** The page idx (from 1) of size rows. */
    private static <T> List<T> page(List<T> all, ApiStub.Call call) {
        int size = Math.max(call.getInt("size", 10), 1);
        int from = (Math.max(call.getInt("idx", 1), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonObject course(String courseid) {
        for (JsonElement c : courses) {
            if (c.getAsJsonObject().get("courseid").getAsString().equals(courseid)) {
                return c.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused("请选择球场");
    }

    /** The courses of the user's bills (always_courses), or all courses whose name has the search text. */
    private static Object listCourses(ApiStub.Call call) {
        List<JsonObject> found = new ArrayList<>();
        String search = call.get("search").trim();
        if (search.isEmpty()) {
            bills(call.user.id).stream().map(b -> course(b.courseid)).distinct().forEach(found::add);
        } else {
            for (JsonElement c : courses) {
                if (c.getAsJsonObject().get("name").getAsString().contains(search)) {
                    found.add(c.getAsJsonObject());
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : page(found, call)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"courseid", "name", "pid", "prov_name", "area_name", "lat", "lgt"}) {
                o.add(k, c.get(k));
            }
            list.add(o);
        }
        JsonObject o = ApiStub.ok();
        o.add(search.isEmpty() ? "always_courses" : "course_list", list);
        return o;
    }

    // ---------------------------------------------------------------- data view

    private static Object userData(ApiStub.Call call) {
        List<Bill> all = bills(call.user.id);
        JsonObject o = ApiStub.ok();
        if (call.getInt("show_type", 0) == 0) {
            long from;
            try {
                from = call.get("query_start_time").isEmpty()
                        ? all.stream().mapToLong(b -> b.start).min().orElse(System.currentTimeMillis())
                        : new SimpleDateFormat("yyyy-M-d").parse(call.get("query_start_time")).getTime();
            } catch (ParseException e) {
                throw new ApiStub.Refused("起始日期有误");
            }
            List<Bill> since = new ArrayList<>();
            all.stream().filter(b -> b.start >= startOfDay(from)).forEach(since::add);
            JsonObject s = new JsonObject();
            s.addProperty("query_start_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(from)));
            s.addProperty("sum_summary_money", "" + since.stream().mapToInt(b -> amount(b, 0)).sum());
            s.addProperty("sum_gamble_money", "" + since.stream().mapToInt(b -> amount(b, 1)).sum());
            s.addProperty("sum_group_gamble_money", "" + since.stream().mapToInt(b -> amount(b, 2)).sum());
            s.addProperty("sum_personal_gamble_money", "" + since.stream().mapToInt(b -> amount(b, 3)).sum());
            s.addProperty("sum_summary_other_expenses_moeny", "" + since.stream().mapToInt(b -> amount(b, 4)).sum());
            s.addProperty("sum_ball_fee", "" + since.stream().mapToInt(b -> amount(b, 5)).sum());
            o.add("user_bill_summary_info", s);
            return o;
        }
        o.add("opponents_list", ApiStub.GSON.toJsonTree(page(opponents(all, call), call)));
        return o;
    }

    private static long startOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The user against each other player of their bills in the period (query_time_type 2 this
     * month, 1 this year, 0 all): the user's group money in games with them, what the user won
     * from them in personal bets, their sum, and the games won, lost and drawn by that sum; by
     * that sum, highest first (order 0) or lowest first (order 1).
     */
    private static List<Map<String, Object>> opponents(List<Bill> all, ApiStub.Call call) {
        int type = call.getInt("query_time_type", 0);
        String now = new SimpleDateFormat(type == 2 ? "yyyy-MM" : "yyyy").format(new Date());
        Map<Integer, Map<String, Object>> by = new LinkedHashMap<>();
        for (Bill b : all) {
            if (type != 0 && !new SimpleDateFormat(type == 2 ? "yyyy-MM" : "yyyy").format(new Date(b.start)).equals(now)) {
                continue;
            }
            for (Line l : b.lines.subList(1, b.lines.size())) {
                Map<String, Object> r = by.computeIfAbsent(l.userid, k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("userid", l.userid);
                    m.put("nickname", l.nickname);
                    m.put("cover", l.cover);
                    for (String f : new String[]{"summary_money", "group_gamble_money", "personal_gamble_money", "game_num", "win", "defeat", "draw"}) {
                        m.put(f, 0);
                    }
                    return m;
                });
                int money = b.group() + l.personal_gamble_win_money;
                add(r, "group_gamble_money", b.group());
                add(r, "personal_gamble_money", l.personal_gamble_win_money);
                add(r, "summary_money", money);
                add(r, "game_num", 1);
                add(r, money > 0 ? "win" : money < 0 ? "defeat" : "draw", 1);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>(by.values());
        Comparator<Map<String, Object>> bySum = Comparator.comparingInt(m -> (Integer) m.get("summary_money"));
        list.sort(call.getInt("order", 0) == 1 ? bySum : bySum.reversed());
        return list;
    }

    private static void add(Map<String, Object> r, String field, int v) {
        r.put(field, (Integer) r.get(field) + v);
    }
}
