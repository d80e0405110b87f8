package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The stand-in's bets in a game group, gamble/*. Each group of a game ({@link Games})
 * has a table: its bets (model.GameRule as the app sent them, two-player ones under a batchid),
 * its hole order, first hole and donation pot. The rule library: system rules from
 * stubs/data/gamble_rules.json (also the rules page webpage/gamble_explain/), and each user's own
 * rules. Results (gamble/getgambleresult/ and
 * the page galpha/alpha_summary/) are settled from the game's uploaded scores in their plainest
 * form: every hole all of a bet's players scored, each pair compares gross, the lower wins one
 * unit from the higher ("2_gross" rules compare the total over those holes once).
 */
public class Gambles {

    /** One group's bets and settings. */
    static class Table {
        final int gameid, groupid;
        String holeorder = "";
        String firstholeindex = "1";
        JsonObject juanguo;
        final List<JsonObject> bets = new ArrayList<>();
        /** batchid -> {batchid, baserule, baseunit} of two-player batches. */
        final Map<String, JsonObject> batches = new LinkedHashMap<>();

        Table(int gameid, int groupid) {
            this.gameid = gameid;
            this.groupid = groupid;
        }
    }

    static final String WEB_API = "http://api.service.example/web/";
    private static final String[] BET_FIELDS = {"ruleid", "rulesource", "unit", "total_weak_num", "weak_par3_num", "weak_par4_num",
        "weak_par5_num", "holeorder", "div_option", "follower", "weight_cfg", "firstholeindex", "lastholeindex", "initorder",
        "agroup", "bgroup", "weaker", "fixed_dizhu", "juanguo_type", "juanguo_point", "ruledetail", "value_8421", "playernum", "players"};
    private static final Map<String, Table> TABLES = new LinkedHashMap<>();
    private static final Map<Integer, List<JsonObject>> USER_RULES = new LinkedHashMap<>();
    private static JsonArray sysRules;
    private static int nextId = 1;

    static void register() {
        try {
            sysRules = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/gamble_rules.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/gamble_rules.json", e);
        }
        route("gamble/getgamble/", Gambles::getGamble);
        route("gamble/addgamble/", Gambles::saveGamble);
        route("gamble/editgamble/", Gambles::saveGamble);
        route("gamble/batchadd/", Gambles::batchAdd);
        route("gamble/deletegamble/", Gambles::deleteGamble);
        route("gamble/saveholeorder/", Gambles::saveHoleOrder);
        route("gamble/setfirsthole/", Gambles::setFirstHole);
        route("gamble/savejuanguo/", Gambles::saveJuanguo);
        route("gamble/getgambleresult/", Gambles::result);
        route("gamble/listsysrule/", call -> rules(sysRules.deepCopy()));
        route("gamble/listmyrule/", Gambles::myRules);
        route("gamble/adduserrule/", Gambles::addUserRule);
        route("gamble/edituserrule/", Gambles::editUserRule);
        route("gamble/deleteuserrule/", Gambles::deleteUserRule);
        ApiStub.page("webpage/gamble_explain/", call -> explainPage());
        ApiStub.page("galpha/alpha_summary/", call -> {
            synchronized (TABLES) {
                return summaryPage(call);
            }
        });
    }

    private static void route(String path, Function<ApiStub.Call, Object> handler) {
        ApiStub.route(path, call -> {
            synchronized (TABLES) {
                call.signedIn();
                return handler.apply(call);
            }
        });
    }

    /** What each player of the game won (+) or lost (-) in its bets, by user id. */
    public static Map<Integer, Integer> winnings(int gameid) {
        synchronized (TABLES) {
            Map<Integer, Integer> all = new LinkedHashMap<>();
            Games.Game g = Games.byId(gameid);
            for (Table t : TABLES.values()) {
                if (g != null && t.gameid == gameid) {
                    for (JsonObject bet : t.bets) {
                        settle(g, t, bet).forEach((uid, won) -> all.merge(uid, won, Integer::sum));
                    }
                }
            }
            return all;
        }
    }

