package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The stand-in's teams, their members and requests: teams made by team/create_team/, their
 * leader, admins and members, join requests, members' team cards, and the team wallet (empty until
 * something credits it: {@link #income}; bank cards only through {@link #addBank}, as the company
 * adds them). Provinces and cities come from src/main/assets/area.json.
 */
public class Teams {

    /** A team; its plain fields are those of model.TeamInfo and match.TeamDetail. */
    public static class Team {
        public int teamid;
        public String team_name;
        public String team_picurl = "";
        public int createrid;
        public String creater_name;
        /** The leader (队长): the creator until set_team_leader hands it on. */
        public int skipper;
        public String found_time = "", prov_code = "", city_code = "", city_name = "";
        public String mission = "", sologan = "", team_info = "", team_placard = "", create_time;
        /** The team's right to take payments: 0 unless a test's own call grants it. */
        public int is_pay_jurisdiction;
        /** Members in the order they joined, the creator first. */
        public final transient List<Integer> members = new CopyOnWriteArrayList<>();
        /** Admins besides the creator and the leader, who always are. */
        final transient Set<Integer> admins = new LinkedHashSet<>();
        /** Each member's team nickname and phone (team card). */
        final transient Map<Integer, String[]> cards = new LinkedHashMap<>();
        public final transient List<JoinRequest> requests = new CopyOnWriteArrayList<>();
        final transient List<Bank> banks = new ArrayList<>();
        final transient List<Entry> income = new ArrayList<>(), withdrawals = new ArrayList<>();
        transient BigDecimal balance = BigDecimal.ZERO;

        public boolean isAdmin(int uid) {
            return members.contains(uid) && (uid == createrid || uid == skipper || admins.contains(uid));
        }
    }

    /** A user's request to join; status 0 waiting, 1 rejected, 2 accepted. */
    public static class JoinRequest {
        public int userid;
        public String msg;
        public long tm;
        public int status;
    }

    static class Bank {
        String id, bankname, bankaccount;
    }

    /** A line of the income or withdrawal log (model.GambleEntry / GambleSummaryEntry). */
    static class Entry {
        String name, money, time, gameid = "", status;
    }

    /**
     * The games of a team as model.GameBrief rows for viewer uid, newest first. The games part
     * sets this from its store; until then a team has no games.
     */
    public static BiFunction<Integer, Integer, List<JsonObject>> teamGames = (teamid, uid) -> new ArrayList<>();

    private static final Map<Integer, Team> TEAMS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(501);
    private static final AtomicInteger NEXT_BANK = new AtomicInteger(1);
    private static final String STATIC_URL = "https://apis.service.example/static/";
    private static JsonObject areas;

    static void register() {
        try {
            areas = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/area.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("src/main/assets/area.json", e);
        }
        route("team/prov_city_list/", call -> ApiStub.ok(areas));
        route("team/create_team/", Teams::create);
        route("team/get_team_list/", call -> teamList(of(call.getInt("userid", 0) > 0 ? call.getInt("userid", 0) : call.signedIn().id), call));
        route("game/get_my_team_list/", call -> teamList(of(call.signedIn().id), call));
        route("team/search_team/", Teams::search);
        route("team/get_team/", Teams::get);
        route("team/modify_team_info/", Teams::modify);
        route("team/team_avatar/", Teams::avatar);
        route("team/share_join_team_html/", Teams::share);
        route("team/apply_join_team/", Teams::apply);
        route("team/reject_join_team", Teams::reject);
        route("team/add_teamer/", Teams::addMembers);
        route("team/delete_teamer/", Teams::deleteMembers);
        route("team/get_team_user_list/", Teams::memberList);
        route("team/set_team_leader/", Teams::setLeader);
        route("team/set_team_admin/", Teams::setAdmins);
        route("team/get_team_user_card/", Teams::card);
        route("team/modify_team_user_info/", Teams::modifyCard);
        route("team/user_team_game_list/", Teams::myTeamGames);
        route("game/get_games_by_team/", Teams::gamesOfTeam);
        route("team/team_account/", Teams::account);
        route("team/team_withdraw_cash/", Teams::withdraw);
        route("team/team_account_cash_withdrawal_log/", call -> log(call, admin(call).withdrawals, call.get("status")));
        route("team/team_account_income_log/", call -> log(call, admin(call).income, null));
    }

