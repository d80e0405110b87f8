package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The stand-in's score cards, ending games, rankings and score sharing, on the games
 * of {@link Games}: a group's card (game/get_game_score/, match.GameDetailResponse) is built from
 * the game's half-courses (their pars in stubs/data/courses.json) and the scores uploaded with
 * game/batch_update_score/. A group ends when it confirms its card, the game when its creator ends
 * it; each player's round then goes to {@link Profile#finishRound} and {@link Jianghu#finished}.
 * Rankings (by gross, and by net over six hidden holes, the Peoria way) are web pages.
 */
public class Scoring {

    static final String WEB = "https://web.service.example/";

    /** Players whose round of a game has been reported finished, by game. */
    private static final Map<Integer, Set<Integer>> FINISHED = new ConcurrentHashMap<>();
    /** Groups that confirmed their card (game/endgame_and_confirm_score/). */
    private static final Set<Integer> CONFIRMED = ConcurrentHashMap.newKeySet();

    /** The kinds of ranking that game/game_socre_data_ranks/ lists, and their tab titles. */
    private static final Map<String, String> RANKS = new LinkedHashMap<>();

    static {
        RANKS.put("all_course", "全场排名");
        RANKS.put("one_course", "各洞成绩");
        RANKS.put("net_course", "净杆排名");
    }

    static void register() {
        Games.route("game/get_game_score/", Scoring::card);
        Games.route("game/endgame_and_confirm_score/", Scoring::confirm);
        Games.route("game/check_game_and_holescore_is_complete/", call -> {
            JsonObject o = ApiStub.ok();
            o.addProperty("isComplete", missing(game(call)).isEmpty() ? 1 : 0);
            return o;
        });
        Games.route("game/end_whole_game/", Scoring::endGame);
        Games.route("game/invite_caddies_record_score/", Scoring::inviteCaddies);
        Games.route("game/save_game_net_hole/", Scoring::saveNetHoles);
        Games.route("game/game_socre_data_ranks/", Scoring::ranks);
        Games.route("game/share_score/", Scoring::share);
        ApiStub.page("webpage/get_game_score_net_score_rank_html/", call -> page(call, "net_course"));
        ApiStub.page("webpage/game_score_rank/", call -> page(call, call.get("type")));
    }

