package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * The stand-in's game registration, organiser tools and pay-password checks.
 * Sign-ups go onto the squads of the games that Games keeps; what the organiser and the payments
 * add to each player (name for the game, phone, remark, check-in, payment) is kept here by game
 * and player. A paid item (the game's pay_info, is_pre_payment 1) is paid from the payer's wallet
 * (Booking.Wallet) with the pay password; too little money answers error -10, as the app expects.
 * Refunds go back to the payer's wallet; the organiser's income is the sum of the payments kept,
 * and a team game's fees go to its team's wallet (Teams.income).
 */
public class Signups {

    /** One player on a game's sign-up list. */
    static class Entry {
        int helper, payer, gender, checkin_status, pay_status, is_admin_set;
        long paid;
        String realname = "", mobile = "", remark = "", amount_of_money = "", pay_info_id = "";
    }

    /** "gameid:uid" -> what is kept of that player in that game. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    /** QR codes to join a game being set up: code -> the organiser's id. */
    private static final Map<String, Integer> JOIN_CODES = new ConcurrentHashMap<>();
    private static final File STATIC_DIR = new File("target/stubs/static");
    private static int nextGroup = 50001, nextItem = 1;

    static void register() {
        route("game/apply_game/", call -> signUp(call, game(call), List.of(call.user.id), 0));
        route("game/cancel_apply_game/", Signups::cancelApply);
        route("game/set_game_apply_status/", Signups::applyStatus);
        route("game/cancel_game/", Signups::cancelGame);
        route("game/change_game_state/", Signups::changeState);
        route("game/supplement_apply_pay/", Signups::supplementPay);
        route("game/change_game_squad_player/", Signups::changeSquad);
        route("game/save_game_group_user/", Signups::saveGroups);
        route("game/get_help_user_apply/", Signups::helpedList);
        route("game/get_game_user_info/", Signups::memberInfo);
        route("game/change_player_checkin_pay_status/", Signups::changeStatus);
        route("game/game_income_detailed/", Signups::income);
        route("game/weixin_qrcode_add_game/", Signups::joinCode);
        route("consumption/userCodeVerification/", Signups::verifyCode);
        ApiStub.page("webpage/weixin_join_game/", Signups::joinPage);
    }

    /** Team wallet entries of the call, made once the games' lock is let go (Teams has its own). */
    private static final ThreadLocal<List<Runnable>> AFTER = ThreadLocal.withInitial(ArrayList::new);

    private static void route(String path, Function<ApiStub.Call, Object> handler) {
        ApiStub.route(path, call -> {
            call.signedIn();
            return locked(() -> handler.apply(call));
        });
    }

    private static Object locked(java.util.function.Supplier<Object> work) {
        try {
            return Games.locked(work);
        } finally {
            AFTER.get().forEach(Runnable::run);
            AFTER.get().clear();
        }
    }

    // ---------------------------------------------------------------- hooks

    /** Friends (help_user_apply_game, batch): signs players up for the caller (helper). */
    static JsonObject helped(ApiStub.Call call, int helper, List<Integer> players) {
        if (Games.byId(call.getInt("gameid", 0)) == null) { // a game only Friends has heard of keeps no list here
            return ApiStub.ok();
        }
        return (JsonObject) locked(() -> signUp(call, game(call), players, helper));
    }

    /** Games (create_game, update_game_info): pay_info's items (model.PaymentItem); one without an id gets one. */
    static String payItems(String payInfo) {
        JsonElement sent = JsonParser.parseString(payInfo.isEmpty() ? "[]" : payInfo);
        JsonArray items = sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray(); // "null": no items
        for (JsonElement e : items) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (id == null || id.isJsonNull() || id.getAsString().isEmpty()) {
                e.getAsJsonObject().addProperty("id", String.valueOf(nextItem++));
            }
        }
        return items.toString();
    }

    /** Games (get_game_info): a squad member's sign-up details. */
    static void describe(Games.Game g, int uid, JsonObject u) {
        u.addProperty("nickname", name(uid));
        Entry e = ENTRIES.get(g.gameid + ":" + uid);
        if (e != null) {
            JsonObject o = ApiStub.GSON.toJsonTree(e).getAsJsonObject();
            o.remove("helper");
            o.remove("payer");
            o.remove("paid");
            o.entrySet().forEach(f -> u.add(f.getKey(), f.getValue()));
        }
        if (e == null || e.realname.isEmpty()) { // no name given for the game: the player's own
            u.addProperty("realname", name(uid));
        }
    }

    /** Games (get_game_info): of a pre-paid game, the viewer and those they signed up who have not paid. */
    static void notPaid(Games.Game g, int viewer, JsonObject info) {
        JsonArray notPaid = new JsonArray();
        for (int uid : signedUp(g)) {
            Entry e = ENTRIES.get(g.gameid + ":" + uid);
            if (prepaid(g) && (e == null || e.paid == 0) && (uid == viewer || e != null && e.helper == viewer)) {
                notPaid.add(Friends.friendJson(uid, viewer));
            }
        }
        info.add("not_pay_users", notPaid);
    }

    // ---------------------------------------------------------------- helpers

    private static Games.Game game(ApiStub.Call call) {
        Games.Game g = Games.byId(call.getInt("gameid", 0));
        if (g == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        return g;
    }

    private static Games.Game ownGame(ApiStub.Call call) {
        Games.Game g = game(call);
        if (g.creatorid != call.user.id) {
            throw new ApiStub.Refused("只有比赛管理员才能操作");
        }
        if (g.gamestate >= 4) {
            throw new ApiStub.Refused("比赛已结束或已取消");
        }
        return g;
    }

    private static String name(int uid) {
        Accounts.User u = Accounts.byId(uid);
        return u != null ? u.nickname : Friends.friendJson(uid, 0).get("nickname").getAsString();
    }

    private static Entry entry(Games.Game g, int uid) {
        return ENTRIES.computeIfAbsent(g.gameid + ":" + uid, k -> new Entry());
    }

    private static Games.Squad squadOf(Games.Game g, int uid) {
        for (Games.Squad s : g.squads) {
            if (s.players.contains(uid)) {
                return s;
            }
        }
        return null;
    }

    private static List<Integer> signedUp(Games.Game g) {
        List<Integer> all = new ArrayList<>();
        g.squads.forEach(s -> all.addAll(s.players));
        return all;
    }

    private static Games.Squad signedUpSquad(Games.Game g, int uid) {
        Games.Squad s = squadOf(g, uid);
        if (s == null) {
            throw new ApiStub.Refused("该球员没有报名");
        }
        return s;
    }

    private static List<Integer> ids(String list) {
        List<Integer> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiStub.Refused("参数错误");
                }
            }
        }
        return ids;
    }

    private static boolean prepaid(Games.Game g) {
        return g.info.is_pre_payment == 1 && JsonParser.parseString(g.pay_info).getAsJsonArray().size() > 0;
    }

    /** The cost in diamonds of the game's pay item id. */
    private static long cost(Games.Game g, String id) {
        for (JsonElement e : JsonParser.parseString(g.pay_info).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return (long) Double.parseDouble(e.getAsJsonObject().get("cost").getAsString());
            }
        }
        throw new ApiStub.Refused("请选择支付项");
    }

    /** Takes amount from the caller's wallet; null when paid, else the app's "too little" answer. */
    private static JsonObject pay(ApiStub.Call call, long amount) {
        try {
            Booking.Wallet.pay(call.user.id, amount, call.get("password"), "比赛报名");
            return null;
        } catch (Booking.Wallet.TooLittleMoney e) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", -10);
            o.addProperty("error_descr", e.getMessage());
            return o;
        }
    }

    /** A team game's fees go to (and refunds come from) the team's wallet. */
    private static void teamIncome(Games.Game g, long amount) {
        if (g.teamid > 0 && amount != 0) {
            AFTER.get().add(() -> Teams.income(g.teamid, (amount > 0 ? "报名费 " : "退款 ") + g.info.name, String.valueOf(amount), String.valueOf(g.gameid)));
        }
    }

    private static void refund(Games.Game g, Entry e) {
        if (e != null && e.paid > 0) {
            Booking.Wallet.credit(e.payer, e.paid);
            teamIncome(g, -e.paid);
        }
    }

    private static void paid(Games.Game g, Entry e, ApiStub.Call call, long cost) {
        teamIncome(g, cost);
        e.paid = cost;
        e.payer = call.user.id;
        e.pay_status = 1;
        e.is_admin_set = 0;
        e.pay_info_id = call.get("pay_info_id");
        e.amount_of_money = String.valueOf(cost);
    }

    /** Takes a player off the game (its list and group); what they paid goes back to the payer. */
    private static void remove(Games.Game g, int uid) {
        signedUpSquad(g, uid).players.remove((Integer) uid);
        g.groups.forEach(gr -> gr.players.removeIf(p -> p.userid == uid));
        g.groups.removeIf(gr -> gr.players.isEmpty());
        refund(g, ENTRIES.remove(g.gameid + ":" + uid));
    }

    // ---------------------------------------------------------------- sign-up

    /**
     * request.ApplyGameRequest / HelpApplyGameDetailRequest / BatchHelpApplyGameRequest: the
     * players go onto squad squadid (the first list when none is named); a pre-paid game takes
     * the pay item's cost for each from the caller's wallet.
     */
    private static Object signUp(ApiStub.Call call, Games.Game g, List<Integer> players, int helper) {
        if (g.gamestate >= 4) {
            throw new ApiStub.Refused("比赛已结束");
        }
        if (g.apply_status != 1 || g.gamestate >= 3 || g.info.apply_stoptime > 0 && System.currentTimeMillis() > g.info.apply_stoptime) {
            throw new ApiStub.Refused("报名已截止");
        }
        Games.Squad squad = g.squads.isEmpty() ? null : g.squads.get(0);
        if (call.getInt("squadid", -1) >= 0) {
            squad = null;
            for (Games.Squad s : g.squads) {
                squad = s.id == call.getInt("squadid", -1) ? s : squad;
            }
        }
        if (squad == null) {
            throw new ApiStub.Refused("请选择您所代表的球队");
        }
        for (int uid : players) {
            if (squadOf(g, uid) != null) {
                throw new ApiStub.Refused(uid == call.user.id ? "您已报名" : name(uid) + "已报名");
            }
        }
        String item = call.get("pay_info_id");
        long cost = prepaid(g) ? cost(g, item.isEmpty() || "0".equals(item) ? "" : item) : 0;
        JsonObject refused = cost > 0 ? pay(call, cost * players.size()) : null;
        if (refused != null) {
            return refused;
        }
        for (int uid : players) {
            squad.players.add(uid);
            Entry e = new Entry();
            ENTRIES.put(g.gameid + ":" + uid, e);
            e.helper = helper;
            e.gender = helper == 0 ? call.getInt("gender", 0) : 0; // apply_game: 0 man, 1 woman
            if (players.size() == 1) {
                e.realname = call.get("nickname").trim();
                e.mobile = call.get("mobile").isEmpty() ? call.get("phone") : call.get("mobile");
            }
            if (cost > 0) {
                paid(g, e, call, cost);
            }
        }
        return ApiStub.ok();
    }

    /**
     * request.CancelApplyGameRequest: the player, who signed them up, or the organiser takes them
     * off. Refunds: a player's own cancellation of a paid sign-up only until refund_end_time
     * (seconds; 0 none); the organiser's removal always refunds.
     */
    private static Object cancelApply(ApiStub.Call call) {
        Games.Game g = game(call);
        int uid = call.getInt("userid", 0) > 0 ? call.getInt("userid", 0) : call.user.id;
        signedUpSquad(g, uid);
        Entry e = entry(g, uid);
        boolean organiser = g.creatorid == call.user.id;
        if (uid != call.user.id && e.helper != call.user.id && !organiser) {
            throw new ApiStub.Refused("您不能取消他人的报名");
        }
        if (g.gamestate >= 3) {
            throw new ApiStub.Refused("比赛已开始，不能取消报名");
        }
        if (e.paid > 0 && !organiser && System.currentTimeMillis() / 1000 > g.info.refund_end_time) {
            throw new ApiStub.Refused(g.info.refund_end_time > 0 ? "已过退款截止时间，不能取消报名" : "该比赛报名后不支持退款，不能取消报名");
        }
        remove(g, uid);
        return ApiStub.ok();
    }

    /** request.SetGameApplyStatusRequest: 0 closed, 1 open, 2 paused. */
    private static Object applyStatus(ApiStub.Call call) {
        Games.Game g = ownGame(call);
        int status = call.getInt("apply_status", -1);
        if (status < 0 || status > 2) {
            throw new ApiStub.Refused("参数错误：apply_status");
        }
        g.apply_status = status;
        return ApiStub.ok();
    }

    /** request.CancelGameRequest: the game is cancelled (state 5), every payment refunded. */
    private static Object cancelGame(ApiStub.Call call) {
        Games.Game g = ownGame(call);
        for (int uid : signedUp(g)) {
            refund(g, ENTRIES.remove(g.gameid + ":" + uid));
        }
        g.gamestate = 5;
        return ApiStub.ok();
    }

    /** request.ChangeGameStateRequest: the organiser starts (3) a grouped game, or sets another state. */
    private static Object changeState(ApiStub.Call call) {
        Games.Game g = ownGame(call);
        int state = call.getInt("gamestate", -1);
        if (state < 0 || state > 4) {
            throw new ApiStub.Refused("参数错误：gamestate");
        }
        if (state == 3 && g.groups.isEmpty()) {
            throw new ApiStub.Refused("请先为比赛分组");
        }
        g.gamestate = state;
        return ApiStub.ok();
    }

    /** request.SupplementApplyPayRequest: the caller pays item pay_info_id for signed-up players who have not paid. */
    private static Object supplementPay(ApiStub.Call call) {
        Games.Game g = game(call);
        if (!prepaid(g)) {
            throw new ApiStub.Refused("该比赛不需要预付");
        }
        List<Integer> users = ids(call.get("users"));
        if (users.isEmpty()) {
            throw new ApiStub.Refused("请选择要付款的球手");
        }
        long cost = cost(g, call.get("pay_info_id"));
        for (int uid : users) {
            signedUpSquad(g, uid);
            if (entry(g, uid).paid > 0) {
                throw new ApiStub.Refused(name(uid) + "已付款");
            }
        }
        JsonObject refused = pay(call, cost * users.size());
        if (refused != null) {
            return refused;
        }
        users.forEach(uid -> paid(g, entry(g, uid), call, cost));
        return ApiStub.ok();
    }

    /** request.ChangeSquadPlayerRequest: the organiser moves players into squad squadid ("add") or takes them off it ("delete"). */
    private static Object changeSquad(ApiStub.Call call) {
        Games.Game g = ownGame(call);
        Games.Squad squad = null;
        for (Games.Squad s : g.squads) {
            squad = s.id == call.getInt("squadid", -1) ? s : squad;
        }
        if (squad == null) {
            throw new ApiStub.Refused("分队不存在");
        }
        List<Integer> users = ids(call.get("users"));
        for (int uid : users) {
            Games.Squad from = signedUpSquad(g, uid);
            if ("add".equals(call.get("operation"))) {
                from.players.remove((Integer) uid);
                squad.players.add(uid);
            } else if ("delete".equals(call.get("operation")) && from == squad) {
                remove(g, uid);
            } else {
                throw new ApiStub.Refused("参数错误：operation");
            }
        }
        return ApiStub.ok();
    }

    /**
     * request.SaveGroupUserRequest: players "uid:n,..." in groups numbered n from 1; the
     * organiser groups anyone signed up, a player only in a game grouped by its players. A
     * grouped game is ready to start (state 2).
     */
    private static Object saveGroups(ApiStub.Call call) {
        Games.Game g = game(call);
        if (g.creatorid != call.user.id && (g.info.group_mode != 1 || squadOf(g, call.user.id) == null)) {
            throw new ApiStub.Refused("只有比赛管理员才能分组");
        }
        if (g.gamestate >= 3) {
            throw new ApiStub.Refused("比赛已开始，不能修改分组");
        }
        Map<Integer, List<Integer>> numbered = new LinkedHashMap<>();
        for (String part : call.get("players").split(",")) {
            List<Integer> un = ids(part.replace(':', ','));
            if (un.size() == 2) {
                signedUpSquad(g, un.get(0));
                numbered.computeIfAbsent(un.get(1), n -> new ArrayList<>()).add(un.get(0));
            }
        }
        List<Games.Group> groups = new ArrayList<>();
        for (List<Integer> uids : numbered.values()) {
            if (uids.size() > 4) {
                throw new ApiStub.Refused("每组最多四人");
            }
            Games.Group gr = groups.size() < g.groups.size() ? g.groups.get(groups.size()) : new Games.Group();
            gr.groupid = gr.groupid > 0 ? gr.groupid : nextGroup++;
            gr.group_name = "第" + (groups.size() + 1) + "组";
            List<Games.Player> players = new ArrayList<>();
            for (int uid : uids) {
                Games.Group was = g.groupOf(uid);
                players.add(was != null ? was.player(uid) : new Games.Player(uid));
            }
            gr.players.clear();
            gr.players.addAll(players);
            groups.add(gr);
        }
        g.groups.clear();
        g.groups.addAll(groups);
        g.gamestate = groups.isEmpty() ? Math.min(g.gamestate, 1) : Math.max(g.gamestate, 2);
        return ApiStub.ok();
    }

    // ---------------------------------------------------------------- organiser tools

    /** request.GetHelpUserApplyRequest: whom the caller signed up (match.ApplyListResponse). */
    private static Object helpedList(ApiStub.Call call) {
        Games.Game g = game(call);
        JsonArray list = new JsonArray();
        for (int uid : signedUp(g)) {
            Entry e = ENTRIES.get(g.gameid + ":" + uid);
            if (e != null && e.helper == call.user.id) {
                JsonObject o = new JsonObject();
                o.addProperty("userid", "" + uid);
                o.addProperty("username", name(uid));
                o.addProperty("user_picurl", Accounts.byId(uid) == null ? "" : Accounts.byId(uid).cover);
                o.addProperty("handicap", Accounts.byId(uid) == null ? "" : Accounts.byId(uid).handicap);
                list.add(o);
            }
        }
        JsonObject o = ApiStub.ok();
        o.add("user_help_apply_list", list);
        return o;
    }

    /** request.GetGameUserInfoRequest: match.GameMemberResponse, for the organiser, the player or who signed them up. */
    private static Object memberInfo(ApiStub.Call call) {
        Games.Game g = game(call);
        int uid = call.getInt("userid", call.user.id);
        signedUpSquad(g, uid);
        Entry e = entry(g, uid);
        if (uid != call.user.id && e.helper != call.user.id && g.creatorid != call.user.id) {
            throw new ApiStub.Refused("无权查看该球员的报名资料");
        }
        Accounts.User u = Accounts.byId(uid);
        JsonObject info = new JsonObject();
        info.addProperty("userid", uid);
        info.addProperty("nickname", name(uid));
        info.addProperty("user_picurl", u == null ? "" : u.cover);
        info.addProperty("realname", e.realname);
        info.addProperty("mobile", e.mobile);
        info.addProperty("remark", e.remark);
        info.addProperty("checkin_status", e.checkin_status);
        info.addProperty("pay_status", e.pay_status);
        info.addProperty("pay_money", e.amount_of_money);
        JsonObject o = ApiStub.ok();
        o.add("info", info);
        return o;
    }

    /** request.ChangePlayerPayStatusRequest: the organiser's check-in, payment and details of a player. */
    private static Object changeStatus(ApiStub.Call call) {
        Games.Game g = ownGame(call);
        int uid = call.getInt("userid", 0);
        signedUpSquad(g, uid);
        String money = call.get("amount_of_money").trim(), mobile = call.get("mobile").trim();
        if (!money.isEmpty() && !money.matches("\\d+(\\.\\d+)?")) {
            throw new ApiStub.Refused("请输入正确的金额");
        }
        if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
            throw new ApiStub.Refused("请输入正确的手机号");
        }
        Entry e = entry(g, uid);
        e.checkin_status = call.getInt("checkin_status", 0) == 1 ? 1 : 0;
        e.pay_status = call.getInt("pay_status", 0) == 1 ? 1 : 0;
        e.is_admin_set = e.pay_status == 1 && e.paid == 0 ? 1 : 0;
        e.amount_of_money = e.pay_status == 1 ? money : "";
        e.remark = call.params.containsKey("remark") ? call.get("remark") : e.remark;
        e.mobile = call.params.containsKey("mobile") ? mobile : e.mobile;
        e.realname = call.params.containsKey("realname") ? call.get("realname").trim() : e.realname;
        return ApiStub.ok();
    }

    /** request.GetGameIncomeDetailRequest: match.IncomeResponse, the payments taken for each pay item. */
    private static Object income(ApiStub.Call call) {
        Games.Game g = game(call);
        if (g.creatorid != call.user.id) {
            throw new ApiStub.Refused("只有比赛管理员才能查看收入");
        }
        long total = 0;
        JsonArray items = new JsonArray();
        for (JsonElement el : JsonParser.parseString(g.pay_info).getAsJsonArray()) {
            JsonObject item = el.getAsJsonObject(), o = new JsonObject();
            JsonArray users = new JsonArray();
            for (int uid : signedUp(g)) {
                Entry e = ENTRIES.get(g.gameid + ":" + uid);
                if (e != null && e.paid > 0 && e.pay_info_id.equals(item.get("id").getAsString())) {
                    JsonObject u = new JsonObject();
                    u.addProperty("userid", uid);
                    describe(g, uid, u);
                    users.add(u);
                    total += e.paid;
                }
            }
            for (String k : new String[] {"id", "name", "cost"}) {
                o.add(k, item.get(k));
            }
            o.add("users", users);
            items.add(o);
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("summary_money", String.valueOf(total));
        o.add("charge_items", items);
        return o;
    }

    // ---------------------------------------------------------------- joining by QR code

    /**
     * request.WeixinQrcodeAddGameRequest: the organiser's QR code (match.CoverInfo, a picture); a
     * player who opens its page (webpage/weixin_join_game/, as WeChat's scanner does) is pushed to
     * the organiser (game/joingame). renew 1 makes the old code useless.
     */
    private static Object joinCode(ApiStub.Call call) {
        if (call.getInt("id", call.user.id) != call.user.id) {
            throw new ApiStub.Refused("参数错误：id");
        }
        if (call.getInt("renew", 0) == 1) {
            JOIN_CODES.values().removeIf(id -> id == call.user.id);
        }
        String code = JOIN_CODES.entrySet().stream().filter(en -> en.getValue() == call.user.id).map(Map.Entry::getKey).findFirst().orElse(null);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            JOIN_CODES.put(code, call.user.id);
        }
        File png = new File(STATIC_DIR, "join_" + code + ".png");
        try {
            BitMatrix m = new QRCodeWriter().encode("https://web.service.example/webpage/weixin_join_game/?code=" + code, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            STATIC_DIR.mkdirs();
            ImageIO.write(img, "png", png);
        } catch (WriterException | IOException e) {
            throw new ApiStub.Refused("二维码生成失败");
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("cover", "https://apis.service.example/static/" + png.getName());
        return o;
    }

    private static String joinPage(ApiStub.Call call) {
        Integer owner = JOIN_CODES.get(call.get("code"));
        call.signedIn();
        if (owner == null) {
            throw new ApiStub.Refused("二维码已失效");
        }
        JsonObject who = new JsonObject();
        who.addProperty("userid", call.user.id);
        Chat.push(owner, Chat.message("game", "joingame", owner, call.user.id, "加入比赛", call.user.nickname + "扫码加入比赛", who.toString()));
        return "<html><body><p>已加入" + name(owner) + "的比赛</p></body></html>";
    }

    // ---------------------------------------------------------------- pay password

    /** request.UserCodeVerifyRequest: the code sent (user/reqcode/) to one of the caller's own numbers. */
    private static Object verifyCode(ApiStub.Call call) {
        String mobile = call.get("mobile");
        boolean own = mobile.equals(call.user.mobile) || call.user.mobiles.stream().anyMatch(b -> mobile.equals(b.get("mobile")));
        if (!own) {
            throw new ApiStub.Refused("该手机号不是您绑定的手机号");
        }
        Accounts.checkCode(mobile, call.get("code"));
        return ApiStub.ok();
    }
}
