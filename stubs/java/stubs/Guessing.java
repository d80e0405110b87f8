package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

/**
 * The stand-in's guessing rooms, guessing_competition/*. A room belongs to a game; it costs
 * its creator, and each person entering it, {@link #ROOM_GOLD} gold coins from the wallet
 * (Booking.Wallet) unless they bought the 小黑屋 feature (user/get_user_jurisdiction/
 * guessing_competition_room, Jianghu). Each room gets a four-digit password that its members see;
 * others give it on entering. Rooms may bar the game's players. Guesses pit red against blue:
 * fixed odds (odds_type 0) are banked by the guess's creator, natural odds (1) share the losers'
 * bets among the winners. The bill settles the room's guesses from the results its creator picks.
 * The wallet's 金币任务 page (webpage/gold_rule/) tells what gold pays for, at these prices.
 */
public class Guessing {

    /** What a room costs in gold, to create or to enter. */
    static final int ROOM_GOLD = 10;

    static class Room {
        int id, gameid, creator, allowPlayers;
        String groupid, name, password;
        final Set<Integer> members = new LinkedHashSet<>();
        final List<Guess> guesses = new ArrayList<>();
    }

    static class Guess {
        int id, creator, oddsType, status = 1;
        Room room;
        String content, red, blue, redMultiple, blueMultiple;
        final Map<Integer, Integer> redBets = new LinkedHashMap<>(), blueBets = new LinkedHashMap<>();
    }

    private static final Map<Integer, Room> ROOMS = new LinkedHashMap<>();
    private static final Map<Integer, Guess> GUESSES = new LinkedHashMap<>();
    private static final Map<Integer, String> BILLS = new LinkedHashMap<>();
    private static int nextId = 1;
    private static final Random RANDOM = new Random();

    static void register() {
        route("guessing_competition/get_room_list/", Guessing::roomList);
        route("guessing_competition/create_room/", Guessing::createRoom);
        route("guessing_competition/update_room_info/", Guessing::updateRoom);
        route("guessing_competition/verification_room_password/", call -> {
            if (!room(call).password.equals(call.get("password"))) {
                throw new ApiStub.Refused("房间密码错误");
            }
            return ApiStub.ok();
        });
        route("guessing_competition/get_into_room/", Guessing::enterRoom);
        route("guessing_competition/get_room_watchs/", Guessing::watchers);
        route("guessing_competition/create_guessing_competition/", Guessing::createGuess);
        route("guessing_competition/get_guessing_competition_info/", call -> {
            JsonObject o = ApiStub.ok();
            o.add("info", json(guess(call)));
            return o;
        });
        route("guessing_competition/user_bets/", Guessing::bet);
        route("guessing_competition/change_guessing_competition_status/", call -> {
            Guess g = ownGuess(call);
            g.status = call.getInt("status", 0) == 1 ? 1 : 0;
            return ApiStub.ok();
        });
        route("guessing_competition/delete_room_or_guessing_competition/", Guessing::delete);
        route("guessing_competition/generate_bill/", Guessing::bill);
        ApiStub.page("webpage/gold_rule/", call -> Jianghu.html("金币任务", null, null, "<h1>金币任务</h1><p>金币用于竞猜房间：创建房间需 " + ROOM_GOLD
                + " 金币，进入别人的房间需 " + ROOM_GOLD + " 金币，从钱包的金币中扣除；开通小黑屋后，创建和进入房间都不再扣金币。</p>"));
        ApiStub.page("guess/bill/", call -> {
            synchronized (ROOMS) {
                String page = BILLS.get(call.getInt("billid", 0));
                if (page == null) {
                    throw new ApiStub.Refused("账单不存在");
                }
                return page;
            }
        });
    }

    /** Routes answer one at a time, for a signed-in user. */
    private static void route(String path, Function<ApiStub.Call, Object> handler) {
        ApiStub.route(path, call -> {
            synchronized (ROOMS) {
                call.signedIn();
                return handler.apply(call);
            }
        });
    }

    private static Room room(ApiStub.Call call) {
        Room r = ROOMS.get(call.getInt("roomid", 0));
        if (r == null) {
            throw new ApiStub.Refused("房间不存在");
        }
        return r;
    }

