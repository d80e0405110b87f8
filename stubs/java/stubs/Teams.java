package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's teams, their members and requests. (For now only what the friend picker's team
 * modes and the profile's team row need: making a team with its members, the teams of a user, the
 * members, admins and removing members.)
 */
public class Teams {

    static class Team {
        int teamid, createrid;
        String team_name;
        final Set<Integer> admins = new LinkedHashSet<>();
        final Set<Integer> members = new LinkedHashSet<>();
    }

    private static final Map<Integer, Team> TEAMS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(501);

    static void register() {
        ApiStub.route("team/create_team/", Teams::create);
        ApiStub.route("team/get_team_list/", Teams::teamsOf);
        ApiStub.route("team/get_team_user_list/", Teams::members);
        ApiStub.route("team/set_team_admin/", call -> change(call, "admins"));
        ApiStub.route("team/delete_teamer/", call -> change(call, "teamer"));
    }

    private static Accounts.User signedIn(ApiStub.Call call) {
        if (call.user == null) {
            throw new ApiStub.Refused("请先登录");
        }
        return call.user;
    }

    /** request.CreateTeamRequest: team_name, members (ids); the creator leads it. */
    private static Object create(ApiStub.Call call) {
        Accounts.User me = signedIn(call);
        if (call.get("team_name").trim().isEmpty()) {
            throw new ApiStub.Refused("请输入球队名称");
        }
        Team t = new Team();
        t.teamid = NEXT_ID.getAndIncrement();
        t.createrid = me.id;
        t.team_name = call.get("team_name").trim();
        t.members.add(me.id);
        for (String id : call.get("members").split(",")) {
            if (id.trim().matches("\\d+") && Accounts.byId(Integer.parseInt(id.trim())) != null) {
                t.members.add(Integer.parseInt(id.trim()));
            }
        }
        TEAMS.put(t.teamid, t);
        return ApiStub.ok();
    }

    /** request.GetTeamListRequest: userid; the teams the user is in (match.TeamListResponse). */
    private static Object teamsOf(ApiStub.Call call) {
        int userid = call.getInt("userid", signedIn(call).id);
        JsonArray list = new JsonArray();
        TEAMS.values().stream().filter(t -> t.members.contains(userid)).forEach(t -> {
            JsonObject o = new JsonObject();
            o.addProperty("teamid", t.teamid);
            o.addProperty("team_name", t.team_name);
            o.addProperty("team_picurl", "");
            o.addProperty("createrid", String.valueOf(t.createrid));
            o.addProperty("usernum", String.valueOf(t.members.size()));
            list.add(o);
        });
        JsonObject o = ApiStub.ok();
        o.add("team_list", list);
        return o;
    }

    private static Team team(ApiStub.Call call) {
        Team t = TEAMS.get(call.getInt("teamid", 0));
        if (t == null) {
            throw new ApiStub.Refused("球队不存在");
        }
        return t;
    }

    /** request.TeamUserListRequest: teamid; the leader and admins, then the others (match.TeamMembersResponse). */
    private static Object members(ApiStub.Call call) {
        Accounts.User me = signedIn(call);
        Team t = team(call);
        JsonArray admins = new JsonArray();
        JsonArray users = new JsonArray();
        synchronized (t) {
            for (int id : t.members) {
                JsonObject f = Friends.friendJson(id, me.id);
                f.addProperty("isSkipper", id == t.createrid ? 1 : 0);
                (id == t.createrid || t.admins.contains(id) ? admins : users).add(f);
            }
        }
        JsonObject o = ApiStub.ok();
        o.add("team_admin_list", admins);
        o.add("team_user_list", users);
        return o;
    }

    /**
     * request.SetTeamAdminRequest (admins) and request.DeleteTeamerRequest (teamer), ids comma
     * separated, from the leader: a member becomes an admin and an admin a member again; or they
     * leave the team.
     */
    private static Object change(ApiStub.Call call, String field) {
        Accounts.User me = signedIn(call);
        Team t = team(call);
        if (t.createrid != me.id) {
            throw new ApiStub.Refused("只有队长可以管理球队成员");
        }
        List<Integer> ids = new ArrayList<>();
        for (String id : call.get(field).split(",")) {
            int uid = id.trim().matches("\\d+") ? Integer.parseInt(id.trim()) : 0;
            if (!t.members.contains(uid) || uid == t.createrid) {
                throw new ApiStub.Refused("不是球队成员");
            }
            ids.add(uid);
        }
        synchronized (t) {
            for (int uid : ids) {
                if (field.equals("teamer")) {
                    t.members.remove(uid);
                    t.admins.remove(uid);
                } else if (!t.admins.remove(uid)) {
                    t.admins.add(uid);
                }
            }
        }
        return ApiStub.ok();
    }
}
