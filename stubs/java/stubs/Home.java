package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in's start data: ads, start-menu and feature-grid projects and the newest version,
 * read from stubs/data/home.json (their images from stubs/data/static/).
 */
public class Home {

    private static JsonObject data;

    static void register() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/home.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/home.json", e);
        }
        ApiStub.route("game/home_top_ad/", Home::topAd);
        ApiStub.route("jianghu/get_start_project/", call -> projects("start_projects"));
        ApiStub.route("jianghu/get_jianghu_project/", call -> projects("jianghu_projects"));
        ApiStub.route("user/version/", call -> {
            JsonObject o = ApiStub.ok();
            Profile.newestVersion(data.getAsJsonObject("version")).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        ApiStub.route("game/according_to_source_get_ads/", Home::adsBySource);
    }

    /** The top ad of a page, by the request's type (welcome, direct_seeding ...). */
    static JsonElement topAd(String type) {
        return data.getAsJsonObject("top_ads").get(type);
    }

    private static Object topAd(ApiStub.Call call) {
        JsonObject o = ApiStub.ok();
        o.add("ad", topAd(call.get("type")));
        return o;
    }

    private static Object projects(String key) {
        JsonObject o = ApiStub.ok();
        o.add("projects", data.get(key));
        return o;
    }

    private static Object adsBySource(ApiStub.Call call) {
        JsonArray ads = new JsonArray();
        JsonArray all = data.getAsJsonObject("app_ads").getAsJsonArray(call.get("source"));
        if (all != null) {
            for (JsonElement ad : all) {
                JsonElement page = ad.getAsJsonObject().get("page_source");
                if (page == null || page.getAsString().equals(call.get("page_source"))) {
                    ads.add(ad);
                }
            }
        }
        JsonObject o = ApiStub.ok();
        o.add("app_ads", ads);
        return o;
    }
}