    private static Games.Game game(ApiStub.Call call) {
        Games.Game g = Games.byId(call.getInt("gameid", 0));
        if (g == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        return g;
    }

    private static Games.Group group(Games.Game g, ApiStub.Call call) {
        Games.Group gr = g.group(call.getInt("groupid", 0));
        if (gr == null) {
            throw new ApiStub.Refused("分组不存在");
        }
        return gr;
    }

    // ---------------------------------------------------------------- holes and scores

    /** One hole of the game: half 1 or 2 (courtno), its number in the half (holeid) and par. */
    static class Hole {
        int courtno, holeid, par;
        String name;
    }

    static List<Hole> holes(Games.Game g) {
        List<Hole> list = new ArrayList<>();
        JsonObject course = Games.course(g.info.courseid);
        for (int c = 0; c < g.courts.size(); c++) {
            for (JsonElement e : course.getAsJsonArray("courts")) {
                JsonObject court = e.getAsJsonObject();
                if (!court.get("courtid").getAsString().equals(g.courts.get(c))) {
                    continue;
                }
                JsonArray pars = court.getAsJsonArray("hole_pars");
                for (int m = 0; m < pars.size(); m++) {
                    Hole h = new Hole();
                    h.courtno = c + 1;
                    h.holeid = m + 1;
                    h.par = pars.get(m).getAsInt();
                    h.name = "" + (c * 9 + m + 1);
                    list.add(h);
                }
            }
        }
        return list;
    }

    static Games.Score score(Games.Game g, int uid, Hole h) {
        for (Games.Score s : g.scores) {
            if (s.userid == uid && s.courtno == h.courtno && s.holeid == h.holeid && s.gross > 0) {
                return s;
            }
        }
        return null;
    }

    /** "nickname 第N洞" of each hole not yet scored by a player of a started group whose card is not confirmed. */
    private static List<String> missing(Games.Game g) {
        List<String> list = new ArrayList<>();
        for (Games.Group gr : g.groups) {
            if (gr.group_start_status < 3 || CONFIRMED.contains(gr.groupid)) {
                continue;
            }
            for (Games.Player p : gr.players) {
                for (Hole h : holes(g)) {
                    if (score(g, p.userid, h) == null) {
                        list.add(p.userid + ":" + h.name);
                    }
                }
            }
        }
        return list;
    }

    private static String nickname(int uid) {
        Accounts.User u = Accounts.byId(uid);
        return u == null ? "" : u.nickname;
    }

    private static JsonObject cell(Hole h) {
        JsonObject o = new JsonObject();
        o.addProperty("courtno", h.courtno);
        o.addProperty("holeid", h.holeid);
        o.addProperty("holename", h.name);
        o.addProperty("par", h.par);
        return o;
    }

    /** game/get_game_score/: the group's card, a header row (holes and pars) and a row for each player. */
    private static Object card(ApiStub.Call call) {
        Games.Game g = game(call);
        Games.Group gr = group(g, call);
        List<Hole> holes = holes(g);
        String totalSlot = "p" + (holes.size() + 2);
        JsonArray rows = new JsonArray();
        JsonObject header = new JsonObject();
        JsonObject label = new JsonObject();
        label.addProperty("holetext", "球洞");
        label.addProperty("par_text", "标杆");
        header.add("p1", label);
        int totalPar = 0;
        for (int i = 0; i < holes.size(); i++) {
            header.add("p" + (i + 2), cell(holes.get(i)));
            totalPar += holes.get(i).par;
        }
        JsonObject total = new JsonObject();
        total.addProperty("title", "总计");
        total.addProperty("total_par", totalPar);
        header.add(totalSlot, total);
        rows.add(header);
        for (Games.Player p : gr.players) {
            JsonObject row = new JsonObject();
            JsonObject who = new JsonObject();
            who.addProperty("userid", p.userid);
            who.addProperty("nickname", nickname(p.userid));
            who.addProperty("user_picurl", Accounts.byId(p.userid) == null ? "" : Accounts.byId(p.userid).cover);
            who.addProperty("tland", p.tland);
            who.addProperty("score_confirm_vote", CONFIRMED.contains(gr.groupid) ? 1 : 0);
            row.add("p1", who);
            int gross = 0, push = 0;
            for (int i = 0; i < holes.size(); i++) {
                JsonObject c = cell(holes.get(i));
                c.addProperty("userid", p.userid);
                c.addProperty("tland", p.tland);
                Games.Score s = score(g, p.userid, holes.get(i));
                if (s != null) {
                    c.addProperty("gross", s.gross);
                    c.addProperty("push", s.push);
                    c.addProperty("penalty", s.penalty);
                    c.addProperty("sandball", s.sandball);
                    c.addProperty("direction", s.direction);
                    gross += s.gross;
                    push += s.push;
                }
                row.add("p" + (i + 2), c);
            }
            JsonObject sum = new JsonObject();
            sum.addProperty("gross", gross);
            sum.addProperty("push", push);
            row.add(totalSlot, sum);
            rows.add(row);
        }
        JsonObject o = ApiStub.ok();
        o.add("gameinfo", Games.info(g, call.user.id));
        o.add("groupinfo", Games.groupInfo(g));
        o.addProperty("court_num", g.courts.size());
        o.addProperty("gamestate", g.gamestate);
        JsonArray squads = new JsonArray();
        // The two-against-two formats (1, 3, 5, 6): the first two players of a full group against the last two.
        if (List.of(1, 3, 5, 6).contains(g.info.gameformat) && gr.players.size() == 4) {
            for (int s = 0; s < 2; s++) {
                JsonArray side = new JsonArray();
                side.add("" + gr.players.get(2 * s).userid);
                side.add("" + gr.players.get(2 * s + 1).userid);
                squads.add(side);
            }
        }
        o.add("group_squad", squads);
        o.add("score_complex", rows);
        o.add("gamble_player_order", new JsonArray());
        if (gr.first_record_hole_index > 0) {
            JsonObject first = new JsonObject();
            first.addProperty("first_court", (gr.first_record_hole_index - 1) / 9 + 1);
            first.addProperty("first_hole", (gr.first_record_hole_index - 1) % 9 + 1);
            o.add("first_score_hole", first);
        }
        return o;
    }

    // ---------------------------------------------------------------- ending

    /** Reports the round of each player of the groups given who has scores and no finished round yet. */
    private static void finishRounds(Games.Game g, List<Games.Group> groups) {
        Set<Integer> done = FINISHED.computeIfAbsent(g.gameid, id -> new LinkedHashSet<>());
        String course = Games.course(g.info.courseid).get("name").getAsString();
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(g.info.pre_starttime));
        for (Games.Group gr : groups) {
            for (Games.Player p : gr.players) {
                Jianghu.Round r = new Jianghu.Round();
                int par = 0;
                for (Hole h : holes(g)) {
                    Games.Score s = score(g, p.userid, h);
                    if (s != null) {
                        Jianghu.Hole jh = new Jianghu.Hole();
                        jh.par = h.par;
                        jh.gross = s.gross;
                        jh.putts = s.push;
                        jh.penalty = s.penalty;
                        jh.sand = s.sandball > 0;
                        jh.fairway = h.par == 3 || !List.of("left", "middle", "right").contains(s.direction) ? "" : s.direction;
                        r.holes.add(jh);
                        r.gross += s.gross;
                        par += h.par;
                    }
                }
                if (r.holes.isEmpty() || Accounts.byId(p.userid) == null || !done.add(p.userid)) {
                    continue;
                }
                Profile.finishRound(p.userid, "" + g.gameid, course, start, r.gross, par);
                r.uid = p.userid;
                r.gameid = "" + g.gameid;
                r.courseid = g.info.courseid;
                r.time = System.currentTimeMillis() / 1000;
                r.handicap = Accounts.byId(p.userid).handicap;
                r.net = r.gross - (r.handicap == null ? 0 : Double.parseDouble(r.handicap));
                Jianghu.finished(r);
            }
        }
    }

