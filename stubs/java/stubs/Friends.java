package stubs;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's who follows whom, and users' profiles as others see them.
 */
public class Friends {

    /** Whom each user follows (follower id -> followed ids), as user/follow/ records it. */
    static final Map<Integer, Set<Integer>> FOLLOWS = new ConcurrentHashMap<>();

    static void register() {
        ApiStub.route("user/follow/", Friends::follow);
    }

    /** request.FollowUserRequest: fuid. */
    private static Object follow(ApiStub.Call call) {
        int fuid = call.getInt("fuid", 0);
        if (call.user == null || Accounts.byId(fuid) == null || fuid == call.user.id) {
            throw new ApiStub.Refused("关注失败");
        }
        FOLLOWS.computeIfAbsent(call.user.id, k -> ConcurrentHashMap.newKeySet()).add(fuid);
        return ApiStub.ok();
    }

    static boolean follows(int follower, int followed) {
        return FOLLOWS.getOrDefault(follower, Set.of()).contains(followed);
    }
}
