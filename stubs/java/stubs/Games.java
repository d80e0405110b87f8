package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The stand-in's games, listed by the kinds the home tab asks for.
 */
public class Games {

    static void register() {
        ApiStub.route("game/get_games_involed_me/", Games::involvedMe);
    }

    /**
     * One page of the user's games of a kind, grouped under date keys (match.GameListResponse).
     * No game can exist before the stand-in serves game/create_game/, so the groups are empty.
     */
    private static Object involvedMe(ApiStub.Call call) {
        if (call.user == null) {
            throw new ApiStub.Refused("请先登录");
        }
        JsonArray groups = new JsonArray();
        JsonObject o = ApiStub.ok();
        o.add("games", groups);
        o.add("top_ads", "direct_seeding".equals(call.get("type")) ? Home.topAd("direct_seeding") : null);
        o.add("in_game_ads", new JsonArray());
        return o;
    }
}
