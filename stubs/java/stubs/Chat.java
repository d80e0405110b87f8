package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The stand-in's chat sessions and messages, and the pushes they send. The push broker is Moquette
 * (a real MQTT broker from Maven), started here on the stand-in's address, port 1888, accepting any
 * login. Each user's pushes go to topic x_&lt;uid&gt; as the app's PushReceiver reads them
 * (model/PushMessage). Chat types: 0 one to one (chatid is the other user), 1 group, 2 team,
 * 3 game, 4 game group.
 */
public class Chat {

    /** One chat message as the stand-in keeps it; for type 0 chatid is the addressee. */
    static class Msg {
        int id;
        int chattype;
        int chatid;
        int userid;
        String nickname;
        String objtype;
        String note;
        String pic = "";
        int width;
        int height;
        int addtime;
    }

    /** A group chat made by user/group/. */
    static class Group {
        int id;
        int creator;
        int addtime;
        String name = "";
        String cover = "";
        final List<Integer> members = new CopyOnWriteArrayList<>();
    }

    /** A request waiting in someone's verification messages. */
    static class Pending {
        int decider;
        int teamid;
        int userid;
        String gameid;
        String targetid;
    }

    private static final List<Msg> MESSAGES = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Group> GROUPS = new ConcurrentHashMap<>();
    /** Who takes part in a team or game chat (type:chatid), as other parts report it through join. */
    private static final Map<String, Set<Integer>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> GAME_OF_GROUP = new ConcurrentHashMap<>();
    private static final List<Pending> PENDING = new CopyOnWriteArrayList<>();
    private static final Map<Integer, String> DEVICES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1001);
    private static final AtomicInteger NEXT_GROUP = new AtomicInteger(70001);
    private static Server broker;

    /** What the games part knows of a game, for invitation cards (match/GameInfo fields); set by it. */
    public static Function<String, JsonObject> gameInfo = gameid -> null;

    static void register() {
        ApiStub.route("user/chat/", Chat::send);
        ApiStub.route("user/chathistory/", Chat::history);
        ApiStub.route("user/chatinfo/", Chat::info);
        ApiStub.route("user/delete_group_chat/", Chat::delete);
        ApiStub.route("user/group/", Chat::createGroup);
        ApiStub.route("user/groupinfo/", Chat::groupInfo);
        ApiStub.route("user/groupaddu/", Chat::addMembers);
        ApiStub.route("user/groupdelu/", Chat::removeMembers);
        ApiStub.route("user/groupmodify/", Chat::renameGroup);
        ApiStub.route("game/invitation_card/", Chat::invitationCard);
        ApiStub.route("game/handle_claim_request/", Chat::handleClaim);
        startBroker();
    }

    private static String ip() {
        return System.getProperty("stub.ip", "127.0.0.1");
    }

    private static synchronized void startBroker() {
        Properties p = new Properties();
        p.setProperty("host", ip());
        p.setProperty("port", "1888");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        Server server = new Server();
        try {
            server.startServer(new MemoryConfig(p), Collections.emptyList(), null,
                    (clientId, username, password) -> true, new PermitAllAuthorizatorPolicy());
            broker = server;
            ApiStub.log("push broker listening on " + ip() + ":1888");
        } catch (IOException | RuntimeException e) {
            // Already running in another class loader of this JVM: push() then goes through MQTT.
            ApiStub.log("push broker not started here: " + e);
        }
    }

    /** Publishes a push (model/PushMessage JSON) to the user's topic x_uid; other parts use it too. */
    public static void push(int uid, JsonObject message) {
        byte[] payload = message.toString().getBytes(StandardCharsets.UTF_8);
        String topic = "x_" + uid;
        ApiStub.log("push " + topic + ": " + message);
        if (broker != null) {
            broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "api-stub");
            return;
        }
        try {
            MqttClient client = new MqttClient("tcp://" + ip() + ":1888", "api-stub-" + System.nanoTime(), null);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("api-stub");
            client.connect(options);
            client.publish(topic, payload, 1, false);
            client.disconnect();
            client.close();
        } catch (MqttException e) {
            ApiStub.log("push to " + topic + " failed: " + e);
        }
    }

    /** A push with the fields every handler of PushReceiver reads. */
    public static JsonObject message(String module, String action, int uid, int id, String title, String descr, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("module", module);
        o.addProperty("action", action);
        o.addProperty("uid", uid);
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("descr", descr);
        o.addProperty("content", content);
        o.addProperty("tm", (int) (System.currentTimeMillis() / 1000));
        return o;
    }

    /**
     * Someone takes part in a team (2), game (3, chatid the game) or game group (4, chatid the
     * group of gameid) chat: the teams and games parts call this as members join.
     */
    public static void join(int chattype, int chatid, int uid, int gameid) {
        MEMBERS.computeIfAbsent(chattype + ":" + chatid, k -> ConcurrentHashMap.newKeySet()).add(uid);
        if (chattype == 4 && gameid > 0) {
            GAME_OF_GROUP.put(chatid, gameid);
        }
    }

    /**
     * A claim of a guest player's score reaches the game creator's verification messages (push
     * game/claimgame): Friends calls this from game/claim_game_score/.
     */
    public static void claimScore(String gameid, String groupid, int creator, Accounts.User claimant, int targetid, String targetName, String msg) {
        Pending p = new Pending();
        p.decider = creator;
        p.userid = claimant.id;
        p.gameid = gameid;
        p.targetid = "" + targetid;
        PENDING.add(p);
        JsonObject target = new JsonObject();
        target.addProperty("id", targetid);
        target.addProperty("nickname", targetName);
        JsonObject content = new JsonObject();
        content.add("userinfo", brief(claimant));
        content.add("targetinfo", target);
        content.addProperty("gameid", gameid);
        content.addProperty("groupid", groupid);
        push(creator, message("game", "claimgame", claimant.id, 0, "验证消息", msg, content.toString()));
    }

    /**
     * A user signs in from a device: a session kept on another device is told to sign out (push
     * user/relogin with that session's sid and device id). Accounts calls this on each sign-in.
     */
    static void signedIn(Accounts.User u, String deviceid) {
        String before = DEVICES.put(u.id, deviceid);
        if (u.sid != null && before != null && !before.equals(deviceid)) {
            JsonObject m = message("user", "relogin", u.id, 0, "您的账号已在另一台设备上登录", "", "");
            m.addProperty("sid", u.sid);
            m.addProperty("deviceid", before);
            push(u.id, m);
        }
    }

    private static JsonObject brief(Accounts.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("cover", u.cover);
        return o;
    }

    /** The message as one user sees it (match/ChatMessage): a 1:1 chat is named by the other party. */
    private static JsonObject view(Msg m, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("chattype", m.chattype);
        o.addProperty("chatid", m.chattype == 0 && m.chatid == viewer ? m.userid : m.chatid);
        o.addProperty("userid", m.userid);
        o.addProperty("nickname", m.nickname);
        o.addProperty("objtype", m.objtype);
        o.addProperty("note", m.note);
        o.addProperty("pic", m.pic);
        o.addProperty("width", m.width);
        o.addProperty("height", m.height);
        o.addProperty("status", 0);
        o.addProperty("befrom", "");
        o.addProperty("addtime", m.addtime);
        o.addProperty("tm", m.addtime);
        return o;
    }

    /** Whether the user may read and write this chat. */
    private static boolean inChat(int uid, int chattype, int chatid, Msg m) {
        if (chattype == 0) {
            return m == null || m.userid == uid || m.chatid == uid;
        }
        if (chattype == 1) {
            Group g = GROUPS.get(chatid);
            return g != null && g.members.contains(uid);
        }
        return true;
    }

    /** Everyone but the sender who gets the message by push. */
    private static List<Integer> audience(Msg m) {
        List<Integer> to = new ArrayList<>();
        if (m.chattype == 0) {
            to.add(m.chatid);
        } else if (m.chattype == 1) {
            to.addAll(GROUPS.get(m.chatid).members);
        } else {
            to.addAll(MEMBERS.getOrDefault(m.chattype + ":" + m.chatid, Collections.emptySet()));
            for (Msg earlier : MESSAGES) {
                if (earlier.chattype == m.chattype && earlier.chatid == m.chatid && !to.contains(earlier.userid)) {
                    to.add(earlier.userid);
                }
            }
        }
        to.remove(Integer.valueOf(m.userid));
        return to;
    }

    private static String preview(Msg m) {
        String prefix = m.chattype == 0 ? "" : m.nickname + ": ";
        switch (m.objtype) {
            case "pic": return prefix + "[图片]";
            case "audio": return prefix + "[语音]";
            case "video": return prefix + "[视频]";
            case "emotion": return prefix + "[表情]";
            case "gamecard": return prefix + "[邀请卡]";
            default: return prefix + m.note;
        }
    }

    private static String title(Msg m) {
        if (m.chattype == 0) {
            return m.nickname;
        }
        if (m.chattype == 1) {
            return groupTitle(GROUPS.get(m.chatid));
        }
        return "";
    }

    /** Keeps the message and pushes it to everyone else in the chat. */
    private static Msg post(Msg m) {
        m.id = NEXT_ID.getAndIncrement();
        m.addtime = (int) (System.currentTimeMillis() / 1000);
        MESSAGES.add(m);
        String module = m.chattype == 2 ? "team" : m.chattype >= 3 ? "game" : "user";
        String action = m.chattype == 1 ? "groupchat" : m.chattype == 4 ? "gamegroup" : "chat";
        // A picture, voice or video push names the message only: the app fetches it (user/chatinfo/)
        // and downloads what it must keep.
        boolean media = "pic".equals(m.objtype) || "audio".equals(m.objtype) || "video".equals(m.objtype);
        for (int uid : audience(m)) {
            JsonObject push = message(module, action, m.chattype == 0 ? m.userid : m.chatid, m.id, title(m), preview(m), media ? "" : view(m, uid).toString());
            if (m.chattype >= 3) {
                push.addProperty("gameid", m.chattype == 3 ? m.chatid : GAME_OF_GROUP.getOrDefault(m.chatid, 0));
            }
            push(uid, push);
        }
        return m;
    }

    private static Object send(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        int chattype = call.getInt("chattype", -1);
        int chatid = call.getInt("chatid", 0);
        String type = call.get("type");
        if (chattype < 0 || chattype > 4 || chatid <= 0 || (chattype == 0 && Accounts.byId(chatid) == null)) {
            throw new ApiStub.Refused("会话不存在");
        }
        if (chattype == 1 && !inChat(u.id, 1, chatid, null)) {
            throw new ApiStub.Refused("您已不在该群聊中");
        }
        Msg m = new Msg();
        m.chattype = chattype;
        m.chatid = chatid;
        m.userid = u.id;
        m.nickname = u.nickname;
        m.objtype = type;
        m.note = call.get("note");
        File file = call.files.get("file");
        if ("pic".equals(type) || "audio".equals(type) || "video".equals(type)) {
            if (file == null || file.length() == 0) {
                throw new ApiStub.Refused("文件上传失败");
            }
            String ext = "pic".equals(type) ? ".jpg" : "audio".equals(type) ? ".amr" : ".mp4";
            try {
                m.note = ApiStub.keep(file, "chat" + NEXT_ID.get() + "_" + u.id + ext);
            } catch (IOException e) {
                throw new ApiStub.Refused("文件上传失败");
            }
            if ("pic".equals(type)) {
                int[] size = imageSize(file);
                m.width = size[0];
                m.height = size[1];
            }
        } else if (!"text".equals(type) && !"emotion".equals(type)) {
            throw new ApiStub.Refused("不支持的消息类型");
        } else if (m.note.trim().isEmpty()) {
            throw new ApiStub.Refused("发送内容不能为空");
        }
        post(m);
        JsonObject o = ApiStub.ok();
        o.addProperty("id", m.id);
        o.add("content", view(m, u.id));
        return o;
    }

    private static int[] imageSize(File file) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(file);
            return img == null ? new int[2] : new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException e) {
            return new int[2];
        }
    }

    /** Messages of one chat, oldest first: newer than startid, or for game chats a page before it. */
    private static Object history(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        int chattype = call.getInt("chattype", 0);
        int chatid = call.getInt("chatid", 0);
        int startid = call.getInt("startid", 0);
        int size = Math.max(1, call.getInt("size", 10));
        if (!inChat(u.id, chattype, chatid, null)) {
            throw new ApiStub.Refused("您已不在该群聊中");
        }
        List<Msg> all = new ArrayList<>();
        for (Msg m : MESSAGES) {
            boolean same = m.chattype == chattype && (chattype == 0
                    ? (m.userid == u.id && m.chatid == chatid) || (m.userid == chatid && m.chatid == u.id)
                    : m.chatid == chatid);
            if (same) {
                all.add(m);
            }
        }
        List<Msg> page = new ArrayList<>();
        if (chattype >= 3 || startid == 0) {
            for (Msg m : all) {
                if (startid == 0 || m.id < startid) {
                    page.add(m);
                }
            }
            page = page.subList(Math.max(0, page.size() - size), page.size());
        } else {
            for (Msg m : all) {
                if (m.id > startid && page.size() < size) {
                    page.add(m);
                }
            }
        }
        JsonArray vs = new JsonArray();
        for (Msg m : page) {
            vs.add(view(m, u.id));
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("total", all.size());
        o.addProperty("size", size);
        o.addProperty("count", page.size());
        o.addProperty("start", startid);
        o.add("vs", vs);
        return o;
    }

    private static Msg find(int id) {
        for (Msg m : MESSAGES) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** One message by id (match/MessageItem), for a push that carried no content. */
    private static Object info(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Msg m = find(call.getInt("id", 0));
        if (m == null || m.chattype != call.getInt("chattype", -1) || !inChat(u.id, m.chattype, m.chatid, m)) {
            throw new ApiStub.Refused("消息不存在");
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("id", m.id);
        o.addProperty("userid", m.userid);
        o.addProperty("nickname", m.nickname);
        o.addProperty("objtype", m.objtype);
        o.addProperty("note", m.note);
        o.addProperty("addTime", m.addtime);
        o.addProperty("width", m.width);
        o.addProperty("height", m.height);
        return o;
    }

    /** Deletes one's own message from a chat kept only on the server. */
    private static Object delete(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Msg m = find(call.getInt("id", 0));
        if (m == null) {
            throw new ApiStub.Refused("消息不存在");
        }
        if (m.userid != u.id) {
            throw new ApiStub.Refused("只能删除自己的消息");
        }
        MESSAGES.remove(m);
        return ApiStub.ok();
    }

    private static String groupTitle(Group g) {
        if (!g.name.isEmpty()) {
            return g.name;
        }
        StringBuilder sb = new StringBuilder();
        for (int uid : g.members) {
            Accounts.User m = Accounts.byId(uid);
            if (m != null) {
                sb.append(sb.length() > 0 ? "、" : "").append(m.nickname);
            }
        }
        return sb.toString();
    }

    private static Group group(ApiStub.Call call, String param, int uid) {
        return group(call.getInt(param, 0), uid);
    }

    private static Group group(int id, int uid) {
        Group g = GROUPS.get(id);
        if (g == null) {
            throw new ApiStub.Refused("群聊不存在");
        }
        if (!g.members.contains(uid)) {
            throw new ApiStub.Refused("您已不在该群聊中");
        }
        return g;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The users named by a comma list of ids; refuses unknown ones. */
    private static List<Integer> users(String ids) {
        List<Integer> list = new ArrayList<>();
        for (String s : ids.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            Accounts.User m = Accounts.byId(num(s));
            if (m == null) {
                throw new ApiStub.Refused("用户不存在");
            }
            if (!list.contains(m.id)) {
                list.add(m.id);
            }
        }
        if (list.isEmpty()) {
            throw new ApiStub.Refused("请选择成员");
        }
        return list;
    }

    /** The group as match/TeamSummaryResponse and model/Tournament read it. */
    private static JsonObject groupJson(Group g) {
        JsonObject o = ApiStub.ok();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("tips", groupTitle(g));
        o.addProperty("cover", g.cover);
        o.addProperty("userid", g.creator);
        o.addProperty("addtime", g.addtime);
        o.addProperty("usernum", g.members.size());
        o.addProperty("type", 1);
        JsonArray vs = new JsonArray();
        for (int uid : g.members) {
            Accounts.User m = Accounts.byId(uid);
            JsonObject b = brief(m);
            b.addProperty("uid", m.id);
            vs.add(b);
        }
        o.add("vs", vs);
        return o;
    }

    private static Object createGroup(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        List<Integer> members = users(call.get("ids"));
        Group g = new Group();
        g.id = NEXT_GROUP.getAndIncrement();
        g.creator = u.id;
        g.addtime = (int) (System.currentTimeMillis() / 1000);
        g.members.add(u.id);
        for (int uid : members) {
            if (!g.members.contains(uid)) {
                g.members.add(uid);
            }
        }
        GROUPS.put(g.id, g);
        return groupJson(g);
    }

    private static Object groupInfo(ApiStub.Call call) {
        return groupJson(group(call, "id", call.signedIn().id));
    }

    private static Object addMembers(ApiStub.Call call) {
        Group g = group(call, "groupid", call.signedIn().id);
        for (int uid : users(call.get("userid"))) {
            if (!g.members.contains(uid)) {
                g.members.add(uid);
            }
        }
        return ApiStub.ok();
    }

    /** Removes members: anyone may leave, only the creator removes others. */
    private static Object removeMembers(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Group g = group(call, "groupid", u.id);
        List<Integer> gone = users(call.get("userid"));
        if (g.creator != u.id && !(gone.size() == 1 && gone.get(0) == u.id)) {
            throw new ApiStub.Refused("只有群主可以移除成员");
        }
        g.members.removeAll(gone);
        return ApiStub.ok();
    }

    private static Object renameGroup(ApiStub.Call call) {
        Group g = group(call, "groupid", call.signedIn().id);
        String name = call.get("name").trim();
        if (name.isEmpty()) {
            throw new ApiStub.Refused("名称不能为空");
        }
        g.name = name;
        return ApiStub.ok();
    }

    /**
     * Sends a game's invitation card into the named group chats, teams and one-to-one chats; the
     * answer's chat_info is the card as it shows in the first of them.
     */
    private static Object invitationCard(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        String gameid = call.get("gameid");
        if (gameid.trim().isEmpty()) {
            throw new ApiStub.Refused("比赛不存在");
        }
        JsonObject card = gameInfo.apply(gameid);
        if (card == null) {
            card = new JsonObject();
        }
        card.addProperty("gameid", gameid);
        List<int[]> targets = new ArrayList<>();
        for (String s : call.get("chatgroup").split(",")) {
            if (!s.trim().isEmpty()) {
                targets.add(new int[]{1, group(num(s), u.id).id});
            }
        }
        for (String s : call.get("team").split(",")) {
            if (!s.trim().isEmpty()) {
                if (num(s) <= 0) {
                    throw new ApiStub.Refused("球队不存在");
                }
                targets.add(new int[]{2, num(s)});
            }
        }
        if (!call.get("p2p").trim().isEmpty()) {
            for (int uid : users(call.get("p2p"))) {
                targets.add(new int[]{0, uid});
            }
        }
        if (targets.isEmpty()) {
            throw new ApiStub.Refused("请选择发送对象");
        }
        Msg first = null;
        for (int[] t : targets) {
            Msg m = new Msg();
            m.chattype = t[0];
            m.chatid = t[1];
            m.userid = u.id;
            m.nickname = u.nickname;
            m.objtype = "gamecard";
            m.note = card.toString();
            post(m);
            first = first == null ? m : first;
        }
        JsonObject o = ApiStub.ok();
        o.add("chat_info", view(first, u.id));
        return o;
    }

    private static Pending pending(int decider, int teamid, int userid, String gameid, String targetid) {
        for (Pending p : PENDING) {
            if (p.decider == decider && p.userid == userid && p.teamid == teamid
                    && String.valueOf(p.gameid).equals(String.valueOf(gameid)) && String.valueOf(p.targetid).equals(String.valueOf(targetid))) {
                return p;
            }
        }
        return null;
    }

    private static Object handleClaim(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Pending p = pending(u.id, 0, call.getInt("userid", 0), call.get("gameid"), call.get("targetid"));
        if (p == null || !Friends.settleClaim(p.gameid, p.userid, Integer.parseInt(p.targetid))) {
            throw new ApiStub.Refused("该申请已处理或不存在");
        }
        PENDING.remove(p);
        return ApiStub.ok();
    }
}