    private static void checkPlaying(Games.Game g) {
        if (g.gamestate >= 4) {
            throw new ApiStub.Refused("比赛已结束或已取消");
        }
        if (g.gamestate < 3) {
            throw new ApiStub.Refused("比赛还没有开始");
        }
    }

    /** game/endgame_and_confirm_score/: a player (or the creator) ends the group's round and confirms its card. */
    private static Object confirm(ApiStub.Call call) {
        Games.Game g = game(call);
        Games.Group gr = group(g, call);
        checkPlaying(g);
        if (gr.player(call.user.id) == null && g.creatorid != call.user.id) {
            throw new ApiStub.Refused("您不在该分组中");
        }
        if (gr.group_start_status != 3) {
            throw new ApiStub.Refused(gr.group_start_status < 3 ? "该分组还没有开始" : "该分组已确认成绩");
        }
        gr.group_start_status = 4;
        CONFIRMED.add(gr.groupid);
        finishRounds(g, List.of(gr));
        if (g.groups.stream().allMatch(o -> o.group_start_status >= 4)) {
            g.gamestate = 4;
        }
        return ApiStub.ok();
    }

    /** game/end_whole_game/: the creator ends the game once every hole of the playing groups is scored. */
    private static Object endGame(ApiStub.Call call) {
        Games.Game g = game(call);
        if (g.creatorid != call.user.id) {
            throw new ApiStub.Refused("只有比赛创建者才能结束比赛");
        }
        checkPlaying(g);
        List<String> missing = missing(g);
        if (!missing.isEmpty()) {
            throw new ApiStub.Refused("还有" + missing.size() + "个球洞未录入成绩，不能结束比赛");
        }
        List<Games.Group> playing = new ArrayList<>();
        for (Games.Group gr : g.groups) {
            if (gr.group_start_status == 3) {
                gr.group_start_status = 4;
                playing.add(gr);
            }
        }
        finishRounds(g, playing);
        g.gamestate = 4;
        return ApiStub.ok();
    }

