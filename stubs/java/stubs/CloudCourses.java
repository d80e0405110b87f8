package stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's cloud courses: the comments users leave on them, and the news count behind the
 * app's red dot.
 */
public class CloudCourses {

    static final List<JsonObject> COMMENTS = new ArrayList<>();

    static void register() {
        ApiStub.route("cloud/my_news_by_cloud_course/", CloudCourses::myNews);
    }

    /** How many comments are newer than the id the app saw last (match.DynamicNumResponse). */
    private static Object myNews(ApiStub.Call call) {
        int seen = call.getInt("id", 0);
        int count = 0;
        synchronized (COMMENTS) {
            for (JsonObject c : COMMENTS) {
                if (c.get("id").getAsInt() > seen) {
                    count++;
                }
            }
        }
        JsonObject o = ApiStub.ok();
        o.addProperty("dynamic_num", count);
        return o;
    }
}
