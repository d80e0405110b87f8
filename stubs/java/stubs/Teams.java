package stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's teams, their members and requests.
 */
public class Teams {

    /** A team as team/get_team/ answers it (match.TeamDetail) and game screens show it (model.TeamInfo). */
    public static class Team {
        public int teamid;
        public String team_name;
        public String team_picurl = "";
        public int createrid;
        public String creater_name;
        /** The team's right to take payments: 0 unless a test's own call grants it. */
        public int is_pay_jurisdiction;
        public final transient List<Integer> members = new ArrayList<>();
    }

    private static final Map<Integer, Team> TEAMS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(501);

    static void register() {
        ApiStub.route("team/get_team/", Teams::getTeam);
    }

    /** A new team led by its creator (its first member). */
    public static Team add(int createrid, String name) {
        Team t = new Team();
        t.teamid = NEXT_ID.getAndIncrement();
        t.team_name = name;
        t.createrid = createrid;
        Accounts.User u = Accounts.byId(createrid);
        t.creater_name = u == null ? "" : u.nickname;
        t.members.add(createrid);
        TEAMS.put(t.teamid, t);
        return t;
    }

    public static Team byId(int teamid) {
        return TEAMS.get(teamid);
    }

    /** The teams the user is a member of. */
    public static List<Team> of(int uid) {
        List<Team> list = new ArrayList<>();
        for (Team t : TEAMS.values()) {
            if (t.members.contains(uid)) {
                list.add(t);
            }
        }
        return list;
    }

    private static Object getTeam(ApiStub.Call call) {
        Team t = byId(call.getInt("teamid", 0));
        if (t == null) {
            throw new ApiStub.Refused("球队不存在");
        }
        JsonObject info = ApiStub.GSON.toJsonTree(t).getAsJsonObject();
        info.addProperty("usernum", t.members.size());
        info.addProperty("isadmin", call.user != null && call.user.id == t.createrid ? 1 : 0);
        JsonObject o = ApiStub.ok();
        o.add("team_info", info);
        return o;
    }
}
