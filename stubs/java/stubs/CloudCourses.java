package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's cloud courses (courses from stubs/data/jianghu.json): the course list, each
 * course's page where users comment and like comments, the user's own comments, and the news
 * count behind the app's red dot: likes others gave the user's comments since the user last
 * listed them.
 */
public class CloudCourses {

    /** A comment on a course's page. */
    static class Comment {
        int id;
        int uid;
        String courseid;
        String note;
        long addtime;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    /** News for a user: someone liked one of their comments. */
    static class News {
        int id;
        int uid;
    }

    static final List<Comment> COMMENTS = new ArrayList<>();
    static final List<News> NEWS = new ArrayList<>();
    /** The last news id each user has seen (by listing their comments). */
    static final Map<Integer, Integer> SEEN = new ConcurrentHashMap<>();
    /** A course page's token → its user, and back: the app opens the page a user was given. */
    static final Map<String, Integer> TOKENS = new ConcurrentHashMap<>();
    static final Map<Integer, String> TOKEN_OF = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextId = 1;

    static void register() {
        ApiStub.route("game/get_cloud_course_url/", call -> {
            Accounts.User u = call.signedIn();
            course(call.get("courseid"));
            JsonObject o = ApiStub.ok();
            o.addProperty("url", Jianghu.WEB + "cloud/course/?courseid=" + call.get("courseid") + "&token=" + token(u.id));
            return o;
        });
        ApiStub.route("cloud/get_cloud_course_comment_list/", CloudCourses::myComments);
        ApiStub.route("cloud/my_news_by_cloud_course/", CloudCourses::myNews);
        ApiStub.page("cloud/course/", call -> coursePage(call, false));
        ApiStub.page("cloud/course/comment/", call -> coursePage(call, true));
        ApiStub.page("cloud/course/like/", CloudCourses::like);
    }

    /** A course of the Games part's list (stubs/data/courses.json), which game/list_course/ serves. */
    static JsonObject course(String courseid) {
        return Games.course(courseid);
    }

    private static String token(int uid) {
        return TOKEN_OF.computeIfAbsent(uid, k -> {
            String t = Long.toHexString(RANDOM.nextLong());
            TOKENS.put(t, uid);
            return t;
        });
    }

    private static int pageUser(ApiStub.Call call) {
        Integer uid = TOKENS.get(call.get("token"));
        if (uid == null) {
            throw new ApiStub.Refused("请在球友汇App中打开");
        }
        return uid;
    }

    /** A course's page: its comments, newest first, each with a like link, and the comment form; a post adds a comment first. */
    private static String coursePage(ApiStub.Call call, boolean post) {
        int uid = pageUser(call);
        JsonObject course = course(call.get("courseid"));
        String courseid = course.get("courseid").getAsString();
        String q = "?courseid=" + courseid + "&token=" + call.get("token");
        StringBuilder b = new StringBuilder("<h1>" + Jianghu.esc(course.get("name").getAsString()) + "</h1><p>" + Jianghu.esc(course.get("prov_name").getAsString())
                + " " + Jianghu.esc(course.get("area_name").getAsString()) + "</p>");
        synchronized (COMMENTS) {
            if (post) {
                String note = call.get("note").trim();
                if (note.isEmpty()) {
                    b.append("<p class=\"error\">请输入点评内容</p>");
                } else {
                    Comment c = new Comment();
                    c.id = nextId++;
                    c.uid = uid;
                    c.courseid = courseid;
                    c.note = note;
                    c.addtime = Instant.now().getEpochSecond();
                    COMMENTS.add(c);
                }
            }
            b.append("<form method=\"post\" action=\"/cloud/course/comment/").append(q).append("\"><textarea name=\"note\"></textarea><button type=\"submit\">发表点评</button></form>");
            for (int i = COMMENTS.size() - 1; i >= 0; i--) {
                Comment c = COMMENTS.get(i);
                if (c.courseid.equals(courseid)) {
                    b.append("<div class=\"comment\" id=\"comment-").append(c.id).append("\"><b>").append(Jianghu.esc(Accounts.byId(c.uid).nickname)).append("</b> ")
                            .append(Jianghu.esc(c.note)).append(" <span class=\"likes\">赞 ").append(c.likes.size()).append("</span> <a href=\"/cloud/course/like/?id=")
                            .append(c.id).append("&token=").append(call.get("token")).append("\">赞</a></div>");
                }
            }
        }
        return Jianghu.html(course.get("name").getAsString(), null, null, b.toString());
    }

    /** The page's user likes a comment (once); the comment's author gets news of it. */
    private static String like(ApiStub.Call call) {
        int uid = pageUser(call);
        Comment liked = null;
        synchronized (COMMENTS) {
            for (Comment c : COMMENTS) {
                if (c.id == call.getInt("id", 0)) {
                    liked = c;
                }
            }
            if (liked == null) {
                throw new ApiStub.Refused("点评不存在");
            }
            if (liked.likes.add(uid) && liked.uid != uid) {
                News n = new News();
                n.id = nextId++;
                n.uid = liked.uid;
                NEWS.add(n);
            }
        }
        call.params.put("courseid", liked.courseid);
        return coursePage(call, false);
    }

    /** The user's own comments, newest first (match.NewsCommentResponse); listing them reads the news. */
    private static Object myComments(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        int size = Math.max(1, call.getInt("size", 20)), from = (Math.max(1, call.getInt("idx", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        synchronized (COMMENTS) {
            List<Comment> mine = new ArrayList<>();
            for (int i = COMMENTS.size() - 1; i >= 0; i--) {
                if (COMMENTS.get(i).uid == u.id) {
                    mine.add(COMMENTS.get(i));
                }
            }
            for (Comment c : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("userid", c.uid);
                o.addProperty("user_nickname", u.nickname);
                o.addProperty("user_picurl", u.cover);
                o.addProperty("note", c.note);
                o.addProperty("objectid", String.valueOf(c.id));
                o.addProperty("objecttype", "course");
                o.addProperty("addtime", String.valueOf(c.addtime));
                o.addProperty("courseid", c.courseid);
                o.addProperty("source_str", course(c.courseid).get("name").getAsString());
                o.addProperty("like_num", String.valueOf(c.likes.size()));
                o.addProperty("url", Jianghu.WEB + "cloud/course/?courseid=" + c.courseid + "&token=" + token(u.id));
                list.add(o);
            }
            SEEN.put(u.id, latestNews(u.id));
        }
        JsonObject o = ApiStub.ok();
        o.add("comment_list", list);
        o.add("news_list", new JsonArray());
        return o;
    }

    private static int latestNews(int uid) {
        int latest = 0;
        for (News n : NEWS) {
            if (n.uid == uid) {
                latest = Math.max(latest, n.id);
            }
        }
        return latest;
    }

    /** How many news the user has not seen (match.DynamicNumResponse), after the id the app sent if any. */
    private static Object myNews(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        JsonObject o = ApiStub.ok();
        synchronized (COMMENTS) {
            int seen = Math.max(SEEN.getOrDefault(u.id, 0), call.getInt("id", 0));
            o.addProperty("dynamic_num", NEWS.stream().filter(n -> n.uid == u.id && n.id > seen).count());
            o.addProperty("my_comm_num", COMMENTS.stream().filter(c -> c.uid == u.id).count());
            o.addProperty("id", String.valueOf(latestNews(u.id)));
        }
        return o;
    }
}