    private static Guess guess(ApiStub.Call call) {
        Guess g = GUESSES.get(call.getInt("id", 0));
        if (g == null) {
            throw new ApiStub.Refused("竞猜不存在");
        }
        return g;
    }

    /** A guess that the caller started (or whose room the caller owns). */
    private static Guess ownGuess(ApiStub.Call call) {
        Guess g = guess(call);
        if (g.creator != call.user.id && g.room.creator != call.user.id) {
            throw new ApiStub.Refused("只有竞猜发起人可以操作");
        }
        return g;
    }

    private static Room memberRoom(Room r, ApiStub.Call call) {
        if (!r.members.contains(call.user.id)) {
            throw new ApiStub.Refused("请先进入房间");
        }
        return r;
    }

    private static boolean paid(int uid) {
        return Jianghu.paid(uid, "guessing_competition_room");
    }

    /** A player of the room's game, kept out when the room bars players. */
    private static boolean barred(Room r, int uid) {
        return !r.members.contains(uid) && r.allowPlayers == 0 && Games.byId(r.gameid).players().contains(uid);
    }

    private static String name(ApiStub.Call call) {
        String name = call.get("name").trim();
        if (name.isEmpty()) {
            throw new ApiStub.Refused("房间名称不能为空");
        }
        return name;
    }