    /** Routes answer one at a time: a team's record is plain fields and lists. */
    private static void route(String path, Function<ApiStub.Call, Object> handler) {
        ApiStub.route(path, call -> {
            synchronized (Teams.class) {
                return handler.apply(call);
            }
        });
    }

    public static Team byId(int teamid) {
        return TEAMS.get(teamid);
    }

    /** The teams the user is a member of, oldest first. */
    public static List<Team> of(int uid) {
        List<Team> list = new ArrayList<>();
        for (Team t : TEAMS.values()) {
            if (t.members.contains(uid)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> a.teamid - b.teamid);
        return list;
    }

    /** A new team led by its creator (its first member). */
    public static synchronized Team add(int createrid, String name) {
        Team t = new Team();
        t.teamid = NEXT_ID.getAndIncrement();
        t.team_name = name;
        t.createrid = t.skipper = createrid;
        t.creater_name = nickname(createrid);
        t.create_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        t.members.add(createrid);
        TEAMS.put(t.teamid, t);
        return t;
    }

    /** Money paid to the team (a game's fees): it adds to the balance and the income log. */
    public static synchronized void income(int teamid, String name, String money, String gameid) {
        Team t = byId(teamid);
        Entry e = entry(name, new BigDecimal(money));
        e.gameid = gameid;
        t.income.add(e);
        t.balance = t.balance.add(new BigDecimal(money));
    }

    /** A bank card the company has added for the team to withdraw to. */
    public static synchronized void addBank(int teamid, String bankname, String bankaccount) {
        Bank b = new Bank();
        b.id = "" + NEXT_BANK.getAndIncrement();
        b.bankname = bankname;
        b.bankaccount = bankaccount;
        byId(teamid).banks.add(b);
    }

    private static Entry entry(String name, BigDecimal money) {
        Entry e = new Entry();
        e.name = name;
        e.money = money.stripTrailingZeros().toPlainString();
        e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return e;
    }

    private static String nickname(int uid) {
        Accounts.User u = Accounts.byId(uid);
        return u == null ? "" : u.nickname;
    }

    private static Team team(ApiStub.Call call, String field) {
        Team t = byId(call.getInt(field, 0));
        if (t == null) {
            throw new ApiStub.Refused("球队不存在");
        }
        return t;
    }

    /** The team named by teamid, which the signed-in user manages. */
    private static Team admin(ApiStub.Call call) {
        Team t = team(call, "teamid");
        if (!t.isAdmin(call.signedIn().id)) {
            throw new ApiStub.Refused("只有球队管理员可以操作");
        }
        return t;
    }

    /** Comma-separated user ids, each a registered user. */
    private static List<Integer> users(String ids) {
        List<Integer> list = new ArrayList<>();
        for (String s : ids.split(",")) {
            int id = s.trim().matches("\\d+") ? Integer.parseInt(s.trim()) : 0;
            if (Accounts.byId(id) == null) {
                throw new ApiStub.Refused("用户不存在");
            }
            list.add(id);
        }
        return list;
    }

    private static void join(Team t, int uid) {
        if (!t.members.contains(uid)) {
            t.members.add(uid);
        }
        Chat.join(2, t.teamid, uid, 0); // the team chat
        for (JoinRequest r : t.requests) {
            if (r.userid == uid && r.status == 0) {
                r.status = 2;
            }
        }
    }

    /** Province and city names for the codes, from the area list; empty codes keep what was set. */
    private static void place(Team t, String prov, String city) {
        if (prov.isEmpty() && city.isEmpty()) {
            return;
        }
        for (JsonElement p : areas.getAsJsonArray("prov_city_info_list")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("city_info_list")) {
                if (c.getAsJsonObject().get("city_code").getAsString().equals(city)
                        && (prov.isEmpty() || p.getAsJsonObject().get("prov_code").getAsString().equals(prov))) {
                    t.prov_code = p.getAsJsonObject().get("prov_code").getAsString();
                    t.city_code = city;
                    t.city_name = p.getAsJsonObject().get("prov_name").getAsString() + "  " + c.getAsJsonObject().get("city_name").getAsString();
                    return;
                }
            }
        }
        throw new ApiStub.Refused("所在地区不存在");
    }

