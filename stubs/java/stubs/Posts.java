package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's timeline: the posts users have published, listed back page by page.
 */
public class Posts {

    static final List<JsonObject> POSTS = new ArrayList<>();

    static void register() {
        ApiStub.route("post/posts/", Posts::posts);
        ApiStub.route("post/my_new_feed/", Posts::myNewFeed);
        ApiStub.route("post/get_all_tags/", Posts::allTags);
        ApiStub.route("post/like/", Posts::like);
        ApiStub.route("post/likeuser_list/", Posts::likers);
    }

    /** Who liked each post (post id -> user id -> when, in seconds), newest last. */
    static final java.util.Map<String, java.util.LinkedHashMap<Integer, Long>> LIKES = new java.util.concurrent.ConcurrentHashMap<>();

    /** request.LikePostRequest: id; likes, or takes the like back (match.LikeResponse like 1/0). */
    private static synchronized Object like(ApiStub.Call call) {
        if (call.user == null || call.get("id").isEmpty()) {
            throw new ApiStub.Refused(call.user == null ? "请先登录" : "动态不存在");
        }
        java.util.LinkedHashMap<Integer, Long> likes = LIKES.computeIfAbsent(call.get("id"), k -> new java.util.LinkedHashMap<>());
        JsonObject o = ApiStub.ok();
        o.addProperty("like", likes.remove(call.user.id) == null ? 1 : 0);
        if (o.get("like").getAsInt() == 1) {
            likes.put(call.user.id, System.currentTimeMillis() / 1000);
        }
        return o;
    }

    /** request.GetLikeUserListRequest: id, idx, size; the likers newest first, with when they liked (addtime). */
    private static synchronized Object likers(ApiStub.Call call) {
        List<java.util.Map.Entry<Integer, Long>> all = new ArrayList<>(LIKES.getOrDefault(call.get("id"), new java.util.LinkedHashMap<>()).entrySet());
        java.util.Collections.reverse(all);
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 20), 1);
        JsonArray vs = new JsonArray();
        for (int i = (idx - 1) * size; i < Math.min(all.size(), idx * size); i++) {
            JsonObject f = Friends.friendJson(all.get(i).getKey(), call.user == null ? 0 : call.user.id);
            f.addProperty("addtime", String.valueOf(all.get(i).getValue()));
            vs.add(f);
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("total", all.size());
        o.addProperty("idx", idx);
        o.addProperty("size", size);
        o.addProperty("count", vs.size());
        o.add("vs", vs);
        return o;
    }

    /** The tags posts carry, each with how many posts carry it (match.TagListResult). */
    private static Object allTags(ApiStub.Call call) {
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        synchronized (POSTS) {
            for (JsonObject p : POSTS) {
                if (p.has("tags") && !p.get("tags").getAsString().isEmpty()) {
                    counts.merge(p.get("tags").getAsString(), 1, Integer::sum);
                }
            }
        }
        JsonArray tags = new JsonArray();
        counts.forEach((tag, n) -> {
            JsonObject t = new JsonObject();
            t.addProperty("tags", tag);
            t.addProperty("post_num", String.valueOf(n));
            tags.add(t);
        });
        JsonObject o = ApiStub.ok();
        o.add("tags_list", tags);
        return o;
    }

    /** A page of posts, newest first (match.PagedPostResult). */
    private static Object posts(ApiStub.Call call) {
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 20), 1);
        List<JsonObject> all;
        synchronized (POSTS) {
            all = new ArrayList<>(POSTS);
        }
        JsonArray page = new JsonArray();
        for (int i = (idx - 1) * size; i < Math.min(all.size(), idx * size); i++) {
            page.add(all.get(all.size() - 1 - i));
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("total", all.size());
        o.addProperty("idx", idx);
        o.addProperty("size", size);
        o.addProperty("count", page.size());
        o.add("vs", page);
        return o;
    }

    /** How many posts are newer than the one the app saw last (match.DynamicInfo). */
    private static Object myNewFeed(ApiStub.Call call) {
        int seen = call.getInt("id", 0);
        int count = 0;
        synchronized (POSTS) {
            for (JsonObject p : POSTS) {
                if (p.get("id").getAsInt() > seen) {
                    count++;
                }
            }
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("dynamic_num", String.valueOf(count));
        return o;
    }
}
