package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * The stand-in's who follows whom, and users' profiles as others see them: follows and fans,
 * remark names and privacy switches (user/modfriend/), players without an account (user/addtmp/,
 * or signed up for a game by nickname), user search, contact matching
 * (user/contact/) and QR codes (user/qrscan/). Of games it keeps what its screens need: who signed
 * up whom, who watches, and score claims. Games tells it of a game through {@link #game}; answers
 * take the shapes of match.FriendListResponse, match.UserInfoResponse, match.WatchersResponse,
 * match.GameStatusResponse, match.UserIdResponse and match.ScoreShareResponse.
 */
public class Friends {

    /** A player without an account: a friend of the user who added it. */
    static class Tmp {
        int id, owner, gender;
        String nickname, mobile = "";
    }

    /** What a user set for someone they follow (user/modfriend/). */
    static class Setting {
        String markname = "";
        int pvspost, pvrpost, pvblock;
    }

    /** What this module keeps of a game that Games made. */
    static class Game {
        String id, name, course;
        int creator;
        long start;
        final Set<Integer> players = new LinkedHashSet<>();
        final Set<Integer> watchers = new LinkedHashSet<>();
        /** "claimer:tmp id" of each claim sent to the creator. */
        final Set<String> claims = new LinkedHashSet<>();
    }

    /** Whom each user follows (follower id -> followed ids, oldest first). */
    static final Map<Integer, Set<Integer>> FOLLOWS = new ConcurrentHashMap<>();
    /** When each follow ("follower:followed") was made, in order. */
    private static final Map<String, Long> SINCE = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_SINCE = new AtomicLong();
    private static final Map<String, Setting> SETTINGS = new ConcurrentHashMap<>();
    private static final Map<Integer, Tmp> TMPS = new ConcurrentHashMap<>();
    private static final Map<String, Game> GAMES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> QR = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_TMP = new AtomicInteger(900001);

    static void register() {
        ApiStub.route("user/follow/", Friends::follow);
        ApiStub.route("user/unfollow/", Friends::unfollow);
        ApiStub.route("user/modfriend/", Friends::modFriend);
        ApiStub.route("user/follows/", call -> page(call, follows(userOf(call)), call.signedIn()));
        ApiStub.route("user/fans/", call -> page(call, fans(userOf(call)), call.signedIn()));
        ApiStub.route("user/friends/", Friends::friends);
        ApiStub.route("user/search/", Friends::search);
        ApiStub.route("user/addtmp/", Friends::addTmp);
        ApiStub.route("user/deltmp/", Friends::deleteTmp);
        ApiStub.route("user/contact/", Friends::contact);
        ApiStub.route("user/qrscan/", Friends::qrScan);
        ApiStub.route("game/watch_user_info_list/", Friends::watchers);
        ApiStub.route("game/help_user_apply_game/", call -> apply(call, call.get("applyers")));
        ApiStub.route("game/batch_help_user_apply_game/", call -> apply(call, call.get("users")));
        ApiStub.route("game/check_user_assign_claim_jurisdiction/", Friends::claimJurisdiction);
        ApiStub.route("game/claim_game_score/", Friends::claim);
        ApiStub.route("game/assign_score_to_user/", Friends::assign);
        ApiStub.route("game/claim_score_share_weixin/", Friends::claimShare);
    }

    // ---- lookups and hooks for other modules ----

    /** Whom uid follows, newest first. */
    public static List<Integer> follows(int uid) {
        List<Integer> list = new ArrayList<>(FOLLOWS.getOrDefault(uid, Set.of()));
        Collections.reverse(list);
        return list;
    }

    /** Who follows uid, newest first. */
    public static List<Integer> fans(int uid) {
        return FOLLOWS.keySet().stream().filter(f -> follows(f, uid))
                .sorted((a, b) -> Long.compare(SINCE.getOrDefault(b + ":" + uid, 0L), SINCE.getOrDefault(a + ":" + uid, 0L))).collect(Collectors.toList());
    }

    public static boolean follows(int follower, int followed) {
        return FOLLOWS.getOrDefault(follower, Set.of()).contains(followed);
    }

    /** Games: a game was made (game/create_game/); its creator, name, course and start (seconds). */
    public static void game(String gameid, int creator, String name, String course, long start) {
        Game g = new Game();
        g.id = gameid;
        g.creator = creator;
        g.name = name;
        g.course = course;
        g.start = start;
        GAMES.put(gameid, g);
    }

    /** Games: a user who is not playing opened the game (its watchers list). */
    public static void watched(String gameid, int uid) {
        Game g = GAMES.get(gameid);
        if (g != null && uid != g.creator && !g.players.contains(uid)) {
            synchronized (g) {
                g.watchers.add(uid);
            }
        }
    }

    /** Chat (verification messages): the score claims waiting for this game creator, "gameid:claimer:player". */
    public static List<String> claims(int creator) {
        List<String> list = new ArrayList<>();
        GAMES.values().stream().filter(g -> g.creator == creator).forEach(g -> g.claims.forEach(c -> list.add(g.id + ":" + c)));
        return list;
    }

    /**
     * Chat (game/handle_claim_request/: gameid, userid the claimer, targetid the player): the
     * claimer takes the player's place in the game; false when there is no such claim.
     */
    public static boolean settleClaim(String gameid, int claimer, int player) {
        Game g = GAMES.get(gameid);
        if (g == null || !g.claims.contains(claimer + ":" + player)) {
            return false;
        }
        replace(g, player, claimer);
        return true;
    }

    /** One player takes another's place (and score) in a game; the old one's claims go. */
    private static void replace(Game g, int player, int by) {
        synchronized (g) {
            List<Integer> players = new ArrayList<>(g.players);
            players.set(players.indexOf(player), by);
            g.players.clear();
            g.players.addAll(players);
            g.claims.removeIf(c -> c.endsWith(":" + player));
        }
    }

    /** Me (user/qrcode/): the text of uid's QR code; renew makes the old one useless. */
    public static String qrCode(int uid, boolean renew) {
        String old = QR.entrySet().stream().filter(e -> e.getValue() == uid).map(Map.Entry::getKey).findFirst().orElse(null);
        if (old != null && !renew) {
            return old;
        }
        if (old != null) {
            QR.remove(old);
        }
        String code = "https://web.service.example/qr/" + UUID.randomUUID().toString().replace("-", "");
        QR.put(code, uid);
        return code;
    }

    /** Accounts (user/info/): the viewer's relation to a registered user, and that user's counts. */
    static void addRelation(JsonObject o, Accounts.User viewer, int id) {
        int me = viewer == null ? 0 : viewer.id;
        Setting s = SETTINGS.getOrDefault(me + ":" + id, new Setting());
        o.addProperty("isfriend", isFriend(me, id));
        o.addProperty("markname", s.markname);
        o.addProperty("pvspost", s.pvspost);
        o.addProperty("pvrpost", s.pvrpost);
        o.addProperty("pvblock", s.pvblock);
        o.addProperty("follownum", follows(id).size());
        o.addProperty("fansnum", fans(id).size());
    }

    /** Accounts (user/info/): a player without an account, as the viewer sees it. */
    static JsonObject unregisteredInfo(int id, Accounts.User viewer) {
        if (!TMPS.containsKey(id)) {
            throw new ApiStub.Refused("用户不存在");
        }
        JsonObject o = ApiStub.ok();
        friendJson(id, viewer == null ? 0 : viewer.id).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("uid", id);
        return o;
    }

    // ---- helpers ----

    /** The user a list is asked for (uid), the signed-in user when none is named. */
    private static int userOf(ApiStub.Call call) {
        int uid = call.getInt("uid", call.signedIn().id);
        if (Accounts.byId(uid) == null) {
            throw new ApiStub.Refused("用户不存在");
        }
        return uid;
    }

    /** 1 friends both ways, 3 me following them, 4 them following me, 0 neither (model.Friend). */
    private static int isFriend(int me, int id) {
        Tmp t = TMPS.get(id);
        if (t != null) {
            return t.owner == me ? 1 : 0;
        }
        boolean a = follows(me, id);
        boolean b = follows(id, me);
        return a && b ? 1 : a ? 3 : b ? 4 : 0;
    }

    /** One user as model.Friend, seen by me (type 1 registered, 2 without an account). */
    static JsonObject friendJson(int id, int me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("userid", id);
        Tmp t = TMPS.get(id);
        Accounts.User u = Accounts.byId(id);
        o.addProperty("nickname", t != null ? t.nickname : u == null ? "" : u.nickname);
        o.addProperty("cover", t != null || u == null ? "" : u.cover);
        o.addProperty("type", t != null ? 2 : 1);
        o.addProperty("gender", t != null ? t.gender : 0);
        if (t != null && t.owner == me) {
            o.addProperty("mobile", t.mobile);
        }
        o.addProperty("isfriend", isFriend(me, id));
        o.addProperty("markname", SETTINGS.getOrDefault(me + ":" + id, new Setting()).markname);
        return o;
    }

    /** Page idx (from 1) of size users (size -1: all), as match.FriendListResponse. */
    private static JsonObject page(ApiStub.Call call, List<Integer> ids, Accounts.User viewer) {
        int size = call.getInt("size", 20);
        int idx = Math.max(call.getInt("idx", 1), 1);
        List<Integer> shown = size < 0 ? ids : ids.stream().skip((long) (idx - 1) * size).limit(size).collect(Collectors.toList());
        JsonArray vs = new JsonArray();
        shown.forEach(id -> vs.add(friendJson(id, viewer.id)));
        JsonObject o = ApiStub.ok();
        o.addProperty("total", ids.size());
        o.addProperty("idx", idx);
        o.addProperty("size", size);
        o.addProperty("count", vs.size());
        o.add("vs", vs);
        return o;
    }

    private static int registered(ApiStub.Call call, String field) {
        int id = call.getInt(field, 0);
        if (Accounts.byId(id) == null) {
            throw new ApiStub.Refused("用户不存在");
        }
        return id;
    }

    private static Game game(ApiStub.Call call) {
        Game g = GAMES.get(call.get("gameid"));
        if (g == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        return g;
    }

    // ---- follows ----

    /** request.FollowUserRequest: fuid. */
    private static Object follow(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        int fuid = registered(call, "fuid");
        if (fuid == me.id) {
            throw new ApiStub.Refused("不能关注自己");
        }
        Set<Integer> set = FOLLOWS.computeIfAbsent(me.id, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        if (!set.add(fuid)) {
            throw new ApiStub.Refused("已关注");
        }
        SINCE.put(me.id + ":" + fuid, NEXT_SINCE.incrementAndGet());
        return ApiStub.ok();
    }

    /** request.UnfollowRequest: fuid; what was set for them goes too. */
    private static Object unfollow(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        int fuid = call.getInt("fuid", 0);
        if (!FOLLOWS.getOrDefault(me.id, Set.of()).remove(fuid)) {
            throw new ApiStub.Refused("未关注该用户");
        }
        SETTINGS.remove(me.id + ":" + fuid);
        SINCE.remove(me.id + ":" + fuid);
        return ApiStub.ok();
    }

    /** request.ModFriendRequest: fuid, nickname (the remark name, only when it changes), pv* switches. */
    private static Object modFriend(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        int fuid = call.getInt("fuid", 0);
        if (!follows(me.id, fuid)) {
            throw new ApiStub.Refused("您还没有关注该用户");
        }
        Setting s = SETTINGS.computeIfAbsent(me.id + ":" + fuid, k -> new Setting());
        if (call.params.containsKey("nickname")) {
            s.markname = call.get("nickname").trim();
        }
        s.pvspost = call.getInt("pvspost", s.pvspost);
        s.pvrpost = call.getInt("pvrpost", s.pvrpost);
        s.pvblock = call.getInt("pvblock", s.pvblock);
        return ApiStub.ok();
    }

    /** request.GetFriendsRequest: friends both ways, then the players without an account one added. */
    private static Object friends(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        List<Integer> ids = follows(me.id).stream().filter(id -> follows(id, me.id)).collect(Collectors.toList());
        TMPS.values().stream().filter(t -> t.owner == me.id).map(t -> t.id).sorted().forEach(ids::add);
        return page(call, ids, me);
    }

    /** request.SearchUserRequest: key, a nickname part or a whole mobile number unless its user set pvnosearch (is_force 1: the number only). */
    private static Object search(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        String key = call.get("key").trim();
        if (key.isEmpty()) {
            throw new ApiStub.Refused("请输入昵称或手机号");
        }
        boolean byNumber = call.getInt("is_force", 0) == 1;
        List<Integer> ids = Accounts.all().stream()
                .filter(u -> u.id != me.id && (key.equals(u.mobile) && u.pvnosearch == 0 || !byNumber && u.nickname.contains(key)))
                .map(u -> u.id).sorted().collect(Collectors.toList());
        return page(call, ids, me);
    }

    // ---- players without an account ----

    /** A player without an account for owner, or the one owner already has under that number. */
    private static Tmp tmp(int owner, String nickname, String mobile, int gender) {
        for (Tmp t : TMPS.values()) {
            if (t.owner == owner && !mobile.isEmpty() && mobile.equals(t.mobile)) {
                return t;
            }
        }
        Tmp t = new Tmp();
        t.id = NEXT_TMP.getAndIncrement();
        t.owner = owner;
        t.nickname = nickname;
        t.mobile = mobile;
        t.gender = gender;
        TMPS.put(t.id, t);
        return t;
    }

    private static Accounts.User byMobile(String mobile) {
        return mobile.isEmpty() ? null : Accounts.all().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    private static String checkedMobile(ApiStub.Call call, String field) {
        String mobile = call.get(field).replace(" ", "");
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
            throw new ApiStub.Refused("请输入正确的手机号");
        }
        return mobile;
    }

    /** request.AddTmpRequest: nickname, mobile, gender; a registered number gives that user (type 1). */
    private static Object addTmp(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        String nickname = call.get("nickname").trim();
        String mobile = checkedMobile(call, "mobile");
        if (nickname.isEmpty()) {
            throw new ApiStub.Refused("请输入用户昵称");
        }
        Accounts.User u = byMobile(mobile);
        int id = u != null ? u.id : tmp(me.id, nickname, mobile, call.getInt("gender", 0)).id;
        JsonObject o = ApiStub.ok();
        friendJson(id, me.id).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.addProperty("mobile", mobile);
        return o;
    }

    /** request.DeleteTmpRequest: ids, comma separated; only one's own players without an account. */
    private static Object deleteTmp(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        int deleted = 0;
        for (String id : call.get("ids").split(",")) {
            Tmp t = id.trim().matches("\\d+") ? TMPS.get(Integer.parseInt(id.trim())) : null;
            if (t != null && t.owner == me.id) {
                t.owner = 0;
                deleted++;
            }
        }
        if (deleted == 0) {
            throw new ApiStub.Refused("删除失败");
        }
        return ApiStub.ok();
    }

    // ---- groups, contacts, QR codes ----

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * request.ContactRequest: file, the phone's numbers as base64 of [{"tel": ...}]. Each number
     * comes back as its md5 with status 1 (a user to follow), 2 (followed already) or 0 (no user).
     */
    private static Object contact(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        if (call.files.get("file") == null) {
            throw new ApiStub.Refused("没有通讯录");
        }
        JsonArray tels;
        try {
            String text = new String(Files.readAllBytes(call.files.get("file").toPath()), StandardCharsets.UTF_8);
            tels = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new ApiStub.Refused("通讯录格式错误");
        }
        JsonArray vs = new JsonArray();
        for (JsonElement e : tels) {
            JsonElement tel = e.getAsJsonObject().get("tel");
            if (tel == null || tel.isJsonNull()) {
                continue;
            }
            Accounts.User u = byMobile(tel.getAsString().replaceAll("[\\s-]", "").replaceFirst("^\\+86", ""));
            JsonObject v = new JsonObject();
            v.addProperty("mobile", md5(tel.getAsString()));
            v.addProperty("id", u == null ? 0 : u.id);
            v.addProperty("status", u == null ? 0 : follows(me.id, u.id) ? 2 : u.id == me.id ? -1 : 1);
            vs.add(v);
        }
        JsonObject o = ApiStub.ok();
        o.add("vs", vs);
        return o;
    }

    /** request.QrScanRequest: qrcode, a user's code (see qrCode) gives that user's id. */
    private static Object qrScan(ApiStub.Call call) {
        call.signedIn();
        Integer uid = QR.get(call.get("qrcode"));
        if (uid == null) {
            throw new ApiStub.Refused("无法识别的二维码");
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("userid", uid);
        return o;
    }

    // ---- games ----

    /** request.GetWatchUserListRequest: gameid, idx, size (match.WatchersResponse). */
    private static Object watchers(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Game g = game(call);
        List<Integer> ids;
        synchronized (g) {
            ids = new ArrayList<>(g.watchers);
        }
        Games.Game game = Games.byId(call.getInt("gameid", 0));
        if (game != null) { // who signed up or plays is no watcher
            Games.locked(() -> ids.removeIf(game::involves));
        }
        Collections.reverse(ids);
        JsonObject page = page(call, ids, me);
        JsonObject o = ApiStub.ok();
        o.addProperty("watchs_num", ids.size());
        o.add("watchs_user_info_list", page.get("vs"));
        return o;
    }

    /**
     * request.HelpApplyGameDetailRequest (applyers, or nickname and phone for one without an
     * account) and request.BatchHelpApplyGameRequest (users): signs them up for the game through
     * Signups, which takes a paid item (pay_info_id) from the caller's wallet (error -10, as the
     * app expects, when it holds too little).
     */
    private static Object apply(ApiStub.Call call, String ids) {
        Accounts.User me = call.signedIn();
        Game g = game(call);
        List<Integer> players = new ArrayList<>();
        if (!ids.isEmpty()) {
            for (String id : ids.split(",")) {
                int uid = id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0;
                if (Accounts.byId(uid) == null && !TMPS.containsKey(uid)) {
                    throw new ApiStub.Refused("用户不存在");
                }
                players.add(uid);
            }
        } else {
            String nickname = call.get("nickname").trim();
            String phone = checkedMobile(call, "phone");
            if (nickname.isEmpty()) {
                throw new ApiStub.Refused("请输入用户昵称");
            }
            Accounts.User u = byMobile(phone);
            players.add(u != null ? u.id : tmp(me.id, nickname, phone, "2".equals(call.get("gender")) ? 1 : 0).id);
        }
        // Signups puts them on the game's sign-up list, a paid item paid from the caller's wallet.
        JsonObject done = Signups.helped(call, me.id, players);
        if (done.get("error_code").getAsInt() <= 0) {
            return done;
        }
        synchronized (g) {
            for (int p : players) {
                g.players.add(p);
                g.watchers.remove(p);
            }
        }
        return done;
    }

    private static int tmpPlayer(ApiStub.Call call, Game g) {
        int userid = call.getInt("userid", 0);
        if (!TMPS.containsKey(userid) || !g.players.contains(userid)) {
            throw new ApiStub.Refused("该球员不是本场比赛的非注册球员");
        }
        return userid;
    }

    /** request.CheckClaimJurisdictionRequest: gameid, userid (match.GameStatusResponse). */
    private static Object claimJurisdiction(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Game g = game(call);
        tmpPlayer(call, g);
        JsonObject o = ApiStub.ok();
        o.addProperty("user_is_creator", g.creator == me.id ? 1 : 0);
        o.addProperty("user_is_in_game", g.creator == me.id || g.players.contains(me.id) ? 1 : 0);
        o.addProperty("user_is_in_group", g.players.contains(me.id) ? 1 : 0);
        o.addProperty("game_is_running", 0);
        return o;
    }

    /** request.ClaimGameScoreRequest: gameid, userid; a claim for the creator to settle, sent to their verification messages. */
    private static Object claim(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Game g = game(call);
        int userid = tmpPlayer(call, g);
        if (g.creator == me.id || g.players.contains(me.id)) {
            throw new ApiStub.Refused("您已在本场比赛中");
        }
        if (!g.claims.add(me.id + ":" + userid)) {
            throw new ApiStub.Refused("您已申请认领，请等待审核");
        }
        Games.Game played = Games.byId(call.getInt("gameid", 0));
        Games.Group group = played == null ? null : played.groupOf(userid);
        Chat.claimScore(g.id, group == null ? "" : "" + group.groupid, g.creator, me, userid, TMPS.get(userid).nickname,
                "认领“" + TMPS.get(userid).nickname + "”在" + g.name + "的成绩");
        return ApiStub.ok();
    }

    /**
     * request.AssignScoreToUserRequest: gameid, userid (the player without an account), nickname,
     * mobile. A registered number takes the player's place (match.UserIdResponse: that user);
     * otherwise the player keeps the nickname and number.
     */
    private static Object assign(ApiStub.Call call) {
        Accounts.User me = call.signedIn();
        Game g = game(call);
        int userid = tmpPlayer(call, g);
        if (g.creator != me.id && !g.players.contains(me.id)) {
            throw new ApiStub.Refused("只有比赛创建者和同组球员可以指派成绩");
        }
        String mobile = checkedMobile(call, "mobile");
        if (mobile.isEmpty() || call.get("nickname").trim().isEmpty()) {
            throw new ApiStub.Refused("请输入昵称和手机号");
        }
        Accounts.User u = byMobile(mobile);
        if (u != null) {
            replace(g, userid, u.id);
        } else {
            TMPS.get(userid).nickname = call.get("nickname").trim();
            TMPS.get(userid).mobile = mobile;
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("userid", u != null ? u.id : userid);
        return o;
    }

    /** request.ClaimScoreShareWeixinRequest: the page a player without an account opens to claim. */
    private static Object claimShare(ApiStub.Call call) {
        call.signedIn();
        Game g = game(call);
        int userid = tmpPlayer(call, g);
        JsonObject o = ApiStub.ok();
        o.addProperty("game_name", g.name);
        o.addProperty("course_name", g.course);
        o.addProperty("pre_starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(g.start * 1000)));
        o.addProperty("url", "https://web.service.example/webpage/claim_score/?gameid=" + g.id + "&userid=" + userid);
        o.addProperty("scorepic_url", "");
        return o;
    }
}