    private static String keep(File upload, String name) {
        File dir = new File("target/stubs/uploads");
        dir.mkdirs();
        try {
            Files.copy(upload.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ApiStub.Refused("上传失败");
        }
        return STATIC_URL + name + "?v=" + System.nanoTime();
    }

    /** request.CreateTeamRequest: the signed-in user creates and leads it; members are added. */
    private static Object create(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        String name = call.get("team_name").trim();
        if (name.isEmpty()) {
            throw new ApiStub.Refused("请填写球队名称");
        }
        for (Team o : TEAMS.values()) {
            if (o.team_name.equals(name)) {
                throw new ApiStub.Refused("球队名称已存在");
            }
        }
        List<Integer> members = call.get("members").isEmpty() ? new ArrayList<>() : users(call.get("members"));
        Team t = new Team();
        place(t, call.get("prov_code"), call.get("city_code"));
        Team made = add(me.id, name);
        made.prov_code = t.prov_code;
        made.city_code = t.city_code;
        made.city_name = t.city_name;
        made.found_time = call.get("found_time");
        made.mission = call.get("mission");
        made.sologan = call.get("sologan");
        made.team_info = call.get("team_info");
        if (call.files.containsKey("file")) {
            made.team_picurl = keep(call.files.get("file"), "team" + made.teamid + ".jpg");
        }
        members.forEach(uid -> join(made, uid));
        return ApiStub.ok();
    }

    /** model.TeamInfo of a team as the viewer sees it. */
    private static JsonObject info(Team t, int viewer) {
        JsonObject o = ApiStub.GSON.toJsonTree(t).getAsJsonObject();
        o.addProperty("usernum", t.members.size());
        o.addProperty("skipper_name", nickname(t.skipper));
        o.addProperty("me_in_team", t.members.contains(viewer) ? 1 : 0);
        StringBuilder ids = new StringBuilder();
        t.members.forEach(id -> ids.append(ids.length() > 0 ? "," : "").append(id));
        o.addProperty("team_user", ids.toString());
        return o;
    }

    private static Object teamList(List<Team> teams, ApiStub.Call call) {
        JsonArray list = new JsonArray();
        teams.forEach(t -> list.add(info(t, call.user == null ? 0 : call.user.id)));
        JsonObject o = ApiStub.ok();
        o.add("team_list", list);
        return o;
    }

    /** request.SearchTeamRequest: teams whose name holds the text, or with that id; paged. */
    private static Object search(ApiStub.Call call) {
        String text = call.get("search").trim();
        if (text.isEmpty()) {
            throw new ApiStub.Refused("请输入搜索的关键字");
        }
        List<Team> found = new ArrayList<>();
        for (Team t : TEAMS.values()) {
            if (t.team_name.contains(text) || text.equals("" + t.teamid)) {
                found.add(t);
            }
        }
        found.sort((a, b) -> a.teamid - b.teamid);
        return teamList(page(found, call), call);
    }

    private static <T> List<T> page(List<T> all, ApiStub.Call call) {
        int size = Math.max(call.getInt("size", 20), 1);
        int from = (Math.max(call.getInt("idx", 1), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** match.TeamDetailResponse: the team with what the signed-in viewer may do in it. */
    private static Object get(ApiStub.Call call) {
        Team t = team(call, "teamid");
        int viewer = call.user == null ? 0 : call.user.id;
        JsonObject o = info(t, viewer);
        o.addProperty("isadmin", t.isAdmin(viewer) ? 1 : 0);
        o.addProperty("gamenum", "" + teamGames.apply(t.teamid, viewer).size());
        List<Integer> admins = new ArrayList<>();
        t.members.stream().filter(t::isAdmin).forEach(admins::add);
        o.addProperty("admin_userid", admins.toString().replaceAll("[\\[\\] ]", ""));
        JsonObject answer = ApiStub.ok();
        answer.add("team_info", o);
        return answer;
    }

    /** request.ModifyTeamInfoRequest from an admin: the fields sent replace the team's. */
    private static Object modify(ApiStub.Call call) {
        Team t = admin(call);
        if (call.params.containsKey("team_name")) {
            String name = call.get("team_name").trim();
            for (Team o : TEAMS.values()) {
                if (o != t && o.team_name.equals(name)) {
                    throw new ApiStub.Refused("球队名称已存在");
                }
            }
            t.team_name = name.isEmpty() ? t.team_name : name;
        }
        place(t, call.get("prov_code"), call.get("city_code"));
        List<Integer> members = call.get("members").isEmpty() ? new ArrayList<>() : users(call.get("members"));
        t.found_time = call.params.getOrDefault("found_time", t.found_time);
        t.mission = call.params.getOrDefault("mission", t.mission);
        t.sologan = call.params.getOrDefault("sologan", t.sologan);
        t.team_info = call.params.getOrDefault("team_info", t.team_info);
        t.team_placard = call.params.getOrDefault("team_placard", t.team_placard);
        members.forEach(uid -> join(t, uid));
        return ApiStub.ok();
    }

    /** request.UploadTeamAvatarRequest: a new logo (match.CoverResponse). */
    private static Object avatar(ApiStub.Call call) {
        Team t = admin(call);
        if (!call.files.containsKey("file")) {
            throw new ApiStub.Refused("请选择球队LOGO");
        }
        t.team_picurl = keep(call.files.get("file"), "team" + t.teamid + ".jpg");
        JsonObject o = ApiStub.ok();
        o.addProperty("cover", t.team_picurl);
        return o;
    }

    /** The join page of a team to share (match.ArticleResponse). */
    private static Object share(ApiStub.Call call) {
        Team t = team(call, "teamid");
        JsonObject o = ApiStub.ok();
        o.addProperty("title", "邀请您加入" + t.team_name);
        o.addProperty("descr", t.team_info.isEmpty() ? t.team_name : t.team_info);
        o.addProperty("url", "https://web.service.example/team/join/?teamid=" + t.teamid);
        o.addProperty("cover", t.team_picurl);
        return o;
    }

    /**
     * request.ApplyJoinTeamRequest: the request waits in the team until an admin accepts
     * (add_teamer) or rejects it, and goes to the leader's verification messages as the push
     * below (model.PushMessage, team/applyteam, read by receiver.PushReceiver).
     */
    private static Object apply(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Team t = team(call, "teamid");
        if (t.members.contains(me.id)) {
            throw new ApiStub.Refused("您已是该球队成员");
        }
        for (JoinRequest r : t.requests) {
            if (r.userid == me.id && r.status == 0) {
                throw new ApiStub.Refused("您已申请，请等待审核");
            }
        }
        JoinRequest r = new JoinRequest();
        r.userid = me.id;
        r.msg = call.get("msg");
        r.tm = System.currentTimeMillis();
        t.requests.add(r);
        JsonObject content = new JsonObject();
        content.add("teaminfo", info(t, 0));
        JsonObject user = new JsonObject();
        user.addProperty("id", me.id);
        user.addProperty("nickname", me.nickname);
        user.addProperty("cover", me.cover);
        content.add("userinfo", user);
        content.addProperty("msg", r.msg);
        JsonObject push = new JsonObject();
        push.addProperty("module", "team");
        push.addProperty("action", "applyteam");
        push.addProperty("uid", t.teamid);
        push.addProperty("title", "验证消息");
        push.addProperty("descr", me.nickname + " 申请加入 " + t.team_name);
        push.addProperty("content", content.toString());
        push.addProperty("tm", (int) (r.tm / 1000));
        Chat.push(t.skipper, push);
        return ApiStub.ok();
    }

    /** request.RejectJoinTeamRequest: an admin turns a waiting request down. */
    private static Object reject(ApiStub.Call call) {
        Team t = admin(call);
        for (JoinRequest r : t.requests) {
            if (r.userid == call.getInt("userid", 0) && r.status == 0) {
                r.status = 1;
                return ApiStub.ok();
            }
        }
        throw new ApiStub.Refused("该申请已处理或不存在");
    }

    /** request.AddTeamerRequest: an admin adds users (or accepts their requests); match.AdUsageResponse. */
    private static Object addMembers(ApiStub.Call call) {
        Team t = admin(call);
        users(call.get("teamer")).forEach(uid -> join(t, uid));
        JsonObject o = ApiStub.ok();
        o.addProperty("usernum", t.members.size());
        return o;
    }

    /** request.DeleteTeamerRequest: a member leaves, or an admin removes members. */
    private static Object deleteMembers(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Team t = team(call, "teamid");
        List<Integer> gone = users(call.get("teamer"));
        boolean leaving = gone.size() == 1 && gone.get(0) == me.id;
        if (!leaving && !t.isAdmin(me.id)) {
            throw new ApiStub.Refused("只有球队管理员可以操作");
        }
        for (int uid : gone) {
            if (!t.members.contains(uid)) {
                throw new ApiStub.Refused("不是球队成员");
            }
            if (uid == t.skipper) {
                throw new ApiStub.Refused(leaving ? "队长不能退出球队，请先转让队长" : "不能删除队长");
            }
            if (uid == t.createrid && !leaving) {
                throw new ApiStub.Refused("不能删除球队创建者");
            }
        }
        for (int uid : gone) {
            t.members.remove((Integer) uid);
            t.admins.remove(uid);
            t.cards.remove(uid);
        }
        return ApiStub.ok();
    }

    /** model.Friend of a member, with the team's card and whether they lead it. */
    private static JsonObject member(Team t, int uid) {
        Accounts.User u = Accounts.byId(uid);
        String[] card = t.cards.getOrDefault(uid, new String[] {"", ""});
        JsonObject f = new JsonObject();
        f.addProperty("id", uid);
        f.addProperty("userid", uid);
        f.addProperty("nickname", u.nickname);
        f.addProperty("cover", u.cover);
        f.addProperty("isSkipper", uid == t.skipper ? 1 : 0);
        f.addProperty("team_user_nickname", card[0]);
        f.addProperty("team_user_phone", card[1]);
        return f;
    }

    /**
     * request.TeamUserListRequest (match.TeamMembersResponse): the admins, leader first, then the
     * others; ordered by handicap, every member in one list.
     */
    private static Object memberList(ApiStub.Call call) {
        Team t = team(call, "teamid");
        JsonArray admins = new JsonArray(), others = new JsonArray();
        boolean byHandicap = "handicap".equals(call.get("order"));
        if (!byHandicap) {
            admins.add(member(t, t.skipper));
        }
        for (int uid : t.members) {
            if (byHandicap || !t.isAdmin(uid)) {
                others.add(member(t, uid));
            } else if (uid != t.skipper) {
                admins.add(member(t, uid));
            }
        }
        JsonObject o = ApiStub.ok();
        o.add("team_admin_list", admins);
        o.add("team_user_list", others);
        return o;
    }

    /** request.SetTeamLeaderRequest: the leader (or creator) hands the lead to another admin. */
    private static Object setLeader(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Team t = team(call, "teamid");
        if (me.id != t.skipper && me.id != t.createrid) {
            throw new ApiStub.Refused("只有队长可以设置队长");
        }
        int next = call.getInt("skipper", 0);
        if (!t.isAdmin(next)) {
            throw new ApiStub.Refused("队长须是球队管理员");
        }
        t.admins.add(t.skipper);
        t.admins.remove(next);
        t.skipper = next;
        return ApiStub.ok();
    }

    /** request.SetTeamAdminRequest from the leader: each member named becomes admin, each admin a member. */
    private static Object setAdmins(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Team t = team(call, "teamid");
        if (me.id != t.skipper && me.id != t.createrid) {
            throw new ApiStub.Refused("只有队长可以设置管理员");
        }
        List<Integer> ids = users(call.get("admins"));
        for (int uid : ids) {
            if (!t.members.contains(uid)) {
                throw new ApiStub.Refused("不是球队成员");
            }
            if (uid == t.skipper || uid == t.createrid) {
                throw new ApiStub.Refused("队长和创建者总是管理员");
            }
        }
        for (int uid : ids) {
            if (!t.admins.remove(uid)) {
                t.admins.add(uid);
            }
        }
        return ApiStub.ok();
    }

    /** request.TeamUserCardRequest: a member's card in the team (match.VsResponse). */
    private static Object card(ApiStub.Call call) {
        Team t = team(call, "teamid");
        int uid = call.getInt("userid", 0);
        if (!t.members.contains(uid)) {
            throw new ApiStub.Refused("该用户不是球队成员");
        }
        JsonObject vs = member(t, uid);
        vs.addProperty("gender", "0");
        JsonObject o = ApiStub.ok();
        o.add("vs", vs);
        return o;
    }

    /** request.ModifyTeamUserInfoRequest: a member sets their own team nickname and phone. */
    private static Object modifyCard(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Team t = team(call, "teamid");
        if (call.getInt("userid", 0) != me.id || !t.members.contains(me.id)) {
            throw new ApiStub.Refused("只能修改自己的球队名片");
        }
        String phone = call.get("team_user_phone").trim();
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) {
            throw new ApiStub.Refused("请输入正确的手机号");
        }
        t.cards.put(me.id, new String[] {call.get("team_user_nickname").trim(), phone});
        return ApiStub.ok();
    }

    /** A list of games under one section a team (model.KeyedList). */
    private static JsonObject section(Team t, List<JsonObject> games) {
        JsonObject s = new JsonObject();
        s.addProperty("key", "" + t.teamid);
        s.addProperty("descr", t.team_name);
        JsonArray list = new JsonArray();
        games.forEach(list::add);
        s.add("list", list);
        return s;
    }

    /** request.GetUserTeamGameListRequest: a page of the games of the user's teams, by team. */
    private static Object myTeamGames(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        List<Object[]> all = new ArrayList<>();
        for (Team t : of(me.id)) {
            teamGames.apply(t.teamid, me.id).forEach(g -> all.add(new Object[] {t, g}));
        }
        all.sort((a, b) -> Long.compare(((JsonObject) b[1]).get("pre_starttime").getAsLong(), ((JsonObject) a[1]).get("pre_starttime").getAsLong()));
        JsonArray sections = new JsonArray();
        Team last = null;
        List<JsonObject> games = new ArrayList<>();
        for (Object[] row : page(all, call)) {
            if (row[0] != last && last != null) {
                sections.add(section(last, games));
                games = new ArrayList<>();
            }
            last = (Team) row[0];
            games.add((JsonObject) row[1]);
        }
        if (last != null) {
            sections.add(section(last, games));
        }
        JsonObject o = ApiStub.ok();
        o.add("games", sections);
        return o;
    }

    /** request.GetGamesByTeamRequest (match.GameListResult): whether the viewer may add games. */
    private static Object gamesOfTeam(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Team t = team(call, "teamid");
        JsonArray sections = new JsonArray();
        List<JsonObject> games = teamGames.apply(t.teamid, me.id);
        if (!games.isEmpty()) {
            sections.add(section(t, games));
        }
        JsonObject o = ApiStub.ok();
        o.add("games", sections);
        o.addProperty("user_admin_status", t.isAdmin(me.id) ? 1 : 0);
        return o;
    }

    /** request.TeamAccountRequest (match.TeamAccountResponse): balance and bank cards, for admins. */
    private static Object account(ApiStub.Call call) {
        Team t = admin(call);
        JsonArray banks = new JsonArray();
        for (Bank b : t.banks) {
            JsonObject o = ApiStub.GSON.toJsonTree(b).getAsJsonObject();
            o.addProperty("teamid", t.teamid);
            banks.add(o);
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("team_account_money", t.balance.stripTrailingZeros().toPlainString());
        o.addProperty("customer_service_mobile", "4008000000");
        o.addProperty("cash_withdrawal_copywriting", "提现将在3个工作日内到账");
        o.add("team_banks", banks);
        return o;
    }

    /** request.TeamWithdrawCashRequest: an admin takes money out to a team bank card, at most the balance. */
    private static Object withdraw(ApiStub.Call call) {
        Team t = admin(call);
        int money = call.getInt("money", 0);
        if (money <= 0) {
            throw new ApiStub.Refused("提现金额必须是大于0的整数");
        }
        Bank bank = t.banks.stream().filter(b -> b.id.equals(call.get("bankid"))).findFirst()
                .orElseThrow(() -> new ApiStub.Refused("请选择银行卡"));
        if (t.balance.compareTo(BigDecimal.valueOf(money)) < 0) {
            throw new ApiStub.Refused("余额不足");
        }
        t.balance = t.balance.subtract(BigDecimal.valueOf(money));
        String account = bank.bankaccount;
        Entry e = entry(bank.bankname + "(" + account.substring(Math.max(0, account.length() - 4)) + ")", BigDecimal.valueOf(money));
        e.status = "handleing";
        t.withdrawals.add(e);
        return ApiStub.ok();
    }

    /** A page of a log, newest first, of the entries with that status (all when null). */
    private static Object log(ApiStub.Call call, List<Entry> entries, String status) {
        List<Entry> list = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (status == null || status.equals(entries.get(i).status)) {
                list.add(entries.get(i));
            }
        }
        JsonArray vs = new JsonArray();
        for (Entry e : page(list, call)) {
            JsonObject o = ApiStub.GSON.toJsonTree(e).getAsJsonObject();
            o.remove("status");
            vs.add(o);
        }
        JsonObject o = ApiStub.ok();
        o.add("vs", vs);
        return o;
    }
}