    // ---------------------------------------------------------------- tables and bets

    private static Games.Game game(String gameid) {
        Games.Game g = Games.byId(parse(gameid, 0));
        if (g == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        return g;
    }

    private static Games.Group group(Games.Game g, String groupid) {
        Games.Group gr = g.group(parse(groupid, 0));
        if (gr == null) {
            throw new ApiStub.Refused("分组不存在");
        }
        return gr;
    }

    private static void member(Games.Group gr, ApiStub.Call call) {
        if (gr.player(call.user.id) == null) {
            throw new ApiStub.Refused("您不在该分组中");
        }
    }

    private static Table table(Games.Game g, Games.Group gr) {
        return TABLES.computeIfAbsent(g.gameid + ":" + gr.groupid, k -> new Table(g.gameid, gr.groupid));
    }

    /** The table holding a bet (by gambleid or batchid), or a refusal. */
    private static Table holding(String key, String value) {
        for (Table t : TABLES.values()) {
            for (JsonObject bet : t.bets) {
                if (!value.isEmpty() && value.equals(str(bet, key))) {
                    return t;
                }
            }
        }
        throw new ApiStub.Refused("游戏不存在");
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A rule (model.GambleConfig) as JSON text; its ename's first digit is its player count. */
    private static JsonObject rule(String json) {
        JsonObject o;
        try {
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiStub.Refused("请选择游戏规则");
        }
        if (!str(o, "ename").matches("[234]_.*")) {
            throw new ApiStub.Refused("请选择游戏规则");
        }
        return o;
    }

    /** The bet's players: ids of the group, as many as its rule plays with. */
    private static List<Integer> players(String ids, JsonObject rule, Games.Group gr) {
        List<Integer> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Games.Player p = gr.player(parse(id, 0));
            if (p == null || list.contains(p.userid)) {
                throw new ApiStub.Refused("请选择参与球手");
            }
            list.add(p.userid);
        }
        int need = str(rule, "ename").charAt(0) - '0';
        if (list.size() != need) {
            throw new ApiStub.Refused("参与球手人数与规则不符");
        }
        return list;
    }

    /** gamble/addgamble/ and gamble/editgamble/ (with gambleid): a 3-4 player bet of a group. */
    private static Object saveGamble(ApiStub.Call call) {
        Games.Game g = game(call.get("gameid"));
        Games.Group gr = group(g, call.get("groupid"));
        member(gr, call);
        JsonObject cfg = rule(call.get("gamblecfg"));
        players(call.get("players"), cfg, gr);
        Table t = table(g, gr);
        JsonObject bet = null;
        if (call.path.equals("gamble/editgamble/")) {
            for (JsonObject b : t.bets) {
                bet = call.get("gambleid").equals(str(b, "gambleid")) ? b : bet;
            }
            if (bet == null) {
                throw new ApiStub.Refused("游戏不存在");
            }
        } else {
            bet = new JsonObject();
            bet.addProperty("gambleid", "" + nextId++);
            t.bets.add(bet);
        }
        for (String f : BET_FIELDS) {
            bet.addProperty(f, call.get(f));
        }
        bet.addProperty("gameid", "" + g.gameid);
        bet.addProperty("groupid", "" + gr.groupid);
        bet.addProperty("showif", call.getInt("showif", 1));
        bet.add("gamblecfg", cfg);
        return ApiStub.ok();
    }

    /** gamble/batchadd/: one two-player bet per pair (gambles, a JSON list), kept under one batchid. */
    private static Object batchAdd(ApiStub.Call call) {
        JsonObject base = rule(call.get("baserule"));
        JsonArray list;
        try {
            list = JsonParser.parseString(call.get("gambles")).getAsJsonArray();
        } catch (RuntimeException e) {
            list = new JsonArray();
        }
        if (list.size() == 0) {
            throw new ApiStub.Refused("请添加游戏");
        }
        List<JsonObject> bets = new ArrayList<>();
        Table t = null;
        for (JsonElement e : list) {
            JsonObject bet = e.getAsJsonObject().deepCopy();
            Games.Game g = game(str(bet, "gameid"));
            Games.Group gr = group(g, str(bet, "groupid"));
            member(gr, call);
            if (t != null && t != table(g, gr)) {
                throw new ApiStub.Refused("分组不存在");
            }
            t = table(g, gr);
            JsonObject cfg = bet.has("gamblecfg") && bet.get("gamblecfg").isJsonObject() ? rule(bet.get("gamblecfg").toString()) : base;
            players(str(bet, "players"), cfg, gr);
            bet.add("gamblecfg", cfg);
            bets.add(bet);
        }
        String batchid = call.get("batchid");
        if (batchid.isEmpty()) {
            batchid = "b" + nextId++;
        } else if (!t.batches.containsKey(batchid)) {
            throw new ApiStub.Refused("游戏不存在");
        }
        final String id = batchid;
        t.bets.removeIf(b -> id.equals(str(b, "batchid")));
        for (JsonObject bet : bets) {
            if (str(bet, "gambleid").isEmpty()) {
                bet.addProperty("gambleid", "" + nextId++);
            }
            bet.addProperty("batchid", id);
            t.bets.add(bet);
        }
        JsonObject batch = new JsonObject();
        batch.addProperty("batchid", id);
        batch.add("baserule", base);
        batch.addProperty("baseunit", "" + Math.max(1, call.getInt("baseunit", 1)));
        t.batches.put(id, batch);
        return ApiStub.ok();
    }

    /** gamble/getgamble/: match.GroupGameResult of a group. */
    private static Object getGamble(ApiStub.Call call) {
        Games.Game g = game(call.get("gameid"));
        Table t = table(g, group(g, call.get("groupid")));
        JsonObject o = ApiStub.ok();
        JsonArray single = new JsonArray();
        JsonArray batches = new JsonArray();
        for (JsonObject bet : t.bets) {
            if (str(bet, "batchid").isEmpty()) {
                single.add(bet);
            }
        }
        for (JsonObject batch : t.batches.values()) {
            JsonObject b = batch.deepCopy();
            JsonArray bets = new JsonArray();
            for (JsonObject bet : t.bets) {
                if (str(batch, "batchid").equals(str(bet, "batchid"))) {
                    bets.add(bet);
                }
            }
            b.add("gambles", bets);
            batches.add(b);
        }
        o.add("gambles", single);
        o.add("groupgames", batches);
        o.add("juanguo", t.juanguo);
        o.addProperty("holeorder", t.holeorder);
        o.addProperty("firstholeindex", t.firstholeindex);
        return o;
    }

    /** gamble/deletegamble/: a two-player batch (batchid) or one bet (gambleid). */
    private static Object deleteGamble(ApiStub.Call call) {
        String key = call.get("batchid").isEmpty() ? "gambleid" : "batchid";
        Table t = holding(key, call.get(key));
        Games.Game g = game("" + t.gameid);
        member(group(g, "" + t.groupid), call);
        t.bets.removeIf(b -> call.get(key).equals(str(b, key)));
        t.batches.remove(call.get("batchid"));
        if (t.juanguo != null && holdingNone(t, str(t.juanguo, "gambleid"))) {
            t.juanguo = null;
        }
        return ApiStub.ok();
    }

    private static boolean holdingNone(Table t, String gambleid) {
        return t.bets.stream().noneMatch(b -> gambleid.equals(str(b, "gambleid")));
    }

    /** Holes of a group's game: 9 for one half-course, 18 for two. */
    private static int holes(Games.Game g) {
        return g.courts.size() >= 2 ? 18 : 9;
    }

    /** gamble/saveholeorder/: the order the group plays its holes in, each hole once. */
    private static Object saveHoleOrder(ApiStub.Call call) {
        Games.Game g = game(call.get("gameid"));
        Games.Group gr = group(g, call.get("groupid"));
        member(gr, call);
        String[] order = call.get("holeorder").split(",");
        boolean[] seen = new boolean[holes(g) + 1];
        for (String h : order) {
            int n = parse(h, 0);
            if (n < 1 || n > holes(g) || seen[n]) {
                throw new ApiStub.Refused("球洞顺序错误");
            }
            seen[n] = true;
        }
        if (order.length != holes(g)) {
            throw new ApiStub.Refused("球洞顺序错误");
        }
        table(g, gr).holeorder = call.get("holeorder");
        return ApiStub.ok();
    }

    /** gamble/setfirsthole/: where in its hole order the group starts. */
    private static Object setFirstHole(ApiStub.Call call) {
        Games.Game g = game(call.get("gameid"));
        Games.Group gr = group(g, call.get("groupid"));
        member(gr, call);
        int first = call.getInt("firstholeindex", 0);
        if (first < 1 || first > holes(g)) {
            throw new ApiStub.Refused("请选择一个球洞");
        }
        table(g, gr).firstholeindex = "" + first;
        return ApiStub.ok();
    }

    /** gamble/savejuanguo/: the group's donation pot, on one of its bets. */
    private static Object saveJuanguo(ApiStub.Call call) {
        Table t = holding("gambleid", call.get("gambleid"));
        member(group(game("" + t.gameid), "" + t.groupid), call);
        if (!List.of("juanguo_all", "juanguo_1_point", "juanguo_1_unit").contains(call.get("juanguo_type"))) {
            throw new ApiStub.Refused("请选择捐锅方式");
        }
        if (!call.get("juanguo_point").matches("[0-9]+")) {
            throw new ApiStub.Refused("请输入正整数");
        }
        JsonObject j = new JsonObject();
        j.addProperty("gambleid", call.get("gambleid"));
        j.addProperty("juanguo_type", call.get("juanguo_type"));
        j.addProperty("juanguo_point", call.get("juanguo_point"));
        t.juanguo = j;
        return ApiStub.ok();
    }

    // ---------------------------------------------------------------- results

    /** The hole numbers a bet counts, in the group's order, from its first to its last position. */
    private static List<Integer> betHoles(Games.Game g, Table t, JsonObject bet) {
        int n = holes(g);
        List<Integer> order = new ArrayList<>();
        for (String h : t.holeorder.isEmpty() ? new String[0] : t.holeorder.split(",")) {
            order.add(parse(h, 0));
        }
        for (int h = 1; order.size() < n; h++) {
            order.add(h);
        }
        int first = parse(str(bet, "firstholeindex"), 1);
        first = first >= 1 && first <= n ? first : 1;
        int last = parse(str(bet, "lastholeindex"), 0);
        last = last >= 1 && last <= n ? last : first == 1 ? n : first - 1;
        List<Integer> holes = new ArrayList<>();
        for (int pos = first; ; pos = pos % n + 1) {
            holes.add(order.get(pos - 1));
            if (pos == last) {
                return holes;
            }
        }
    }

    /** A player's gross on hole n (1-9 the first half-course, 10-18 the second), or -1. */
    private static int gross(Games.Game g, int uid, int n) {
        for (Games.Score s : g.scores) {
            int court = g.courts.indexOf("" + s.courtno) >= 0 ? g.courts.indexOf("" + s.courtno) : s.courtno - 1;
            int hole = s.holeid > 9 ? s.holeid : court * 9 + s.holeid;
            if (s.userid == uid && hole == n && s.gross > 0) {
                return s.gross;
            }
        }
        return -1;
    }

    private static List<Integer> ids(JsonObject bet) {
        List<Integer> ids = new ArrayList<>();
        for (String id : str(bet, "players").split(",")) {
            if (parse(id, 0) > 0) {
                ids.add(parse(id, 0));
            }
        }
        return ids;
    }

    /** The holes of a bet that all its players have scored. */
    private static List<Integer> scored(Games.Game g, Table t, JsonObject bet) {
        List<Integer> holes = new ArrayList<>();
        for (int n : betHoles(g, t, bet)) {
            if (ids(bet).stream().allMatch(uid -> gross(g, uid, n) > 0)) {
                holes.add(n);
            }
        }
        return holes;
    }

    /** What each player of a bet won (+) or lost (-). */
    static Map<Integer, Integer> settle(Games.Game g, Table t, JsonObject bet) {
        List<Integer> ids = ids(bet);
        int unit = Math.max(1, parse(str(bet, "unit"), 1));
        boolean total = str(bet.getAsJsonObject("gamblecfg"), "ename").equals("2_gross");
        Map<Integer, Integer> won = new LinkedHashMap<>();
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        ids.forEach(uid -> won.put(uid, 0));
        List<Integer> holes = scored(g, t, bet);
        for (int n : holes) {
            for (int uid : ids) {
                sums.merge(uid, gross(g, uid, n), Integer::sum);
            }
            if (!total) {
                pay(ids, uid -> gross(g, uid, n), unit, won);
            }
        }
        if (total && !holes.isEmpty()) {
            pay(ids, sums::get, unit, won);
        }
        return won;
    }

    /** Each pair compares strokes: the fewer wins a unit from the more. */
    private static void pay(List<Integer> ids, Function<Integer, Integer> strokes, int unit, Map<Integer, Integer> won) {
        for (int i = 0; i < ids.size(); i++) {
            for (int j = i + 1; j < ids.size(); j++) {
                int a = strokes.apply(ids.get(i)), b = strokes.apply(ids.get(j));
                int sign = Integer.compare(b, a);
                won.merge(ids.get(i), sign * unit, Integer::sum);
                won.merge(ids.get(j), -sign * unit, Integer::sum);
            }
        }
    }

    private static String name(int uid) {
        Accounts.User u = Accounts.byId(uid);
        return u == null ? "" + uid : u.nickname;
    }

    /** gamble/getgambleresult/: match.GambleGameResult of a group (the asker's if none is named). */
    private static Object result(ApiStub.Call call) {
        Games.Game g = game(call.get("gameid"));
        Games.Group gr = call.get("groupid").isEmpty() && g.groupOf(call.user.id) != null ? g.groupOf(call.user.id) : group(g, call.get("groupid"));
        Table t = table(g, gr);
        JsonObject o = ApiStub.ok();
        JsonObject info = Games.info(g, call.user.id);
        o.addProperty("gameid", "" + g.gameid);
        o.addProperty("gamename", str(info, "title"));
        o.add("gameinfo", info);
        o.addProperty("gamblecheckstatus", t.bets.isEmpty() ? "nogamble" : "pass");
        JsonArray players = new JsonArray();
        for (Games.Player p : gr.players) {
            JsonObject f = new JsonObject();
            f.addProperty("id", p.userid);
            f.addProperty("userid", p.userid);
            f.addProperty("nickname", name(p.userid));
            f.addProperty("cover", Accounts.byId(p.userid) == null ? "" : Accounts.byId(p.userid).cover);
            players.add(f);
        }
        o.add("players", players);
        o.addProperty("resulturl", WEB_API + "galpha/alpha_summary/?gameid=" + g.gameid + "&groupid=" + gr.groupid + "&userid=" + call.user.id);
        return o;
    }

    /** galpha/alpha_summary/: the results of one bet (gambleid) or of all the group's bets, with totals. */
    private static String summaryPage(ApiStub.Call call) {
        Games.Game g = game(call.get("gameid"));
        Table t = table(g, group(g, call.get("groupid")));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>游戏结果</title></head><body>");
        Map<Integer, Integer> all = new LinkedHashMap<>();
        int shown = 0;
        for (JsonObject bet : t.bets) {
            if (!call.get("gambleid").isEmpty() && !call.get("gambleid").equals(str(bet, "gambleid"))) {
                continue;
            }
            shown++;
            Map<Integer, Integer> won = settle(g, t, bet);
            won.forEach((uid, w) -> all.merge(uid, w, Integer::sum));
            html.append("<h3>").append(Jianghu.esc(str(bet.getAsJsonObject("gamblecfg"), "rulename"))).append("</h3>")
                .append("<p>已计").append(scored(g, t, bet).size()).append("洞，每洞").append(Math.max(1, parse(str(bet, "unit"), 1))).append("点</p>");
            table(html, won);
        }
        if (shown == 0) {
            html.append("<p>暂无游戏</p>");
        } else if (call.get("gambleid").isEmpty()) {
            html.append("<h3>合计</h3>");
            table(html, all);
        }
        return html.append("</body></html>").toString();
    }

    private static void table(StringBuilder html, Map<Integer, Integer> won) {
        html.append("<table>");
        won.forEach((uid, w) -> html.append("<tr><td>").append(Jianghu.esc(name(uid)))
            .append("</td><td>").append(w > 0 ? "+" + w : "" + w).append("</td></tr>"));
        html.append("</table>");
    }

    // ---------------------------------------------------------------- rule library

    /** webpage/gamble_explain/ (江湖游戏规则说明): each system rule's name and memo. */
    private static String explainPage() {
        StringBuilder b = new StringBuilder("<h1>江湖游戏规则说明</h1>");
        for (JsonElement e : sysRules) {
            b.append("<h3>").append(Jianghu.esc(str(e.getAsJsonObject(), "rulename"))).append("</h3><p>")
                .append(Jianghu.esc(str(e.getAsJsonObject(), "rule_memo"))).append("</p>");
        }
        return Jianghu.html("江湖游戏规则说明", null, null, b.toString());
    }

    private static JsonObject rules(JsonArray list) {
        JsonObject o = ApiStub.ok();
        o.add("userroles", list);
        return o;
    }

    /** gamble/listmyrule/: a user's own rules (uid, else the asker's). */
    private static Object myRules(ApiStub.Call call) {
        JsonArray list = new JsonArray();
        USER_RULES.getOrDefault(call.getInt("uid", call.user.id), List.of()).forEach(r -> list.add(r.deepCopy()));
        return rules(list);
    }

    private static JsonObject named(ApiStub.Call call) {
        JsonObject r = rule(call.get("rule"));
        if (str(r, "rulename").trim().isEmpty()) {
            throw new ApiStub.Refused("请给规则起一个名称吧");
        }
        return r;
    }

    private static JsonObject saved(JsonObject r) {
        JsonObject o = ApiStub.ok();
        o.add("ruleinfo", r.deepCopy());
        return o;
    }

    /** gamble/adduserrule/: a new rule of the asker's own (also a system rule "learnt"). */
    private static Object addUserRule(ApiStub.Call call) {
        JsonObject r = named(call);
        r.addProperty("userruleid", "" + nextId++);
        r.addProperty("userid", "" + call.user.id);
        USER_RULES.computeIfAbsent(call.user.id, k -> new ArrayList<>()).add(r);
        return saved(r);
    }

    private static int mine(ApiStub.Call call, String userruleid) {
        List<JsonObject> list = USER_RULES.getOrDefault(call.user.id, List.of());
        for (int i = 0; i < list.size(); i++) {
            if (!userruleid.isEmpty() && userruleid.equals(str(list.get(i), "userruleid"))) {
                return i;
            }
        }
        throw new ApiStub.Refused("规则不存在");
    }

    /** gamble/edituserrule/: one of the asker's rules, replaced by the rule sent. */
    private static Object editUserRule(ApiStub.Call call) {
        JsonObject r = named(call);
        int i = mine(call, str(r, "userruleid"));
        r.addProperty("userid", "" + call.user.id);
        USER_RULES.get(call.user.id).set(i, r);
        return saved(r);
    }

    /** gamble/deleteuserrule/. */
    private static Object deleteUserRule(ApiStub.Call call) {
        USER_RULES.get(call.user.id).remove(mine(call, call.get("userruleid")));
        return ApiStub.ok();
    }
}