    /** game/invite_caddies_record_score/: caddies of the course who are free now score for the group. */
    private static Object inviteCaddies(ApiStub.Call call) {
        Games.Game g = game(call);
        Games.Group gr = group(g, call);
        checkPlaying(g);
        if (gr.player(call.user.id) == null && g.creatorid != call.user.id) {
            throw new ApiStub.Refused("您不在该分组中");
        }
        Set<String> ids = new LinkedHashSet<>();
        for (String id : call.get("caddies").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty() || ids.size() > 4) {
            throw new ApiStub.Refused("请选择1到4个球童");
        }
        Set<String> known = new LinkedHashSet<>();
        Games.course(g.info.courseid).getAsJsonArray("caddies").forEach(c -> known.add(c.getAsJsonObject().get("id").getAsString()));
        if (!known.containsAll(ids)) {
            throw new ApiStub.Refused("球童不属于该球场");
        }
        gr.caddies = String.join(",", ids);
        return ApiStub.ok();
    }

    /** "1,3,5|11,14,17": holes of the first half (1-9) and of the second (10-18), six in all. */
    private static List<Hole> netHoles(Games.Game g, String netholes) {
        List<Hole> all = holes(g), picked = new ArrayList<>();
        for (String n : netholes.replace('|', ',').split(",")) {
            if (n.trim().isEmpty()) {
                continue;
            }
            Hole h = all.stream().filter(o -> o.name.equals(n.trim())).findFirst().orElse(null);
            if (h == null || picked.contains(h)) {
                throw new ApiStub.Refused("球洞错误：" + n.trim());
            }
            picked.add(h);
        }
        if (picked.size() != 6) {
            throw new ApiStub.Refused("请选择6个洞");
        }
        return picked;
    }

    /** game/save_game_net_hole/: the creator fixes the six holes of the net ranking of an ended game. */
    private static Object saveNetHoles(ApiStub.Call call) {
        Games.Game g = game(call);
        if (g.creatorid != call.user.id) {
            throw new ApiStub.Refused("只有比赛创建者才能生成净杆排名");
        }
        if (g.gamestate != 4) {
            throw new ApiStub.Refused("请先结束比赛");
        }
        netHoles(g, call.get("netholes"));
        g.netholes = call.get("netholes");
        return ApiStub.ok();
    }

    // ---------------------------------------------------------------- rankings

    /** A player's line of a ranking: gross, to par, and net over the six holes when given. */
    static class Line {
        int uid, gross, par, holes;
        double handicap, net;
    }

    private static List<Line> lines(Games.Game g, List<Hole> net) {
        List<Line> lines = new ArrayList<>();
        List<Hole> holes = holes(g);
        int coursePar = holes.stream().mapToInt(h -> h.par).sum();
        for (int uid : g.players()) {
            Line l = new Line();
            l.uid = uid;
            int sixGross = 0;
            for (Hole h : holes) {
                Games.Score s = score(g, uid, h);
                if (s != null) {
                    l.gross += s.gross;
                    l.par += h.par;
                    l.holes++;
                    sixGross += net != null && net.stream().anyMatch(n -> n.name.equals(h.name)) ? s.gross : 0;
                }
            }
            if (l.holes == 0) {
                continue;
            }
            if (net != null) {
                // Peoria: the six holes' strokes times three, less the course par, times 0.8.
                l.handicap = Math.max(0, (sixGross * 3 - coursePar) * 0.8);
                l.net = l.gross - l.handicap;
            }
            lines.add(l);
        }
        lines.sort(net != null ? Comparator.comparingDouble((Line l) -> l.net) : Comparator.comparingInt((Line l) -> l.gross - l.par).thenComparingInt(l -> -l.holes));
        return lines;
    }

