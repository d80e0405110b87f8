package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The stand-in's games and the courses they are played on. Courses, their half-courses (courts),
 * tees and caddies, the provinces and the industries come from stubs/data/courses.json; every
 * game is made by game/create_game/ and kept here, with what the app sent under the request's own
 * names ({@link Info}), its squads (sign-up lists), groups (who plays together, on which tees)
 * and uploaded scores. Answers take the shapes of match.GameListResponse, match.GameDetail
 * (model.GameInfo, model.GroupInfo, model.Squad), model.GameBrief and model.Course.
 */
public class Games {

    /** The game fields that create_game and update_game_info carry, as the app names them. */
    public static class Info {
        public String name = "", remark = "", cost = "", courseid = "", mobile = "", reward = "";
        public String top_rank_player_num = "", male_tland = "", female_tland = "";
        public String age_requirement = "", handicap_requirement = "", industry = "", slongitude = "", slatitude = "";
        public int gametype, gamerule, gameformat, privacy, apply_mode, caddie_mode, group_mode, gender;
        public int is_open_ball_all_day, is_pre_payment;
        public long pre_starttime, apply_stoptime, refund_end_time;
    }

    public static class Player {
        public int userid;
        public String tland = "";

        Player(int userid) {
            this.userid = userid;
        }
    }

    /** Players who play together; started (group_start_status 3) once each has a tee. */
    public static class Group {
        public int groupid;
        public String group_name = "";
        public final List<Player> players = new ArrayList<>();
        public int group_start_status;
        public int first_record_hole_index;
        public String caddies = "";

        public Player player(int uid) {
            for (Player p : players) {
                if (p.userid == uid) {
                    return p;
                }
            }
            return null;
        }
    }

    /** A sign-up list: a named squad, a team (teamid) or the default list (id 0). */
    public static class Squad {
        public int id;
        public String squad_name = "";
        public int teamid;
        public final List<Integer> players = new ArrayList<>();
    }

    public static class Score {
        public int groupid, userid, courtno, holeid, gross, push, sandball, penalty;
        public String direction = "";
    }

    public static class Game {
        public int gameid, creatorid, teamid;
        /** model.GameDetail's GAME_STATE_ codes: 0 sign-up ... 3 playing, 4 over, 5 cancelled. */
        public int gamestate;
        public int apply_status = 1;
        public long create_time;
        public String offline_gameid = "";
        public final Info info = new Info();
        public final List<String> courts = new ArrayList<>();
        public final List<String> industryIds = new ArrayList<>();
        public String pay_info = "[]";
        /** The six holes of the net ranking ("1,3,5|11,14,17"), once saved (game/save_game_net_hole/). */
        public String netholes = "";
        public final List<Squad> squads = new ArrayList<>();
        public final List<Group> groups = new ArrayList<>();
        public final List<Score> scores = new ArrayList<>();

        public Group groupOf(int uid) {
            for (Group g : groups) {
                if (g.player(uid) != null) {
                    return g;
                }
            }
            return null;
        }

        public Group group(int groupid) {
            for (Group g : groups) {
                if (g.groupid == groupid) {
                    return g;
                }
            }
            return null;
        }

        /** Everyone signed up or grouped, in order. */
        public Set<Integer> players() {
            Set<Integer> all = new LinkedHashSet<>();
            for (Squad s : squads) {
                all.addAll(s.players);
            }
            for (Group g : groups) {
                for (Player p : g.players) {
                    all.add(p.userid);
                }
            }
            return all;
        }

        public boolean involves(int uid) {
            return uid == creatorid || players().contains(uid);
        }
    }

    private static JsonObject data;
    private static final Map<Integer, Game> GAMES = new LinkedHashMap<>();
    private static int nextGame = 1001, nextGroup = 1, nextSquad = 1;

