package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The stand-in's timeline: the posts users publish (post/add/ with pictures or a video), their
 * likes and comments, the news these make for the post's author, tags and course feeds, each
 * user's timeline background and video card page. Every list is computed from what the app sent
 * before and rendered for the user who asks (isliked, iscmted, isfollow).
 */
public class Posts {

    static class Post {
        int id;
        int userid;
        String content;
        String tags;
        String courseid;
        String city;
        long time;
        JsonArray attachs = new JsonArray();
        final List<Integer> likers = new ArrayList<>();
    }

    static class Comm {
        int id, postId, userid, pid, puid;
        String remark;
        long time;
    }

    static class News {
        int id, to, from, postId;
        String action, content;
        long time;
    }

    static final List<Post> POSTS = new ArrayList<>();
    static final List<Comm> COMMS = new ArrayList<>();
    static final List<News> NEWS = new ArrayList<>();
    static final Map<Integer, String> BACKGROUNDS = new ConcurrentHashMap<>();
    private static int nextId = 1;
    private static final File UPLOADS = new File("target/stubs/uploads");
    private static final String STATIC_URL = "https://apis.service.example/static/";

    static void register() {
        ApiStub.route("post/posts/", Posts::posts);
        ApiStub.route("post/my_new_feed/", Posts::myNewFeed);
        ApiStub.route("post/get_all_tags/", Posts::allTags);
        ApiStub.route("post/add/", Posts::add);
        ApiStub.route("post/get_posts_by_condition/", Posts::byCondition);
        ApiStub.route("post/like/", Posts::like);
        ApiStub.route("post/addcomm/", Posts::addComment);
        ApiStub.route("post/comms/", Posts::comments);
        ApiStub.route("post/delete/", Posts::delete);
        ApiStub.route("post/change_post_background_img/", Posts::changeBackground);
        ApiStub.route("post/get_course_list/", Posts::courseList);
        ApiStub.route("post/get_like_comment_news/", Posts::news);
        ApiStub.route("post/likeuser_list/", Posts::likers);
        ApiStub.page("webpage/video_card/", Posts::videoCard);
    }

    /** A user's video card (user/info/'s video_propaganda_url): their name and the videos of their posts, newest first. */
    private static synchronized String videoCard(ApiStub.Call call) {
        Accounts.User u = Jianghu.userParam(call);
        StringBuilder videos = new StringBuilder();
        for (Post p : newest()) {
            for (com.google.gson.JsonElement a : p.attachs) {
                if (p.userid == u.id && a.getAsJsonObject().has("video")) {
                    videos.append("<video controls src=\"").append(Jianghu.esc(a.getAsJsonObject().getAsJsonObject("video").get("video_path").getAsString())).append("\"></video>");
                }
            }
        }
        return Jianghu.html(u.nickname + "的视频名片", null, null, "<h1>" + Jianghu.esc(u.nickname) + "</h1>" + (videos.length() == 0 ? "<p>还没有视频</p>" : videos));
    }

    /** Who liked each post (post id -> user id -> when, in seconds), newest last. */
    static final java.util.Map<String, java.util.LinkedHashMap<Integer, Long>> LIKES = new java.util.concurrent.ConcurrentHashMap<>();

    /** request.GetLikeUserListRequest: id, idx, size; the likers newest first, with when they liked (addtime). */
    private static synchronized Object likers(ApiStub.Call call) {
        List<java.util.Map.Entry<Integer, Long>> all = new ArrayList<>(LIKES.getOrDefault(call.get("id"), new java.util.LinkedHashMap<>()).entrySet());
        java.util.Collections.reverse(all);
        return page(all, call, like -> {
            JsonObject f = Friends.friendJson(like.getKey(), viewer(call));
            f.addProperty("addtime", String.valueOf(like.getValue()));
            return f;
        });
    }

    private static int viewer(ApiStub.Call call) {
        return call.user == null ? 0 : call.user.id;
    }

    private static Post post(ApiStub.Call call) {
        for (Post p : POSTS) {
            if (String.valueOf(p.id).equals(call.get("id"))) {
                return p;
            }
        }
        throw new ApiStub.Refused("动态不存在");
    }

    private static List<String> tagsOf(Post p) {
        return p.tags == null || p.tags.isEmpty() ? List.of() : Arrays.asList(p.tags.split(","));
    }

    private static long commentCount(Post p) {
        return COMMS.stream().filter(c -> c.postId == p.id).count();
    }