    private static String url(Games.Game g, String type) {
        return WEB + "webpage/game_score_rank/?gameid=" + g.gameid + "&type=" + type;
    }

    /** game/game_socre_data_ranks/: the rankings of a game with scores (the net one once its holes are saved). */
    private static Object ranks(ApiStub.Call call) {
        Games.Game g = game(call);
        JsonArray list = new JsonArray();
        if (!g.scores.isEmpty()) {
            for (Map.Entry<String, String> e : RANKS.entrySet()) {
                if (!e.getKey().equals("net_course") || !g.netholes.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", e.getKey());
                    o.addProperty("descr", e.getValue());
                    o.addProperty("url", url(g, e.getKey()));
                    list.add(o);
                }
            }
        }
        JsonObject o = ApiStub.ok();
        o.add("data_ranks", list);
        return o;
    }

    /** game/share_score/: what a shared ranking shows (match.ShareDetailResponse). */
    private static Object share(ApiStub.Call call) {
        Games.Game g = game(call);
        if (!RANKS.containsKey(call.get("type")) || g.scores.isEmpty()) {
            throw new ApiStub.Refused("没有可分享的成绩");
        }
        JsonObject info = Games.info(g, call.user.id);
        JsonObject o = ApiStub.ok();
        o.addProperty("url", url(g, call.get("type")));
        o.addProperty("descr", info.get("title").getAsString() + " " + RANKS.get(call.get("type")));
        o.addProperty("course_name", info.get("course_name").getAsString());
        o.addProperty("pre_starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(g.info.pre_starttime)));
        o.addProperty("scorepic_url", "");
        return o;
    }

    private static String toPar(int d) {
        return d == 0 ? "E" : d > 0 ? "+" + d : "" + d;
    }

    /** A ranking as a web page: all players by score to par, their hole-by-hole card, or by net. */
    private static String page(ApiStub.Call call, String type) {
        Games.Game g = game(call);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + RANKS.getOrDefault(type, "") + "</title></head><body><table>");
        if ("one_course".equals(type)) {
            List<Hole> holes = holes(g);
            html.append("<tr><th>球员</th>");
            holes.forEach(h -> html.append("<th>").append(h.name).append("</th>"));
            html.append("</tr>");
            for (Line l : lines(g, null)) {
                html.append("<tr><td>").append(nickname(l.uid)).append("</td>");
                for (Hole h : holes) {
                    Games.Score s = score(g, l.uid, h);
                    html.append("<td>").append(s == null ? "-" : "" + s.gross).append("</td>");
                }
                html.append("</tr>");
            }
        } else if ("net_course".equals(type)) {
            String netholes = call.get("netholes").isEmpty() ? g.netholes : call.get("netholes");
            html.append("<tr><th>名次</th><th>球员</th><th>总杆</th><th>差点</th><th>净杆</th></tr>");
            int rank = 1;
            for (Line l : lines(g, netHoles(g, netholes))) {
                html.append(String.format(Locale.ROOT, "<tr><td>%d</td><td>%s</td><td>%d</td><td>%.1f</td><td>%.1f</td></tr>",
                        rank++, nickname(l.uid), l.gross, l.handicap, l.net));
            }
        } else if ("all_course".equals(type)) {
            html.append("<tr><th>名次</th><th>球员</th><th>洞数</th><th>总杆</th><th>标准杆</th></tr>");
            int rank = 1;
            for (Line l : lines(g, null)) {
                html.append(String.format(Locale.ROOT, "<tr><td>%d</td><td>%s</td><td>%d</td><td>%d</td><td>%s</td></tr>",
                        rank++, nickname(l.uid), l.holes, l.gross, toPar(l.gross - l.par)));
            }
        } else {
            throw new ApiStub.Refused("排名类型错误");
        }
        return html.append("</table></body></html>").toString();
    }
}