    static void register() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/courses.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/courses.json", e);
        }
        route("game/create_game/", Games::createGame);
        route("game/update_game_info/", Games::updateGame);
        route("game/get_game_info/", Games::gameInfo);
        route("game/get_games_involed_me/", Games::involvedMe);
        route("game/check_running_game/", Games::runningGames);
        route("game/search/", Games::search);
        route("game/startgame/", Games::startGame);
        route("game/change_game_group_user_tland/", Games::changeTlands);
        route("game/set_game_court/", Games::setCourts);
        route("game/batch_update_score/", Games::uploadScores);
        route("game/list_course/", Games::listCourses);
        route("game/get_user_play_game_course_list/", Games::playedCourses);
        route("game/get_court_by_course/", call -> answer("courts", course(call.get("courseid")).get("courts")));
        route("game/get_tland_by_course/", call -> {
            JsonObject o = ApiStub.ok();
            o.addProperty("courseid", call.get("courseid"));
            o.add("tland_list", course(call.get("courseid")).get("tland_list"));
            return o;
        });
        route("game/get_caddie/", Games::caddies);
        route("game/get_industry/", call -> answer("industrys", data.get("industries")));
        Chat.gameInfo = id -> {
            Game g = byId(id.matches("\\d+") ? Integer.parseInt(id) : 0);
            return g == null ? null : info(g, 0);
        };
        Teams.teamGames = (teamid, uid) -> {
            synchronized (GAMES) {
                List<JsonObject> list = new ArrayList<>();
                new ArrayList<>(GAMES.values()).stream().filter(g -> g.teamid == teamid || g.squads.stream().anyMatch(s -> s.teamid == teamid))
                        .sorted(Comparator.comparingLong((Game g) -> g.info.pre_starttime).reversed()).forEach(g -> list.add(brief(g, uid)));
                return list;
            }
        };
    }

    /** Tells Chat who takes part in the game's chat (3) and in each group's chat (4). */
    static void joined(Game g) {
        for (int uid : g.players()) {
            Chat.join(3, g.gameid, uid, g.gameid);
        }
        Chat.join(3, g.gameid, g.creatorid, g.gameid);
        for (Group gr : g.groups) {
            gr.players.forEach(p -> Chat.join(4, gr.groupid, p.userid, g.gameid));
        }
    }

    /** Routes answer one at a time: the store is plain maps and lists (Scoring's too). */
    static void route(String path, Function<ApiStub.Call, Object> handler) {
        ApiStub.route(path, call -> {
            synchronized (GAMES) {
                call.signedIn();
                return handler.apply(call);
            }
        });
    }

    private static JsonObject answer(String key, JsonElement value) {
        JsonObject o = ApiStub.ok();
        o.add(key, value);
        return o;
    }

    /** While set, game/create_game/ gives no answer (an empty body), as a server out of reach. */
    private static volatile boolean createGameDown;

    /** Tests only: takes game/create_game/ out of reach, or back. */
    public static void setCreateGameDown(boolean down) {
        createGameDown = down;
    }

    public static Game byId(int gameid) {
        synchronized (GAMES) {
            return GAMES.get(gameid);
        }
    }

    /** The games uid is in, oldest first (the account book's game bills). */
    public static List<Game> involving(int uid) {
        synchronized (GAMES) {
            return GAMES.values().stream().filter(g -> g.involves(uid)).collect(java.util.stream.Collectors.toList());
        }
    }

    /** Signups: runs its routes under the games' own lock. */
    static Object locked(java.util.function.Supplier<Object> work) {
        synchronized (GAMES) {
            return work.get();
        }
    }

    // ---------------------------------------------------------------- courses

    static JsonObject course(String courseid) {
        for (JsonElement c : data.getAsJsonArray("courses")) {
            if (c.getAsJsonObject().get("courseid").getAsString().equals(courseid)) {
                return c.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused("球场不存在");
    }

    private static JsonObject court(JsonObject course, String courtid) {
        for (JsonElement c : course.getAsJsonArray("courts")) {
            if (c.getAsJsonObject().get("courtid").getAsString().equals(courtid)) {
                return c.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused("半场不属于该球场");
    }

    /** A course as the app's model.Course reads it, with its distance from (lat, lng) if known. */
    private static JsonObject courseBrief(JsonObject c, String lat, String lng) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"courseid", "name", "pid", "prov_name", "area_name", "lat", "lgt", "tland_list"}) {
            o.add(k, c.get(k));
        }
        o.addProperty("tnum", "" + c.getAsJsonArray("courts").size());
        o.addProperty("coverpath", "");
        if (!lat.isEmpty() && !lng.isEmpty()) {
            o.addProperty("distance", String.format("%.1f", distanceKm(c, lat, lng)));
        }
        return o;
    }

    private static double distanceKm(JsonObject c, String lat, String lng) {
        double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(c.get("lat").getAsDouble());
        double dLng = Math.toRadians(c.get("lgt").getAsDouble() - Double.parseDouble(lng));
        double cos = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng);
        return 6371 * Math.acos(Math.min(1, cos));
    }

    /** game/list_course/: a page of courses (by province, by name, or nearest first), the user's own and the busiest. */
    private static Object listCourses(ApiStub.Call call) {
        String pid = call.get("pid"), search = call.get("search").trim(), lat = call.get("lat"), lng = call.get("lng");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if ((pid.isEmpty() || pid.equals(c.get("pid").getAsString())) && c.get("name").getAsString().contains(search)) {
                found.add(c);
            }
        }
        if (pid.isEmpty() && search.isEmpty() && !lat.isEmpty() && !lng.isEmpty()) {
            found.sort(Comparator.comparingDouble(c -> distanceKm(c, lat, lng)));
        }
        JsonArray page = new JsonArray();
        for (JsonObject c : page(found, call.getInt("idx", 1), call.getInt("size", 20))) {
            page.add(courseBrief(c, lat, lng));
        }
        JsonObject o = answer("course_list", page);
        JsonArray mine = new JsonArray(), hot = new JsonArray();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Game g : GAMES.values()) {
            counts.merge(g.info.courseid, 1, Integer::sum);
        }
        for (String id : coursesPlayedBy(List.of(call.user.id))) {
            mine.add(courseBrief(course(id), lat, lng));
        }
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5)
                .forEach(e -> hot.add(courseBrief(course(e.getKey()), lat, lng)));
        o.add("always_courses", mine);
        o.add("hot_course_list", call.getInt("is_need_hot", 0) == 1 ? hot : new JsonArray());
        return o;
    }

    /** Courses of the games that all of these users are in, the latest game first. */
    private static Set<String> coursesPlayedBy(List<Integer> uids) {
        List<Game> games = new ArrayList<>(GAMES.values());
        games.sort(Comparator.comparingLong((Game g) -> g.info.pre_starttime).reversed());
        Set<String> ids = new LinkedHashSet<>();
        for (Game g : games) {
            if (g.gamestate != 5 && uids.stream().allMatch(g::involves)) {
                ids.add(g.info.courseid);
            }
        }
        return ids;
    }

    private static Object playedCourses(ApiStub.Call call) {
        List<Integer> uids = new ArrayList<>();
        for (String s : call.get("users").split(",")) {
            if (!s.trim().isEmpty()) {
                uids.add(parseInt(s, "users"));
            }
        }
        if (uids.isEmpty()) {
            uids.add(call.user.id);
        }
        JsonArray list = new JsonArray();
        for (String id : coursesPlayedBy(uids)) {
            list.add(courseBrief(course(id), "", ""));
        }
        return answer("courses", list);
    }

    /** game/get_caddie/: a page of the course's caddies; those in a group now playing are marked as scoring. */
    private static Object caddies(ApiStub.Call call) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : course(call.get("courseid")).getAsJsonArray("caddies")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("user_picurl", "");
            c.addProperty("caddie_game_score", caddieBusy(c.get("id").getAsString()) ? 1 : 0);
            all.add(c);
        }
        JsonArray list = new JsonArray();
        page(all, call.getInt("idx", 1), call.getInt("size", 20)).forEach(list::add);
        return answer("caddie_list", list);
    }

    private static boolean caddieBusy(String id) {
        for (Game g : GAMES.values()) {
            for (Group gr : g.groups) {
                if (g.gamestate == 3 && gr.group_start_status == 3 && List.of(gr.caddies.split(",")).contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- creating and editing

    private static int parseInt(String s, String field) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiStub.Refused("参数错误：" + field);
        }
    }

    /** Copies the Info fields that the call carries, by name. */
    private static void receive(Info info, ApiStub.Call call) {
        for (Field f : Info.class.getFields()) {
            if (!call.params.containsKey(f.getName())) {
                continue;
            }
            String v = call.get(f.getName()).trim();
            try {
                if (f.getType() == int.class) {
                    f.setInt(info, parseInt(v, f.getName()));
                } else if (f.getType() == long.class) {
                    f.setLong(info, Long.parseLong(v));
                } else {
                    f.set(info, v);
                }
            } catch (NumberFormatException e) {
                throw new ApiStub.Refused("参数错误：" + f.getName());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** "1011,1012": one or two half-courses of the game's course. */
    private static List<String> courts(Info info, String courtInfo) {
        JsonObject course = course(info.courseid);
        List<String> ids = new ArrayList<>();
        for (String id : courtInfo.split(",")) {
            if (!id.trim().isEmpty()) {
                court(course, id.trim());
                ids.add(id.trim());
            }
        }
        if (ids.size() > 2) {
            throw new ApiStub.Refused("最多选择两个半场");
        }
        if (ids.isEmpty() && info.gametype != 2) {
            throw new ApiStub.Refused("请选择球场和半场");
        }
        return ids;
    }

    private static void check(Info info) {
        if (info.gametype < 1 || info.gametype > 4) {
            throw new ApiStub.Refused("比赛类型错误");
        }
        course(info.courseid);
        if (info.pre_starttime <= 0) {
            throw new ApiStub.Refused("请选择开球时间");
        }
        if (info.gametype != 3 && info.apply_stoptime > info.pre_starttime) {
            throw new ApiStub.Refused("报名截止时间不能晚于开球时间");
        }
        if ((info.gametype == 1 || info.gametype == 4) && info.name.isEmpty()) {
            throw new ApiStub.Refused("请填写活动名称");
        }
        for (String t : new String[] {info.male_tland, info.female_tland}) {
            if (!t.isEmpty() && !List.of("GOLD", "BLACK", "BLUE", "WHITE", "RED").contains(t)) {
                throw new ApiStub.Refused("T台错误");
            }
        }
    }

    private static List<String> industries(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                industryName(id.trim());
                list.add(id.trim());
            }
        }
        return list;
    }

    private static String industryName(String id) {
        for (JsonElement e : data.getAsJsonArray("industries")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        throw new ApiStub.Refused("行业不存在");
    }

    private static Teams.Team team(String teamid) {
        Teams.Team t = teamid.trim().isEmpty() ? null : Teams.byId(parseInt(teamid, "teamid"));
        if (t == null) {
            throw new ApiStub.Refused("请选择球队");
        }
        return t;
    }

    /** "id:name|id:name" of squad_info, in order. */
    private static List<String[]> pairs(String s) {
        List<String[]> list = new ArrayList<>();
        for (String part : s.split("\\|")) {
            int colon = part.indexOf(':');
            if (!part.trim().isEmpty()) {
                list.add(colon < 0 ? new String[] {"0", part.trim()} : new String[] {part.substring(0, colon).trim(), part.substring(colon + 1).trim()});
            }
        }
        return list;
    }

    /** Named squads of a team game (type 1), or its team as the one list when none is named. */
    private static void teamSquads(Game g, String squadInfo) {
        List<Squad> old = new ArrayList<>(g.squads);
        g.squads.clear();
        for (String[] p : pairs(squadInfo)) {
            Squad s = null;
            for (Squad o : old) {
                if (o.id == parseInt(p[0], "squad_info") && o.id > 0) {
                    s = o;
                }
            }
            if (s == null) {
                s = new Squad();
                s.id = nextSquad++;
            }
            s.squad_name = p[1];
            s.teamid = 0;
            g.squads.add(s);
        }
        if (g.squads.isEmpty()) {
            Squad s = old.isEmpty() ? new Squad() : old.get(0);
            s.id = s.id > 0 ? s.id : nextSquad++;
            s.teamid = g.teamid;
            s.squad_name = Teams.byId(g.teamid).team_name;
            g.squads.add(s);
        }
        // Players of a squad no longer listed go to the first one.
        for (Squad o : old) {
            if (!g.squads.contains(o)) {
                g.squads.get(0).players.addAll(o.players);
            }
        }
    }

    /** The initiating team, the invited teams and the default list of a team-against-team game (type 4). */
    private static void teamAgainstTeam(Game g, String squadInfo) {
        List<Squad> old = new ArrayList<>(g.squads);
        g.squads.clear();
        List<Integer> teamids = new ArrayList<>();
        teamids.add(g.teamid);
        for (String[] p : pairs(squadInfo)) {
            Teams.Team t = team(p[0]);
            if (teamids.contains(t.teamid)) {
                throw new ApiStub.Refused("受邀方不能重复或与发起方相同");
            }
            teamids.add(t.teamid);
        }
        if (teamids.size() < 2) {
            throw new ApiStub.Refused("请选择其他参加比赛的球队");
        }
        for (int teamid : teamids) {
            Squad s = null;
            for (Squad o : old) {
                if (o.teamid == teamid) {
                    s = o;
                }
            }
            if (s == null) {
                s = new Squad();
                s.id = nextSquad++;
                s.teamid = teamid;
            }
            s.squad_name = Teams.byId(teamid).team_name;
            g.squads.add(s);
        }
        // Last, the default list (id 0) for who plays for no team: the team logos and the edit page leave it out.
        g.squads.add(old.stream().filter(o -> o.id == 0).findFirst().orElseGet(Squad::new));
    }

    /** Groups of an instant game from "groupid:uid,uid|groupid:uid" (0 or no id: a new group). */
    private static void instantGroups(Game g, String attenders) {
        List<Group> old = new ArrayList<>(g.groups);
        g.groups.clear();
        Set<Integer> seen = new LinkedHashSet<>();
        for (String[] p : pairs(attenders)) {
            Group gr = null;
            for (Group o : old) {
                if (o.groupid == parseInt(p[0], "attenders")) {
                    gr = o;
                }
            }
            if (gr == null) {
                gr = new Group();
                gr.groupid = nextGroup++;
            }
            List<Player> players = new ArrayList<>();
            for (String uid : p[1].split(",")) {
                int id = parseInt(uid, "attenders");
                if (Accounts.byId(id) == null) {
                    throw new ApiStub.Refused("球手不存在");
                }
                if (!seen.add(id)) {
                    throw new ApiStub.Refused("同一球手不能在两个分组");
                }
                Player kept = gr.player(id);
                players.add(kept == null ? new Player(id) : kept);
            }
            if (players.size() > 4) {
                throw new ApiStub.Refused("每组最多四人");
            }
            gr.players.clear();
            gr.players.addAll(players);
            gr.group_name = "第" + (g.groups.size() + 1) + "组";
            g.groups.add(gr);
        }
        if (g.groups.isEmpty()) {
            throw new ApiStub.Refused("请选择参赛人员");
        }
    }

    /**
     * Gives the listed players their tees ("uid,TLAND|uid,TLAND"); a group whose every player then
     * has a tee starts, and with it the game. Returns the groups that started.
     */
    private static List<Group> setTlands(Game g, String attenderTland, ApiStub.Call call) {
        List<String> tees = List.of(course(g.info.courseid).get("tland_list").getAsString().split(","));
        Set<Group> touched = new LinkedHashSet<>();
        for (String part : attenderTland.split("\\|")) {
            String[] ut = part.split(",");
            if (ut.length != 2 || ut[1].trim().isEmpty()) {
                throw new ApiStub.Refused("请为所有球手选好T台");
            }
            Group gr = g.groupOf(parseInt(ut[0], "attender_tland"));
            if (gr == null) {
                throw new ApiStub.Refused("球手不在比赛分组中");
            }
            if (!tees.contains(ut[1].trim())) {
                throw new ApiStub.Refused("该球场没有" + ut[1].trim() + " T台");
            }
            gr.player(parseInt(ut[0], "attender_tland")).tland = ut[1].trim();
            touched.add(gr);
        }
        List<Group> started = new ArrayList<>();
        for (Group gr : touched) {
            if (gr.group_start_status == 0 && gr.players.stream().noneMatch(p -> p.tland.isEmpty())) {
                gr.group_start_status = 3;
                gr.caddies = call.get("caddies");
                gr.first_record_hole_index = call.getInt("first_record_hole_index", 0);
                started.add(gr);
                g.gamestate = 3;
            }
        }
        return started;
    }

    private static Object createGame(ApiStub.Call call) {
        if (createGameDown) {
            return "";
        }
        if (!call.get("offline_gameid").isEmpty()) {
            for (Game g : GAMES.values()) {
                if (g.creatorid == call.user.id && g.offline_gameid.equals(call.get("offline_gameid"))) {
                    return created(g, call.user.id);
                }
            }
        }
        Game g = new Game();
        receive(g.info, call);
        if (g.info.apply_stoptime == 0) { // none sent (an instant game): sign-up ends at the start
            g.info.apply_stoptime = g.info.pre_starttime;
        }
        check(g.info);
        g.courts.addAll(courts(g.info, call.get("court_info")));
        g.industryIds.addAll(industries(call.get("industryid")));
        g.pay_info = Signups.payItems(call.get("pay_info"));
        g.creatorid = call.user.id;
        g.offline_gameid = call.get("offline_gameid");
        g.create_time = System.currentTimeMillis();
        if (g.info.gametype == 1 || g.info.gametype == 4) {
            g.teamid = team(call.get("teamid")).teamid;
        }
        if (g.info.gametype == 1) {
            teamSquads(g, call.get("squad_info"));
        } else if (g.info.gametype == 4) {
            teamAgainstTeam(g, call.get("squad_info"));
        } else if (g.info.gametype == 2) {
            g.squads.add(new Squad());
        }
        if (g.info.gametype == 3) {
            instantGroups(g, call.get("attenders"));
            if (!call.get("attender_tland").isEmpty()) {
                setTlands(g, call.get("attender_tland"), call);
            }
        } else if (!g.squads.isEmpty()) {
            g.squads.get(0).players.add(call.user.id);
        }
        g.gameid = nextGame++;
        GAMES.put(g.gameid, g);
        Friends.game("" + g.gameid, g.creatorid, title(g), course(g.info.courseid).get("name").getAsString(), g.info.pre_starttime / 1000);
        joined(g);
        return created(g, call.user.id);
    }

    /** match.GroupChatInfo: the game, and the group the user plays in. */
    private static Object created(Game g, int uid) {
        JsonObject o = ApiStub.ok();
        o.addProperty("gameid", "" + g.gameid);
        Group mine = g.groupOf(uid) != null ? g.groupOf(uid) : g.groups.isEmpty() ? null : g.groups.get(0);
        o.addProperty("groupid", mine == null ? "" : "" + mine.groupid);
        o.addProperty("teamid", g.teamid);
        o.addProperty("groupchatid", 0);
        o.addProperty("cover", "");
        return o;
    }

    private static Game game(ApiStub.Call call) {
        Game g = GAMES.get(call.getInt("gameid", 0));
        if (g == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        return g;
    }

    private static Game ownGame(ApiStub.Call call) {
        Game g = game(call);
        if (g.creatorid != call.user.id) {
            throw new ApiStub.Refused("只有比赛创建者才能修改比赛");
        }
        if (g.gamestate >= 4) {
            throw new ApiStub.Refused("比赛已结束或已取消，不能修改");
        }
        return g;
    }

    /** game/update_game_info/: the creator's changes, made on a copy that replaces the game once all are good. */
    private static Object updateGame(ApiStub.Call call) {
        Game old = ownGame(call);
        Game g = ApiStub.GSON.fromJson(ApiStub.GSON.toJson(old), Game.class);
        receive(g.info, call);
        g.info.gametype = old.info.gametype;
        check(g.info);
        if (call.params.containsKey("court_info") || !g.info.courseid.equals(old.info.courseid)) {
            List<String> courts = courts(g.info, call.get("court_info"));
            g.courts.clear();
            g.courts.addAll(courts);
        }
        boolean othersIn = old.players().stream().anyMatch(uid -> uid != old.creatorid);
        if (othersIn && call.getInt("is_force", 0) != 1 && (!g.info.courseid.equals(old.info.courseid)
                || !g.courts.equals(old.courts) || g.info.pre_starttime != old.info.pre_starttime)) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", -10);
            o.addProperty("error_descr", "已有球手报名，修改球场或开球时间将通知他们，确定修改吗？");
            return o;
        }
        if (call.params.containsKey("industryid")) {
            g.industryIds.clear();
            g.industryIds.addAll(industries(call.get("industryid")));
        }
        if ((g.info.gametype == 1 || g.info.gametype == 4) && call.params.containsKey("teamid")) {
            g.teamid = team(call.get("teamid")).teamid;
        }
        if (g.info.gametype == 1) {
            teamSquads(g, call.get("squad_info"));
        } else if (g.info.gametype == 4) {
            teamAgainstTeam(g, call.get("squad_info"));
        } else if (g.info.gametype == 3 && call.params.containsKey("attenders")) {
            instantGroups(g, call.get("attenders"));
        }
        if (call.params.containsKey("pay_info")) {
            g.pay_info = Signups.payItems(call.get("pay_info"));
        }
        GAMES.put(g.gameid, g);
        joined(g);
        return ApiStub.ok();
    }

    private static Object setCourts(ApiStub.Call call) {
        Game g = ownGame(call);
        List<String> courts = courts(g.info, call.get("court_info"));
        g.courts.clear();
        g.courts.addAll(courts);
        return ApiStub.ok();
    }

    // ---------------------------------------------------------------- playing

    private static Group playingGroup(Game g, ApiStub.Call call) {
        Group gr = g.group(call.getInt("groupid", 0));
        if (gr == null) {
            throw new ApiStub.Refused("分组不存在");
        }
        if (gr.player(call.user.id) == null && g.creatorid != call.user.id) {
            throw new ApiStub.Refused("您不在该分组中");
        }
        return gr;
    }

    /** game/startgame/: every player of the group gets a tee, and the group starts. */
    private static Object startGame(ApiStub.Call call) {
        Game g = game(call);
        Group gr = playingGroup(g, call);
        if (g.gamestate >= 4) {
            throw new ApiStub.Refused("比赛已结束或已取消");
        }
        if (gr.group_start_status != 0) {
            throw new ApiStub.Refused("该分组已经开始比赛");
        }
        setTlands(g, call.get("attender_tland"), call);
        if (gr.group_start_status != 3) {
            throw new ApiStub.Refused("请为所有球手选好T台");
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("gameid", "" + g.gameid);
        o.addProperty("groupid", "" + gr.groupid);
        return o;
    }

    private static Object changeTlands(ApiStub.Call call) {
        Game g = game(call);
        Group gr = playingGroup(g, call);
        for (String part : call.get("attender_tland").split("\\|")) {
            if (gr.player(parseInt(part.split(",")[0], "attender_tland")) == null) {
                throw new ApiStub.Refused("球手不在该分组中");
            }
        }
        setTlands(g, call.get("attender_tland"), call);
        if (call.getInt("first_record_hole_index", 0) > 0) {
            gr.first_record_hole_index = call.getInt("first_record_hole_index", 0);
        }
        return ApiStub.ok();
    }

    /** game/batch_update_score/: hole scores ("score", a JSON list) of players in the sender's groups. */
    private static Object uploadScores(ApiStub.Call call) {
        List<Score> scores = new ArrayList<>();
        List<Game> games = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(call.get("score").isEmpty() ? "[]" : call.get("score")).getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            Game g = GAMES.get(parseInt(s.get("gameid").getAsString(), "gameid"));
            Group gr = g == null ? null : g.group(parseInt(s.get("groupid").getAsString(), "groupid"));
            if (gr == null || (gr.player(call.user.id) == null && g.creatorid != call.user.id)) {
                throw new ApiStub.Refused("您不在该分组中");
            }
            Score sc = ApiStub.GSON.fromJson(s, Score.class);
            if (gr.player(sc.userid) == null || sc.holeid <= 0 || sc.gross < 0) {
                throw new ApiStub.Refused("成绩错误");
            }
            scores.add(sc);
            games.add(g);
        }
        for (int i = 0; i < scores.size(); i++) {
            Score sc = scores.get(i);
            games.get(i).scores.removeIf(o -> o.groupid == sc.groupid && o.userid == sc.userid && o.courtno == sc.courtno && o.holeid == sc.holeid);
            games.get(i).scores.add(sc);
        }
        return answer("gamble_player_order", new JsonArray());
    }

    // ---------------------------------------------------------------- reading

    private static String nickname(int uid) {
        Accounts.User u = Accounts.byId(uid);
        return u == null ? "" : u.nickname;
    }

    private static String cover(int uid) {
        Accounts.User u = Accounts.byId(uid);
        return u == null ? "" : u.cover;
    }

    private static String title(Game g) {
        return g.info.name.isEmpty() ? course(g.info.courseid).get("name").getAsString() : g.info.name;
    }

    /** model.GameInfo, as the user sees it. */
    public static JsonObject info(Game g, int uid) {
        JsonObject o = ApiStub.GSON.toJsonTree(g.info).getAsJsonObject();
        JsonObject course = course(g.info.courseid);
        o.addProperty("gameid", "" + g.gameid);
        o.addProperty("title", title(g));
        o.addProperty("creatorid", g.creatorid);
        o.addProperty("adminid", "" + g.creatorid);
        o.addProperty("isadmin", g.creatorid == uid ? 1 : 0);
        o.addProperty("creat_time", "" + g.create_time);
        o.addProperty("gamestate", g.gamestate);
        o.addProperty("apply_status", g.apply_status);
        o.addProperty("teamid", g.teamid > 0 ? "" + g.teamid : "");
        o.addProperty("course_name", course.get("name").getAsString());
        JsonArray courts = new JsonArray();
        for (String id : g.courts) {
            courts.add(court(course, id));
        }
        o.add("court_info", courts);
        o.addProperty("court_info_str", String.join(",", g.courts));
        o.addProperty("netholes", g.netholes);
        JsonArray industries = new JsonArray();
        for (String id : g.industryIds) {
            JsonObject i = new JsonObject();
            i.addProperty("id", id);
            i.addProperty("name", industryName(id));
            industries.add(i);
        }
        o.add("industry_requirement", industries);
        o.add("pay_info", JsonParser.parseString(g.pay_info));
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (int p : g.players()) {
            ids.add("" + p);
            names.add(nickname(p));
        }
        o.addProperty("playerIds", String.join(",", ids));
        o.addProperty("players", String.join(",", names));
        Group mine = g.groupOf(uid);
        o.addProperty("groupid", mine == null ? "" : "" + mine.groupid);
        return o;
    }

    private static JsonObject teamInfo(int teamid) {
        Teams.Team t = Teams.byId(teamid);
        JsonObject o = ApiStub.GSON.toJsonTree(t).getAsJsonObject();
        o.addProperty("usernum", "" + t.members.size());
        return o;
    }

    static JsonArray groupInfo(Game g) {
        JsonArray list = new JsonArray();
        for (Group gr : g.groups) {
            JsonObject o = new JsonObject();
            o.addProperty("groupid", "" + gr.groupid);
            o.addProperty("group_name", gr.group_name);
            o.addProperty("group_start_status", gr.group_start_status);
            JsonArray users = new JsonArray();
            for (Player p : gr.players) {
                JsonObject u = new JsonObject();
                u.addProperty("userid", p.userid);
                u.addProperty("username", nickname(p.userid));
                u.addProperty("user_picurl", cover(p.userid));
                u.addProperty("tland", p.tland);
                users.add(u);
            }
            o.add("group_user", users);
            list.add(o);
        }
        return list;
    }

    /** game/get_game_info/: match.GameDetail. */
    private static Object gameInfo(ApiStub.Call call) {
        Game g = game(call);
        if (!g.involves(call.user.id)) {
            Friends.watched("" + g.gameid, call.user.id);
        }
        JsonObject o = ApiStub.ok();
        o.add("game_info", info(g, call.user.id));
        JsonArray squads = new JsonArray();
        List<String> teams = new ArrayList<>();
        for (Squad s : g.squads) {
            JsonObject so = new JsonObject();
            so.addProperty("id", s.id);
            so.addProperty("squad_name", s.squad_name.isEmpty() ? title(g) : s.squad_name); // an unnamed (default) list: the game's name
            so.addProperty("squad_picurl", "");
            if (s.teamid > 0) {
                so.add("team_info", teamInfo(s.teamid));
                teams.add(s.squad_name);
            }
            JsonArray users = new JsonArray();
            for (int uid : s.players) {
                JsonObject u = new JsonObject();
                u.addProperty("userid", uid);
                u.addProperty("gameid", g.gameid);
                u.addProperty("nickname", nickname(uid));
                u.addProperty("user_picurl", cover(uid));
                Signups.describe(g, uid, u);
                users.add(u);
            }
            so.add("squad_user_list", users);
            squads.add(so);
        }
        o.add("squad_info", squads);
        o.add("group_info", groupInfo(g));
        JsonObject creator = new JsonObject();
        creator.addProperty("userid", g.creatorid);
        creator.addProperty("nickname", nickname(g.creatorid));
        creator.addProperty("coverpath", cover(g.creatorid));
        o.add("creator_info", creator);
        o.add("team_info", g.teamid > 0 ? teamInfo(g.teamid) : new JsonObject());
        o.addProperty("player_num", g.players().size());
        o.addProperty("in_teams_str", String.join(",", teams));
        Signups.notPaid(g, call.user.id, o.getAsJsonObject("game_info"));
        return o;
    }

    /** model.GameBrief, a row of the lists. */
    static JsonObject brief(Game g, int uid) {
        JsonObject o = new JsonObject();
        o.addProperty("gameid", "" + g.gameid);
        o.addProperty("name", g.info.name);
        o.addProperty("title", title(g));
        o.addProperty("remark", g.info.remark);
        o.addProperty("teamid", g.teamid > 0 ? "" + g.teamid : "");
        o.addProperty("team_name", g.teamid > 0 ? Teams.byId(g.teamid).team_name : "");
        o.addProperty("creatorid", "" + g.creatorid);
        o.addProperty("creator_name", nickname(g.creatorid));
        o.addProperty("pre_starttime", g.info.pre_starttime);
        o.addProperty("watchers", "0");
        o.addProperty("courseid", g.info.courseid);
        o.addProperty("course_name", course(g.info.courseid).get("name").getAsString());
        o.addProperty("cost", g.info.cost);
        o.addProperty("gametype", g.info.gametype);
        o.addProperty("gameformat", g.info.gameformat);
        o.addProperty("gamerule", g.info.gamerule);
        o.addProperty("gamestate", g.gamestate);
        o.addProperty("privacy", g.info.privacy);
        o.addProperty("apply_mode", g.info.apply_mode);
        o.addProperty("apply_status", g.apply_status);
        o.addProperty("applyer_num", "" + g.players().size());
        o.addProperty("group_num", "" + g.groups.size());
        o.addProperty("picurl", g.teamid > 0 ? Teams.byId(g.teamid).team_picurl : cover(g.creatorid));
        Group mine = g.groupOf(uid);
        o.addProperty("groupid", mine == null ? "" : "" + mine.groupid);
        o.addProperty("is_have_me", g.involves(uid) ? 1 : 0);
        o.addProperty("is_open_ball_all_day", g.info.is_open_ball_all_day);
        o.add("industry_requirement", info(g, uid).get("industry_requirement"));
        return o;
    }

    /** One list section: a key, its title, and which games it holds. */
    private static class Section {
        final String key, descr;
        final Predicate<Game> holds;

        Section(String key, String descr, Predicate<Game> holds) {
            this.key = key;
            this.descr = descr;
            this.holds = holds;
        }
    }

    /** What each kind of list shows: games the user is in first, then public ones. */
    private static List<Section> sections(String type, int uid) {
        Predicate<Game> mine = g -> g.involves(uid), open = g -> !g.involves(uid) && g.info.privacy == 0;
        Predicate<Game> kind;
        String[] names;
        switch (type) {
            case "direct_seeding":
                kind = g -> g.gamestate == 3;
                names = new String[] {"my_playing_game", "我的直播", "playing_game", "正在直播"};
                break;
            case "apply":
                kind = g -> g.gamestate < 3 && (g.info.gametype == 1 || g.info.gametype == 4);
                names = new String[] {"my_apply_team_game", "我报名的比赛", "public_apply_team_game", "公开报名的比赛"};
                break;
            case "yueqiu":
                kind = g -> g.gamestate < 3 && g.info.gametype == 2;
                names = new String[] {"my_yueqiu_game", "我的约球", "public_yueqiu_game", "公开的约球"};
                break;
            case "schedule":
                return List.of(new Section("schedule", "我的日程", g -> g.gamestate != 5 && g.involves(uid)));
            default:
                throw new ApiStub.Refused("列表类型错误");
        }
        return List.of(new Section(names[0], names[1], kind.and(mine)), new Section(names[2], names[3], kind.and(open)));
    }

    private static <T> List<T> page(List<T> all, int idx, int size) {
        int from = Math.max(0, (idx - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /**
     * The games of the sections, latest start first (a schedule: earliest first), one page of
     * them, back under their sections.
     */
    private static JsonArray listPage(List<Section> sections, Predicate<Game> filter, int idx, int size, int uid) {
        List<Game> games = new ArrayList<>(GAMES.values());
        Comparator<Game> byStart = Comparator.comparingLong((Game g) -> g.info.pre_starttime).thenComparingInt(g -> g.gameid);
        games.sort("schedule".equals(sections.get(0).key) ? byStart : byStart.reversed());
        List<Object[]> rows = new ArrayList<>();
        for (Section s : sections) {
            for (Game g : games) {
                if (s.holds.test(g) && filter.test(g)) {
                    rows.add(new Object[] {s, g});
                }
            }
        }
        Map<Section, JsonArray> grouped = new LinkedHashMap<>();
        for (Object[] row : page(rows, idx, size)) {
            grouped.computeIfAbsent((Section) row[0], s -> new JsonArray()).add(brief((Game) row[1], uid));
        }
        JsonArray out = new JsonArray();
        grouped.forEach((s, list) -> {
            JsonObject o = new JsonObject();
            o.addProperty("key", s.key);
            o.addProperty("descr", s.descr);
            o.add("list", list);
            out.add(o);
        });
        return out;
    }

    private static JsonObject gameList(JsonArray games, String type) {
        JsonObject o = answer("games", games);
        o.add("top_ads", "direct_seeding".equals(type) ? Home.topAd("direct_seeding") : null);
        o.add("in_game_ads", new JsonArray());
        return o;
    }

    /** game/get_games_involed_me/: a page of one kind of list (the schedule is one page). */
    private static Object involvedMe(ApiStub.Call call) {
        String type = call.get("type");
        boolean schedule = "schedule".equals(type);
        JsonArray games = listPage(sections(type, call.user.id), g -> true, schedule ? 1 : call.getInt("idx", 1),
                schedule ? Integer.MAX_VALUE : call.getInt("size", 15), call.user.id);
        if (schedule && call.getInt("idx", 1) > 1) {
            games = new JsonArray();
        }
        return gameList(games, type);
    }

    private static boolean today(long millis) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        b.setTimeInMillis(millis);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** game/check_running_game/: the user's games of today that are not over (match.GamesResponse). */
    private static Object runningGames(ApiStub.Call call) {
        int uid = call.user.id;
        Section running = new Section("running_game", "正在进行的比赛", g -> g.involves(uid) && g.gamestate <= 3 && today(g.info.pre_starttime));
        return answer("games", listPage(List.of(running), g -> true, 1, Integer.MAX_VALUE, uid));
    }

    private static long day(String date, boolean end) {
        try {
            long start = new SimpleDateFormat("yyyy-M-d").parse(date).getTime();
            return end ? start + 24L * 3600 * 1000 - 1 : start;
        } catch (ParseException e) {
            throw new ApiStub.Refused("日期格式错误");
        }
    }

    /** Total gross of each player of the game, from the uploaded scores. */
    private static Map<Integer, Integer> grossTotals(Game g) {
        Map<Integer, Integer> totals = new LinkedHashMap<>();
        for (Score s : g.scores) {
            totals.merge(s.userid, s.gross, Integer::sum);
        }
        return totals;
    }

    /** game/search/: the games of a kind of list, visible to the user, that meet every filter given. */
    private static Object search(ApiStub.Call call) {
        int uid = call.user.id;
        String name = call.get("name").trim(), player = call.get("player").trim(), courseid = call.get("courseid");
        String industry = call.get("industryid"), region = call.get("region"), range = call.get("gross_range");
        long from = call.get("start_time").isEmpty() ? Long.MIN_VALUE : day(call.get("start_time"), false);
        long to = call.get("end_time").isEmpty() ? Long.MAX_VALUE : day(call.get("end_time"), true);
        int low, high;
        if (range.isEmpty()) {
            low = Integer.MIN_VALUE;
            high = Integer.MAX_VALUE;
        } else {
            String[] r = range.split("-");
            low = parseInt(r[0], "gross_range");
            high = parseInt(r[r.length - 1], "gross_range");
        }
        Predicate<Game> filter = g -> g.info.name.contains(name) || title(g).contains(name);
        filter = filter.and(g -> player.isEmpty() || g.players().stream().anyMatch(p -> nickname(p).contains(player)));
        filter = filter.and(g -> courseid.isEmpty() || courseid.equals(g.info.courseid));
        filter = filter.and(g -> industry.isEmpty() || g.industryIds.contains(industry));
        filter = filter.and(g -> region.isEmpty() || region.equals(course(g.info.courseid).get("pid").getAsString()));
        filter = filter.and(g -> g.info.pre_starttime >= from && g.info.pre_starttime <= to);
        filter = filter.and(g -> range.isEmpty() || grossTotals(g).values().stream().anyMatch(t -> t >= low && t <= high));
        Predicate<Game> visible = g -> g.involves(uid) || g.info.privacy == 0;
        Predicate<Game> kind = g -> false;
        for (Section s : sections(call.get("type"), uid)) {
            kind = kind.or(s.holds);
        }
        Section found = new Section("search_result", "搜索结果", kind.and(visible));
        return gameList(listPage(List.of(found), filter, call.getInt("idx", 1), call.getInt("size", 15), uid), call.get("type"));
    }
}