    /** Hot order: most likes and comments first, newer first among equals. */
    private static final Comparator<Post> HOT = Comparator.<Post>comparingLong(p -> p.likers.size() + commentCount(p))
            .reversed().thenComparing(p -> -p.id);

    private static String upload(File from, String name) {
        UPLOADS.mkdirs();
        try {
            Files.copy(from.toPath(), new File(UPLOADS, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new ApiStub.Refused("上传失败");
        }
        return STATIC_URL + name;
    }

    private static String ext(File f, String def) {
        String n = f.getName();
        return n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.')) : def;
    }

    /** request.PostAddRequest: content, video, photo[i], tags, courseid, city_name; answers the new post's id. */
    private static synchronized Object add(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        List<File> photos = new ArrayList<>();
        for (int i = 0; call.files.containsKey("photo[" + i + "]"); i++) {
            photos.add(call.files.get("photo[" + i + "]"));
        }
        File video = call.files.get("video");
        if (call.get("content").trim().isEmpty() && photos.isEmpty() && video == null) {
            throw new ApiStub.Refused("请编辑您要上传的内容");
        }
        Post p = new Post();
        p.id = nextId++;
        p.userid = u.id;
        p.content = call.get("content");
        p.tags = call.get("tags");
        p.courseid = course(call.get("courseid")) == null ? "" : call.get("courseid");
        p.city = call.get("city_name");
        p.time = System.currentTimeMillis() / 1000;
        for (int i = 0; i < photos.size(); i++) {
            String url = upload(photos.get(i), "post" + p.id + "_" + i + ext(photos.get(i), ".jpg"));
            JsonObject a = new JsonObject();
            a.addProperty("id", p.id + "_" + i);
            a.addProperty("dapicurl", url);
            a.addProperty("xiaopicurl", url);
            int[] wh = imageSize(photos.get(i));
            a.addProperty("width", wh[0]);
            a.addProperty("height", wh[1]);
            p.attachs.add(a);
        }
        if (video != null) {
            JsonObject v = new JsonObject();
            int[] wh = videoSize(video);
            v.addProperty("width", wh[0]);
            v.addProperty("height", wh[1]);
            v.addProperty("thumbname", "");
            v.addProperty("video_path", upload(video, "post" + p.id + ext(video, ".mp4")));
            JsonObject a = new JsonObject();
            a.addProperty("id", p.id + "_v");
            a.addProperty("width", wh[0]);
            a.addProperty("height", wh[1]);
            a.add("video", v);
            p.attachs.add(a);
        }
        POSTS.add(p);
        JsonObject o = ApiStub.ok();
        o.addProperty("id", String.valueOf(p.id));
        return o;
    }

    private static int[] imageSize(File f) {
        try {
            BufferedImage img = ImageIO.read(f);
            return img == null ? new int[2] : new int[]{img.getWidth(), img.getHeight()};
        } catch (IOException e) {
            return new int[2];
        }
    }

    /** Width and height of the first video track, read from the MP4 track header (tkhd). */
    private static int[] videoSize(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] data = new byte[(int) Math.min(in.length(), 1 << 20)];
            in.readFully(data);
            String s = new String(data, StandardCharsets.ISO_8859_1);
            for (int at = s.indexOf("tkhd"); at >= 0; at = s.indexOf("tkhd", at + 4)) {
                int sizes = at + 8 + (data[at + 4] == 1 ? 32 : 20) + 52;
                if (sizes + 8 <= data.length) {
                    java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data, sizes, 8);
                    int w = b.getInt() >>> 16, h = b.getInt() >>> 16;
                    if (w > 0 && h > 0) {
                        return new int[]{w, h};
                    }
                }
            }
        } catch (IOException e) {
            ApiStub.log("unreadable video: " + e);
        }
        return new int[2];
    }

    private static JsonObject userJson(int id) {
        Accounts.User u = Accounts.byId(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("userid", id);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("cover", u == null ? "" : u.cover);
        return o;
    }

    private static JsonObject commentJson(Comm c) {
        JsonObject o = userJson(c.userid);
        o.addProperty("id", String.valueOf(c.id));
        o.addProperty("objectid", String.valueOf(c.postId));
        o.addProperty("remark", c.remark);
        o.addProperty("addtime", String.valueOf(c.time));
        o.addProperty("pid", c.pid == 0 ? "" : String.valueOf(c.pid));
        o.addProperty("puid", c.puid);
        o.addProperty("puname", c.pid == 0 ? "" : userJson(c.puid).get("nickname").getAsString());
        return o;
    }

    /** One post as model.Post, seen by the user me. */
    private static JsonObject postJson(Post p, int me) {
        JsonObject o = new JsonObject();
        Accounts.User u = Accounts.byId(p.userid);
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("userid", p.userid);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("picurl", u == null ? "" : u.cover);
        o.addProperty("content", p.content);
        o.addProperty("addtime", String.valueOf(p.time));
        o.addProperty("courseid", p.courseid);
        JsonObject course = course(p.courseid);
        o.addProperty("course_name", course == null ? "" : course.get("name").getAsString());
        o.addProperty("city_name", p.city);
        o.add("attachs", p.attachs);
        JsonArray likes = new JsonArray();
        p.likers.forEach(id -> likes.add(userJson(id)));
        o.add("likes", likes);
        List<Comm> comms = COMMS.stream().filter(c -> c.postId == p.id).collect(Collectors.toList());
        JsonArray shown = new JsonArray();
        comms.stream().limit(6).forEach(c -> shown.add(commentJson(c)));
        o.add("comms", shown);
        o.addProperty("likenum", p.likers.size());
        o.addProperty("commentnum", comms.size());
        o.addProperty("isliked", p.likers.contains(me) ? 1 : 0);
        o.addProperty("iscmted", comms.stream().anyMatch(c -> c.userid == me) ? 1 : 0);
        o.addProperty("isfollow", Friends.follows(me, p.userid) ? 1 : 0);
        return o;
    }

    /** Page idx (from 1) of size items, newest first unless sorted before; match.PagedPostResult. */
    private static JsonObject page(List<Post> list, ApiStub.Call call) {
        return page(list, call, p -> postJson(p, viewer(call)));
    }

    /** Page idx (from 1) of size items in the paged shape the app's lists read (total, idx, size, count, vs). */
    private static <T> JsonObject page(List<T> list, ApiStub.Call call, java.util.function.Function<T, JsonObject> json) {
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 20), 1);
        JsonArray vs = new JsonArray();
        list.stream().skip((long) (idx - 1) * size).limit(size).forEach(item -> vs.add(json.apply(item)));
        JsonObject o = ApiStub.ok();
        o.addProperty("total", list.size());
        o.addProperty("idx", idx);
        o.addProperty("size", size);
        o.addProperty("count", vs.size());
        o.add("vs", vs);
        return o;
    }

    private static List<Post> newest() {
        List<Post> all = new ArrayList<>(POSTS);
        all.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
        return all;
    }

    /**
     * request.PostsRequest. userid > 0: that user's posts with user_info; otherwise stype 1 is
     * the follow feed (the asker and whom they follow), 3 the picked feed (posts others liked or
     * commented on, hottest first), anything else every post, newest first.
     */
    private static synchronized Object posts(ApiStub.Call call) {
        int userid = call.getInt("userid", 0);
        int me = viewer(call);
        int stype = call.getInt("stype", 2);
        List<Post> list = newest();
        if (userid > 0) {
            list.removeIf(p -> p.userid != userid);
        } else if (stype == 1) {
            list.removeIf(p -> p.userid != me && !Friends.follows(me, p.userid));
        } else if (stype == 3) {
            list.removeIf(p -> p.likers.isEmpty() && commentCount(p) == 0);
            list.sort(HOT);
        }
        JsonObject o = page(list, call);
        if (userid > 0) {
            if (Accounts.byId(userid) == null) {
                throw new ApiStub.Refused("用户不存在");
            }
            JsonObject info = userJson(userid);
            info.addProperty("uid", userid);
            info.addProperty("post_background", BACKGROUNDS.getOrDefault(userid, ""));
            info.addProperty("follownum", Friends.FOLLOWS.getOrDefault(userid, java.util.Set.of()).size());
            info.addProperty("fansnum", Friends.FOLLOWS.values().stream().filter(s -> s.contains(userid)).count());
            o.add("user_info", info);
        }
        return o;
    }

    /** The tags posts carry, most used first (match.TagListResult). */
    private static synchronized Object allTags(ApiStub.Call call) {
        Map<String, List<Post>> byTag = new LinkedHashMap<>();
        for (Post p : newest()) {
            tagsOf(p).forEach(t -> byTag.computeIfAbsent(t, k -> new ArrayList<>()).add(p));
        }
        List<String> order = new ArrayList<>(byTag.keySet());
        order.sort(Comparator.comparingInt((String t) -> byTag.get(t).size()).reversed());
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 20), 1);
        JsonArray tags = new JsonArray();
        order.stream().skip((long) (idx - 1) * size).limit(size).forEach(t -> tags.add(tagJson(t, byTag.get(t))));
        JsonObject o = ApiStub.ok();
        o.add("tags_list", tags);
        return o;
    }

    /** A tag as match.TagListResult.TagItem: its picture is the newest picture posted under it. */
    private static JsonObject tagJson(String tag, List<Post> posts) {
        String pic = "";
        for (Post p : posts) {
            if (pic.isEmpty() && p.attachs.size() > 0 && p.attachs.get(0).getAsJsonObject().has("xiaopicurl")) {
                pic = p.attachs.get(0).getAsJsonObject().get("xiaopicurl").getAsString();
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("tags", tag);
        t.addProperty("post_num", String.valueOf(posts.size()));
        t.addProperty("content", posts.size() + "条动态");
        t.addProperty("tags_pic", pic);
        t.addProperty("background_pic", pic);
        return t;
    }

    /** request.PostsByConditionRequest: a course's or a tag's posts; stype 1 hottest first. */
    private static synchronized Object byCondition(ApiStub.Call call) {
        String courseid = call.get("courseid");
        String tag = call.get("tags");
        List<Post> list = newest();
        if (!courseid.isEmpty()) {
            list.removeIf(p -> !courseid.equals(p.courseid));
        } else {
            list.removeIf(p -> !tagsOf(p).contains(tag));
        }
        if (call.getInt("stype", 0) == 1) {
            list.sort(HOT);
        }
        JsonObject o = page(list, call);
        if (!courseid.isEmpty()) {
            if (course(courseid) == null) {
                throw new ApiStub.Refused("球场不存在");
            }
            o.add("course_title_info", course(courseid));
        } else {
            o.add("tags_title_info", tagJson(tag, list));
        }
        return o;
    }

    private static void notify(int to, int from, Post p, String action, String content) {
        if (to != from) {
            News n = new News();
            n.id = nextId++;
            n.to = to;
            n.from = from;
            n.postId = p.id;
            n.action = action;
            n.content = content;
            n.time = System.currentTimeMillis() / 1000;
            NEWS.add(n);
        }
    }

    /** request.LikePostRequest: likes, or takes the like back (match.LikeResponse like 1/0). */
    private static synchronized Object like(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Post p = post(call);
        JsonObject o = ApiStub.ok();
        if (p.likers.remove((Integer) u.id)) {
            LIKES.getOrDefault(String.valueOf(p.id), new java.util.LinkedHashMap<>()).remove(u.id);
            NEWS.removeIf(n -> n.postId == p.id && n.from == u.id && n.action.equals("like"));
            o.addProperty("like", 0);
        } else {
            p.likers.add(0, u.id);
            LIKES.computeIfAbsent(String.valueOf(p.id), k -> new java.util.LinkedHashMap<>()).put(u.id, System.currentTimeMillis() / 1000);
            notify(p.userid, u.id, p, "like", "");
            o.addProperty("like", 1);
        }
        return o;
    }

    /** request.AddCommentRequest: id, message, pid (the comment replied to). */
    private static synchronized Object addComment(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Post p = post(call);
        if (call.get("message").trim().isEmpty()) {
            throw new ApiStub.Refused("请输入您要评论的内容");
        }
        Comm c = new Comm();
        c.id = nextId++;
        c.postId = p.id;
        c.userid = u.id;
        c.remark = call.get("message");
        c.time = System.currentTimeMillis() / 1000;
        for (Comm to : COMMS) {
            if (String.valueOf(to.id).equals(call.get("pid")) && to.postId == p.id) {
                c.pid = to.id;
                c.puid = to.userid;
            }
        }
        COMMS.add(c);
        notify(p.userid, u.id, p, "comm", c.remark);
        if (c.pid != 0 && c.puid != p.userid) {
            notify(c.puid, u.id, p, "comm", c.remark);
        }
        return ApiStub.ok();
    }

    /** request.PostCommsRequest: a post's comments, oldest first (match.PagedListResponse). */
    private static synchronized Object comments(ApiStub.Call call) {
        Post p = post(call);
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 15), 1);
        List<Comm> all = COMMS.stream().filter(c -> c.postId == p.id).collect(Collectors.toList());
        JsonArray vs = new JsonArray();
        all.stream().skip((long) (idx - 1) * size).limit(size).forEach(c -> vs.add(commentJson(c)));
        JsonObject o = ApiStub.ok();
        o.addProperty("total", all.size());
        o.addProperty("idx", idx);
        o.addProperty("size", size);
        o.addProperty("count", vs.size());
        o.add("vs", vs);
        return o;
    }

    /** request.DeletePostRequest: only its author may delete a post. */
    private static synchronized Object delete(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        Post p = post(call);
        if (p.userid != u.id) {
            throw new ApiStub.Refused("只能删除自己的动态");
        }
        POSTS.remove(p);
        COMMS.removeIf(c -> c.postId == p.id);
        NEWS.removeIf(n -> n.postId == p.id);
        return ApiStub.ok();
    }

    /** request.ChangePostBackgroundRequest: file, the picture atop the user's own timeline. */
    private static synchronized Object changeBackground(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        File f = call.files.get("file");
        if (f == null || imageSize(f)[0] == 0) {
            throw new ApiStub.Refused("请选择图片");
        }
        BACKGROUNDS.put(u.id, upload(f, "bg" + u.id + "_" + (nextId++) + ext(f, ".jpg")));
        return ApiStub.ok();
    }

    private static List<JsonObject> courses;

    /** The courses, read once from the course database the app bundles too (src/main/sql/golf.sql). */
    static synchronized List<JsonObject> courses() {
        if (courses != null) {
            return courses;
        }
        List<JsonObject> list = new ArrayList<>();
        try {
            String sql = new String(Files.readAllBytes(new File("src/main/sql/golf.sql").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("INSERT INTO t_course VALUES \\((\\d+), (\\d+), '([^']*)', (\\d+), ([\\d.]+), ([\\d.]+), '([^']*)'\\)").matcher(sql);
            while (m.find()) {
                JsonObject c = new JsonObject();
                c.addProperty("courseid", m.group(1));
                c.addProperty("pid", m.group(2));
                c.addProperty("name", m.group(3));
                c.addProperty("tnum", m.group(4));
                c.addProperty("lat", m.group(5));
                c.addProperty("lgt", m.group(6));
                c.addProperty("tland_list", m.group(7));
                c.addProperty("coverpath", "");
                list.add(c);
            }
        } catch (IOException e) {
            ApiStub.log("no course database: " + e);
        }
        courses = list;
        return list;
    }

    private static JsonObject course(String id) {
        return courses().stream().filter(c -> c.get("courseid").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** request.GetPostCourseListRequest: courses whose name holds search (match.CourseListResponse). */
    private static Object courseList(ApiStub.Call call) {
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 15), 1);
        JsonArray list = new JsonArray();
        courses().stream().filter(c -> c.get("name").getAsString().contains(call.get("search").trim()))
                .skip((long) (idx - 1) * size).limit(size).forEach(list::add);
        JsonObject o = ApiStub.ok();
        o.add("course_list", list);
        return o;
    }

    /** Likes and comments on the asker's posts, newest first (match.NewsListResponse of CommentItem2). */
    private static synchronized Object news(ApiStub.Call call) {
        Accounts.User u = call.signedIn();
        int idx = Math.max(call.getInt("idx", 1), 1);
        int size = Math.max(call.getInt("size", 15), 1);
        JsonArray vs = new JsonArray();
        NEWS.stream().filter(n -> n.to == u.id).sorted(Comparator.comparingInt((News n) -> n.id).reversed())
                .skip((long) (idx - 1) * size).limit(size).forEach(n -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(n.id));
                    o.addProperty("addtime", String.valueOf(n.time));
                    o.addProperty("action", n.action);
                    o.addProperty("comm_content", n.content);
                    o.add("user_info", userJson(n.from));
                    POSTS.stream().filter(p -> p.id == n.postId).forEach(p -> o.add("post_info", postJson(p, u.id)));
                    vs.add(o);
                });
        JsonObject o = ApiStub.ok();
        o.add("vs", vs);
        return o;
    }

    /** How many likes and comments reached the asker after the news item id they saw last (match.DynamicInfo). */
    private static synchronized Object myNewFeed(ApiStub.Call call) {
        int seen = call.getInt("id", 0);
        int me = viewer(call);
        JsonObject o = ApiStub.ok();
        o.addProperty("dynamic_num", String.valueOf(NEWS.stream().filter(n -> n.to == me && n.id > seen).count()));
        return o;
    }
}