    private static Object roomList(ApiStub.Call call) {
        int uid = call.user.id;
        if (Games.byId(call.getInt("gameid", 0)) == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        JsonArray rooms = new JsonArray();
        for (Room r : ROOMS.values()) {
            if (r.gameid != call.getInt("gameid", 0) || (!call.get("groupid").isEmpty() && !call.get("groupid").equals(r.groupid))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("roomid", "" + r.id);
            o.addProperty("name", r.name);
            o.addProperty("cover", Accounts.byId(r.creator).cover);
            o.addProperty("is_player_enter", barred(r, uid) ? 0 : 1);
            o.addProperty("is_need_password", r.members.contains(uid) ? 0 : 1);
            o.addProperty("is_purchase", r.members.contains(uid) || paid(uid) ? 1 : 0);
            o.addProperty("gameid", "" + r.gameid);
            o.addProperty("groupid", r.groupid);
            o.addProperty("userid", r.creator);
            rooms.add(o);
        }
        JsonObject o = ApiStub.ok();
        o.add("rooms", rooms);
        o.addProperty("balance_gold", Booking.Wallet.gold(uid));
        o.addProperty("consume_gold", ROOM_GOLD);
        return o;
    }

    private static Object createRoom(ApiStub.Call call) {
        Room r = new Room();
        r.gameid = call.getInt("gameid", 0);
        if (Games.byId(r.gameid) == null) {
            throw new ApiStub.Refused("比赛不存在");
        }
        r.name = name(call);
        if (!paid(call.user.id)) {
            Booking.Wallet.spendGold(call.user.id, ROOM_GOLD);
        }
        r.id = nextId++;
        r.creator = call.user.id;
        r.groupid = call.get("groupid");
        r.allowPlayers = call.getInt("is_allow_group_user_enter", 0);
        r.password = String.format("%04d", RANDOM.nextInt(10000));
        r.members.add(r.creator);
        ROOMS.put(r.id, r);
        JsonObject o = ApiStub.ok();
        o.addProperty("roomid", "" + r.id);
        return o;
    }

    private static Object updateRoom(ApiStub.Call call) {
        Room r = room(call);
        if (r.creator != call.user.id) {
            throw new ApiStub.Refused("只有房主可以修改房间");
        }
        r.name = name(call);
        r.allowPlayers = call.getInt("is_allow_group_user_enter", 0);
        return ApiStub.ok();
    }

    /** Enters the room: a newcomer gives its password and pays its gold, then the room's guesses. */
    private static Object enterRoom(ApiStub.Call call) {
        Room r = room(call);
        int uid = call.user.id;
        if (!r.members.contains(uid)) {
            if (barred(r, uid)) {
                throw new ApiStub.Refused("本房间参赛人员不可进入！");
            }
            if (!r.password.equals(call.get("password"))) {
                throw new ApiStub.Refused("房间密码错误");
            }
            if (!paid(uid)) {
                Booking.Wallet.spendGold(uid, ROOM_GOLD);
            }
            r.members.add(uid);
        }
        JsonArray guesses = new JsonArray();
        r.guesses.forEach(g -> guesses.add(json(g)));
        JsonObject o = ApiStub.ok();
        o.addProperty("room_name", r.name);
        o.addProperty("room_password", r.password);
        o.addProperty("is_allow_group_user_enter", r.allowPlayers);
        o.add("guessing_competition", guesses);
        return o;
    }

    private static Object watchers(ApiStub.Call call) {
        Room r = room(call);
        List<Integer> all = new ArrayList<>(r.members);
        int size = Math.max(1, call.getInt("size", 50)), from = (Math.max(1, call.getInt("idx", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        for (int uid : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            Accounts.User u = Accounts.byId(uid);
            JsonObject f = new JsonObject();
            f.addProperty("id", u.id);
            f.addProperty("userid", u.id);
            f.addProperty("nickname", u.nickname);
            f.addProperty("cover", u.cover);
            list.add(f);
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("watchs_num", all.size());
        o.add("watchs_user_info_list", list);
        return o;
    }

    private static String text(ApiStub.Call call, String field, String refusal) {
        if (call.get(field).trim().isEmpty()) {
            throw new ApiStub.Refused(refusal);
        }
        return call.get(field).trim();
    }

    private static Object createGuess(ApiStub.Call call) {
        Guess g = new Guess();
        g.room = memberRoom(room(call), call);
        g.content = text(call, "content", "内容不能为空");
        g.red = text(call, "red", "红方不能为空");
        g.blue = text(call, "blue", "蓝方不能为空");
        g.oddsType = call.getInt("odds_type", 0) == 1 ? 1 : 0;
        if (g.oddsType == 0) {
            try {
                if (Double.parseDouble(call.get("red_multiple")) <= 0 || Double.parseDouble(call.get("blue_multiple")) <= 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                throw new ApiStub.Refused("请输入正确的赔率");
            }
            g.redMultiple = call.get("red_multiple");
            g.blueMultiple = call.get("blue_multiple");
        }
        g.id = nextId++;
        g.creator = call.user.id;
        g.room.guesses.add(g);
        GUESSES.put(g.id, g);
        return ApiStub.ok();
    }

    private static Object bet(ApiStub.Call call) {
        Guess g = guess(call);
        memberRoom(g.room, call);
        if (g.status != 1) {
            throw new ApiStub.Refused("竞猜已关闭");
        }
        int num = call.getInt("bets_num", 0);
        if (num <= 0) {
            throw new ApiStub.Refused("请选择下注数量");
        }
        (call.getInt("bets_type", 0) == 0 ? g.redBets : g.blueBets).merge(call.user.id, num, Integer::sum);
        return ApiStub.ok();
    }

    private static Object delete(ApiStub.Call call) {
        if (!call.get("roomid").isEmpty()) {
            Room r = room(call);
            if (r.creator != call.user.id) {
                throw new ApiStub.Refused("只有房主可以删除房间");
            }
            ROOMS.remove(r.id);
            r.guesses.forEach(g -> GUESSES.remove(g.id));
        } else {
            Guess g = ownGuess(call);
            GUESSES.remove(g.id);
            g.room.guesses.remove(g);
        }
        return ApiStub.ok();
    }

    private static int total(Map<Integer, Integer> bets) {
        return bets.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** A side's multiple: as set for fixed odds; for natural odds all bets over that side's. */
    private static double multiple(Guess g, boolean red) {
        if (g.oddsType == 0) {
            return Double.parseDouble(red ? g.redMultiple : g.blueMultiple);
        }
        int side = total(red ? g.redBets : g.blueBets);
        return side == 0 ? 0 : (total(g.redBets) + total(g.blueBets)) / (double) side;
    }

    private static JsonArray bets(Map<Integer, Integer> bets) {
        JsonArray a = new JsonArray();
        bets.forEach((uid, num) -> {
            Accounts.User u = Accounts.byId(uid);
            JsonObject b = new JsonObject();
            b.addProperty("userid", uid);
            b.addProperty("nickname", u.nickname);
            b.addProperty("bets_num", "" + num);
            b.addProperty("cover", u.cover);
            a.add(b);
        });
        return a;
    }

    /** model.GuessMatch; red_score and blue_score are the bets on each side. */
    private static JsonObject json(Guess g) {
        Accounts.User c = Accounts.byId(g.creator);
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + g.id);
        o.addProperty("red", g.red);
        o.addProperty("blue", g.blue);
        o.addProperty("content", g.content);
        o.addProperty("cover", c.cover);
        o.addProperty("nickname", c.nickname);
        o.addProperty("userid", g.creator);
        o.addProperty("status", g.status);
        o.addProperty("odds_type", g.oddsType);
        o.addProperty("red_multiple", String.format("%.2f", multiple(g, true)));
        o.addProperty("blue_multiple", String.format("%.2f", multiple(g, false)));
        o.addProperty("red_score", "" + total(g.redBets));
        o.addProperty("blue_score", "" + total(g.blueBets));
        o.add("red_users_bets", bets(g.redBets));
        o.add("blue_users_bets", bets(g.blueBets));
        return o;
    }

    /**
     * What each bettor wins (+) or loses (-) on one guess. A draw gives every bet back. Fixed odds:
     * a winner gets bet x multiple from the guess's creator, who takes the losers' bets. Natural
     * odds: the losers' bets are shared among the winners by their bets.
     */
    private static void settle(Guess g, boolean redWon, Map<Integer, Double> net) {
        Map<Integer, Integer> won = redWon ? g.redBets : g.blueBets, lost = redWon ? g.blueBets : g.redBets;
        if (g.oddsType == 1 && total(won) == 0) {
            return;
        }
        won.forEach((uid, num) -> {
            double gain = g.oddsType == 0 ? num * multiple(g, redWon) : num * total(lost) / (double) total(won);
            net.merge(uid, gain, Double::sum);
            if (g.oddsType == 0) {
                net.merge(g.creator, -gain, Double::sum);
            }
        });
        lost.forEach((uid, num) -> {
            net.merge(uid, (double) -num, Double::sum);
            if (g.oddsType == 0) {
                net.merge(g.creator, (double) num, Double::sum);
            }
        });
    }

    /** The room owner's results (id, red_win, blue_win per guess) settled into a bill page. */
    private static Object bill(ApiStub.Call call) {
        Room r = room(call);
        if (r.creator != call.user.id) {
            throw new ApiStub.Refused("只有房主可以生成账单");
        }
        JsonElement list = call.get("list").isEmpty() ? new JsonArray() : JsonParser.parseString(call.get("list"));
        if (list.getAsJsonArray().size() == 0) {
            throw new ApiStub.Refused("请选择获胜方!");
        }
        Map<Integer, Double> net = new LinkedHashMap<>();
        StringBuilder results = new StringBuilder();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Guess g = GUESSES.get(item.has("id") ? item.get("id").getAsInt() : 0);
            if (g == null || g.room != r) {
                throw new ApiStub.Refused("竞猜不存在");
            }
            boolean red = item.has("red_win") && "1".equals(item.get("red_win").getAsString());
            boolean blue = item.has("blue_win") && "1".equals(item.get("blue_win").getAsString());
            if (red != blue) {
                settle(g, red, net);
            }
            g.status = 0;
            results.append("<p class=\"result\">").append(Jianghu.esc(g.content)).append("：")
                    .append(red == blue ? "打平" : Jianghu.esc(red ? g.red : g.blue) + "胜").append("</p>");
        }
        StringBuilder lines = new StringBuilder();
        net.forEach((uid, v) -> lines.append("<p class=\"line\">").append(Jianghu.esc(Accounts.byId(uid).nickname))
                .append("：").append(String.format("%+.2f", v)).append("</p>"));
        int id = nextId++;
        BILLS.put(id, Jianghu.html(r.name + " 账单", null, null, results.toString() + lines));
        JsonObject o = ApiStub.ok();
        o.addProperty("bill_url", Jianghu.WEB + "guess/bill/?billid=" + id);
        return o;
    }
}
