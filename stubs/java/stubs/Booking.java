package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The stand-in's course booking: provinces, channels, courses, their tee times and prices read
 * from stubs/data/booking.json; the orders the app places, paid from the user's {@link Wallet}.
 * A tee time is open while it lies ahead, within the data's open days, and has room for players
 * that the orders placed so far have not taken. Answers take the shapes of the app's
 * request/* and match/* classes (cloud/...).
 */
public class Booking {

    /** One order as the app placed it. */
    static class Order {
        String sno;
        int uid;
        JsonObject course;
        LocalDateTime teeTime;
        int players;
        String users;
        String mobile;
        String remark;
        long money;
        LocalDateTime added;
        boolean cancelled;
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static JsonObject data;
    private static final List<Order> ORDERS = new ArrayList<>();

    static void register() {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/booking.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/booking.json", e);
        }
        ApiStub.route("cloud/booking_course_home_page/", Booking::home);
        ApiStub.route("cloud/get_all_provinces/", call -> {
            JsonObject o = ApiStub.ok();
            o.add("provinces", provinces(false));
            return o;
        });
        ApiStub.route("cloud/list_course/", Booking::listCourses);
        ApiStub.route("cloud/get_course_detail/", Booking::detail);
        ApiStub.route("cloud/get_course_price_by_date/", Booking::pricesByDate);
        ApiStub.route("cloud/get_course_price_by_time/", Booking::pricesByTime);
        ApiStub.route("cloud/check_if_could_reserve/", Booking::checkReserve);
        ApiStub.route("cloud/get_course_info/", Booking::courseInfo);
        ApiStub.route("cloud/course_place_an_order/", Booking::placeOrder);
        ApiStub.route("cloud/my_booking_order_list/", Booking::myOrders);
        ApiStub.route("cloud/booking_order_info/", Booking::orderInfo);
        ApiStub.route("cloud/cancel_booking_order/", Booking::cancelOrder);
        Wallet.register();
    }

    // ---- course data ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Iterable<JsonElement> courses() {
        return data.getAsJsonArray("courses");
    }

    private static JsonObject course(String courseid) {
        for (JsonElement c : courses()) {
            if (str(c.getAsJsonObject(), "courseid").equals(courseid)) {
                return c.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused("球场不存在");
    }

    /** The price item and its course, by price id. */
    private static JsonObject[] priceItem(String priceid) {
        for (JsonElement c : courses()) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("prices")) {
                if (str(p.getAsJsonObject(), "priceid").equals(priceid)) {
                    return new JsonObject[]{c.getAsJsonObject(), p.getAsJsonObject()};
                }
            }
        }
        throw new ApiStub.Refused("该价格已不存在");
    }

    private static JsonArray provinces(boolean hotOnly) {
        JsonArray list = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("provinces")) {
            if (!hotOnly || p.getAsJsonObject().get("hot").getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.addProperty("prov_code", str(p.getAsJsonObject(), "prov_code"));
                o.addProperty("prov_name", str(p.getAsJsonObject(), "prov_name"));
                list.add(o);
            }
        }
        return list;
    }

    /** A "yyyy-MM-dd" date the app sent; empty means tomorrow, as the app's screens default. */
    private static LocalDate date(String s) {
        if (s.isEmpty()) {
            return LocalDate.now().plusDays(1);
        }
        try {
            return LocalDate.parse(s, DAY);
        } catch (DateTimeParseException e) {
            throw new ApiStub.Refused("日期格式不对");
        }
    }

    /** Diamonds a player for a price item on that day, at that tee time (or the day's price). */
    private static int price(JsonObject item, LocalDate day, String ttime) {
        boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
        int price = item.get(weekend ? "weekend" : "weekday").getAsInt();
        if (!ttime.isEmpty() && ttime.compareTo(str(item, "twilight")) >= 0) {
            price -= item.get("twilight_less").getAsInt();
        }
        return price;
    }

    /** Players a tee time still has room for, after the orders not cancelled. */
    private static int room(JsonObject course, LocalDateTime teeTime) {
        int room = data.get("players_per_ttime").getAsInt();
        synchronized (ORDERS) {
            for (Order o : ORDERS) {
                if (!o.cancelled && o.course == course && o.teeTime.equals(teeTime)) {
                    room -= o.players;
                }
            }
        }
        return room;
    }

    /** The course's tee times on that day that are still open. */
    private static List<String> openTimes(JsonObject course, LocalDate day) {
        List<String> open = new ArrayList<>();
        LocalDate today = LocalDate.now();
        if (day.isBefore(today) || !day.isBefore(today.plusDays(data.get("days_open").getAsInt()))) {
            return open;
        }
        for (JsonElement t : course.getAsJsonArray("ttimes")) {
            LocalDateTime teeTime = day.atTime(LocalTime.parse(t.getAsString()));
            if (teeTime.isAfter(LocalDateTime.now()) && room(course, teeTime) > 0) {
                open.add(t.getAsString());
            }
        }
        return open;
    }

    /** The cheapest price item at a tee time, or over the day's open times; null when none is open. */
    private static JsonObject cheapest(JsonObject course, LocalDate day, String ttime) {
        List<String> open = openTimes(course, day);
        JsonObject best = null;
        for (String t : open) {
            if (!ttime.isEmpty() && !ttime.equals(t)) {
                continue;
            }
            for (JsonElement p : course.getAsJsonArray("prices")) {
                int price = price(p.getAsJsonObject(), day, t);
                if (best == null || price < best.get("price").getAsInt()) {
                    best = new JsonObject();
                    best.addProperty("priceid", str(p.getAsJsonObject(), "priceid"));
                    best.addProperty("price", price);
                    best.addProperty("ttime", t);
                }
            }
        }
        return best;
    }

    private static boolean located(ApiStub.Call call) {
        return !call.get("lat").isEmpty() && !call.get("lng").isEmpty();
    }

    /** The channel a course is listed under: the one asked for, else its first; null when not in the one asked for. */
    private static String channelOf(JsonObject course, String wanted) {
        String first = "";
        for (JsonElement ch : data.getAsJsonArray("channels")) {
            if (ch.getAsJsonObject().getAsJsonArray("courses").contains(course.get("courseid"))) {
                String id = str(ch.getAsJsonObject(), "id");
                if (id.equals(wanted)) {
                    return id;
                }
                first = first.isEmpty() ? id : first;
            }
        }
        return wanted.isEmpty() ? first : null;
    }

    /** Kilometres from the position the app sent with the call (its common lat/lng), or "--". */
    private static String distance(ApiStub.Call call, JsonObject course) {
        if (!located(call)) {
            return "--";
        }
        double lat1 = Math.toRadians(Double.parseDouble(call.get("lat")));
        double lat2 = Math.toRadians(Double.parseDouble(str(course, "lat")));
        double dLng = Math.toRadians(Double.parseDouble(str(course, "lgt")) - Double.parseDouble(call.get("lng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(java.util.Locale.ROOT, "%.1f", 6371 * 2 * Math.asin(Math.sqrt(a)));
    }

    /** A course as a list row (model.CourseInfo) priced for that slot; null when nothing is open. */
    private static JsonObject listRow(ApiStub.Call call, JsonObject course, String channelid, LocalDate day, String ttime) {
        JsonObject best = cheapest(course, day, ttime);
        if (best == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseid", str(course, "courseid"));
        o.addProperty("name", str(course, "name"));
        o.addProperty("lat", str(course, "lat"));
        o.addProperty("lgt", str(course, "lgt"));
        o.addProperty("price", best.get("price").getAsString());
        o.addProperty("channelid", channelid);
        o.addProperty("course_pic", str(course, "course_pic"));
        o.addProperty("distance", distance(call, course));
        return o;
    }

    // ---- routes: browsing ----

    /** Banner sized for the screen width sent, hot provinces, and each channel's first courses for tomorrow. */
    private static Object home(ApiStub.Call call) {
        JsonObject banner = new JsonObject();
        int width = call.getInt("width", 0);
        banner.addProperty("url", str(data.getAsJsonObject("banner"), "url"));
        banner.addProperty("width", width);
        banner.addProperty("height", Math.round(width * data.getAsJsonObject("banner").get("ratio").getAsFloat()));
        JsonArray channels = new JsonArray();
        for (JsonElement ch : data.getAsJsonArray("channels")) {
            JsonObject channel = ch.getAsJsonObject();
            JsonArray rows = new JsonArray();
            for (JsonElement id : channel.getAsJsonArray("courses")) {
                JsonObject row = listRow(call, course(id.getAsString()), str(channel, "id"), LocalDate.now().plusDays(1), "");
                if (row != null) {
                    rows.add(row);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("name", str(channel, "name"));
            info.addProperty("id", str(channel, "id"));
            info.addProperty("courses_num", rows.size());
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(3, rows.size()); i++) {
                first.add(rows.get(i));
            }
            JsonObject o = new JsonObject();
            o.add("channel_info", info);
            o.add("courses", first);
            channels.add(o);
        }
        JsonObject o = ApiStub.ok();
        o.add("provinces", provinces(true));
        o.add("booking_course_top_ads", banner);
        o.add("channel_list", channels);
        return o;
    }

    /**
     * One page (idx from 1) of the courses in a province, a channel or matching a search, open on
     * the date (and at the tee time) sent, nearest first when the app sent its position; with
     * every tee time still open that day among them, for the app's time picker.
     */
    private static Object listCourses(ApiStub.Call call) {
        LocalDate day = date(call.get("date_str"));
        String pid = call.get("pid");
        String channelid = call.get("channelid");
        String search = call.get("search").trim();
        List<JsonObject> rows = new ArrayList<>();
        TreeSet<String> times = new TreeSet<>();
        for (JsonElement c : courses()) {
            JsonObject course = c.getAsJsonObject();
            String inChannel = channelOf(course, channelid);
            if (!pid.isEmpty() && !pid.equals(str(course, "prov_code"))
                    || inChannel == null
                    || !search.isEmpty() && !str(course, "name").contains(search) && !str(course, "geographical_position").contains(search)) {
                continue;
            }
            times.addAll(openTimes(course, day));
            JsonObject row = listRow(call, course, inChannel, day, call.get("ttime"));
            if (row != null) {
                rows.add(row);
            }
        }
        if (located(call)) {
            rows.sort((a, b) -> Double.compare(Double.parseDouble(str(a, "distance")), Double.parseDouble(str(b, "distance"))));
        }
        int size = Math.max(1, call.getInt("size", 15));
        int from = Math.max(0, call.getInt("idx", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        JsonArray ttimes = new JsonArray();
        times.forEach(ttimes::add);
        JsonObject o = ApiStub.ok();
        o.add("courses", page);
        o.add("ttimes", ttimes);
        return o;
    }

    /** The course and its price items for the slot sent; no items when the slot is not open. */
    private static Object detail(ApiStub.Call call) {
        JsonObject course = course(call.get("courseid"));
        LocalDate day = date(call.get("date_str"));
        String ttime = call.get("ttime");
        List<String> open = openTimes(course, day);
        JsonArray prices = new JsonArray();
        if (ttime.isEmpty() ? !open.isEmpty() : open.contains(ttime)) {
            for (JsonElement p : course.getAsJsonArray("prices")) {
                JsonObject item = p.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("channelid", "");
                o.addProperty("name", str(item, "name"));
                o.addProperty("price", String.valueOf(price(item, day, ttime)));
                o.addProperty("priceid", str(item, "priceid"));
                o.addProperty("price_contain", str(item, "price_contain"));
                o.addProperty("cancel_explain", str(item, "cancel_explain"));
                o.addProperty("predetermine_explain", str(item, "predetermine_explain"));
                o.addProperty("is_special", item.get("is_special").getAsInt());
                prices.add(o);
            }
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"courseid", "name", "geographical_position", "hole_info", "course_pic"}) {
            info.addProperty(key, str(course, key));
        }
        JsonObject o = ApiStub.ok();
        o.add("course_info", info);
        o.add("course_prices", prices);
        return o;
    }

    /** The lowest price of each open day (match.CoursePriceListResult). */
    private static Object pricesByDate(ApiStub.Call call) {
        JsonObject course = course(call.get("courseid"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < data.get("days_open").getAsInt(); i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            JsonObject best = cheapest(course, day, "");
            if (best != null) {
                best.remove("ttime");
                best.addProperty("date_str", day.format(DAY));
                list.add(best);
            }
        }
        JsonObject o = ApiStub.ok();
        o.add("course_prices", list);
        return o;
    }

    /** Each open tee time of the day with its lowest price (match.CourseTimeListResponse). */
    private static Object pricesByTime(ApiStub.Call call) {
        JsonObject course = course(call.get("courseid"));
        LocalDate day = date(call.get("date_str"));
        JsonArray list = new JsonArray();
        for (String t : openTimes(course, day)) {
            list.add(cheapest(course, day, t));
        }
        JsonObject o = ApiStub.ok();
        o.add("course_prices", list);
        return o;
    }

    /** The text that refuses a special price to this user, or null when the user may book it. */
    private static String specialRefusal(int uid, JsonObject item) {
        if (item.get("is_special").getAsInt() != 1) {
            return null;
        }
        synchronized (ORDERS) {
            for (Order o : ORDERS) {
                if (o.uid == uid && !o.cancelled) {
                    return str(item, "name") + "仅限首次订场的球友，您已有订场记录";
                }
            }
        }
        return null;
    }

    private static Object checkReserve(ApiStub.Call call) {
        String refusal = specialRefusal(call.signedIn().uid, priceItem(call.get("priceid"))[1]);
        JsonObject o = ApiStub.ok();
        o.addProperty("is_have_qualification_reserve", refusal == null ? 1 : 0);
        o.addProperty("tips_copywriting", refusal == null ? "" : refusal);
        o.addProperty("confirm_text", "知道了");
        o.addProperty("jump_url", "");
        return o;
    }

    /** model.CourseDetail; the founding day goes out in seconds, as the app reads it. */
    private static Object courseInfo(ApiStub.Call call) {
        JsonObject course = course(call.get("courseid"));
        JsonObject info = new JsonObject();
        for (String key : new String[]{"name", "mobile", "lgt", "lat", "geographical_position", "designer", "course_pattern",
                "course_area", "course_length", "hole_date", "course_grass", "green_grass", "course_details"}) {
            info.addProperty(key, str(course, key));
        }
        info.addProperty("course_create", String.valueOf(LocalDate.parse(str(course, "course_create"), DAY).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
        info.add("fairways", course.get("fairways"));
        JsonObject o = ApiStub.ok();
        o.add("info", info);
        return o;
    }

    // ---- routes: orders ----

    private static long seconds(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** 1 booked, 2 cancelled, 3 played (its tee time has passed); as model.Order reads them. */
    private static int status(Order o) {
        return o.cancelled ? 2 : o.teeTime.isAfter(LocalDateTime.now()) ? 1 : 3;
    }

    private static boolean canCancel(Order o) {
        return status(o) == 1 && LocalDateTime.now().plusHours(data.get("cancel_hours").getAsInt()).isBefore(o.teeTime);
    }

    /** An order as model.Order reads it. */
    private static JsonObject json(Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("sno", o.sno);
        j.addProperty("money", String.valueOf(o.money));
        j.addProperty("course_name", str(o.course, "name"));
        j.addProperty("courseid", str(o.course, "courseid"));
        j.addProperty("booking_time", String.valueOf(seconds(o.teeTime)));
        j.addProperty("booking_users", o.users);
        j.addProperty("booking_user_num", String.valueOf(o.players));
        j.addProperty("lgt", str(o.course, "lgt"));
        j.addProperty("lat", str(o.course, "lat"));
        j.addProperty("addtime", String.valueOf(seconds(o.added)));
        j.addProperty("geographical_position", str(o.course, "geographical_position"));
        j.addProperty("customer_service_mobile", str(data, "customer_service_mobile"));
        j.addProperty("is_can_cancel", canCancel(o) ? 1 : 0);
        j.addProperty("order_status", status(o));
        return j;
    }

    /**
     * Books players at an open tee time of the course for the price item sent and pays players x
     * price from the wallet with the pay password sent; too little money is answered with
     * error_code -10, which the app meets with its "balance too low" dialog.
     */
    private static Object placeOrder(ApiStub.Call call) {
        Accounts.User user = call.signedIn();
        JsonObject course = course(call.get("courseid"));
        JsonObject[] item = priceItem(call.get("pay_info_id"));
        if (item[0] != course) {
            throw new ApiStub.Refused("该价格不属于此球场");
        }
        if (call.get("date_str").isEmpty() || call.get("ttime").isEmpty()) {
            throw new ApiStub.Refused("请选择开球日期和时间");
        }
        LocalDate day = date(call.get("date_str"));
        String ttime = call.get("ttime");
        int players = call.getInt("booking_user_num", 0);
        if (players < 1) {
            throw new ApiStub.Refused("请选择打球人数");
        }
        if (call.get("booking_users").trim().isEmpty()) {
            throw new ApiStub.Refused("请填写球手姓名");
        }
        if (!call.get("mobile").matches("1\\d{10}")) {
            throw new ApiStub.Refused("请输入正确的手机号");
        }
        String refusal = specialRefusal(user.uid, item[1]);
        if (refusal != null) {
            throw new ApiStub.Refused(refusal);
        }
        Order o = new Order();
        synchronized (ORDERS) {
            if (!openTimes(course, day).contains(ttime)) {
                throw new ApiStub.Refused("该时段已不可预订");
            }
            o.teeTime = day.atTime(LocalTime.parse(ttime));
            int room = room(course, o.teeTime);
            if (players > room) {
                throw new ApiStub.Refused("该时段仅剩" + room + "个名额");
            }
            o.money = (long) price(item[1], day, ttime) * players;
            try {
                Wallet.pay(user.uid, o.money, call.get("password"), "订场");
            } catch (Wallet.TooLittleMoney e) {
                JsonObject short_ = new JsonObject();
                short_.addProperty("error_code", -10);
                short_.addProperty("error_descr", e.getMessage());
                return short_;
            }
            o.added = LocalDateTime.now();
            o.sno = "BK" + o.added.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", ORDERS.size() + 1);
            o.uid = user.uid;
            o.course = course;
            o.players = players;
            o.users = call.get("booking_users");
            o.mobile = call.get("mobile");
            o.remark = call.get("remark");
            ORDERS.add(o);
        }
        JsonObject r = ApiStub.ok();
        r.addProperty("sno", o.sno);
        r.addProperty("prompt_1", "预订成功");
        r.addProperty("prompt_2", str(course, "name") + " " + o.teeTime.format(DateTimeFormatter.ofPattern("M月d日 HH:mm"))
                + "，" + players + "人，已支付" + o.money + "钻石");
        r.addProperty("customer_service_mobile", str(data, "customer_service_mobile"));
        return r;
    }

    /** The user's orders, newest first, one page (idx from 1). */
    private static Object myOrders(ApiStub.Call call) {
        int uid = call.signedIn().uid;
        List<Order> mine = new ArrayList<>();
        synchronized (ORDERS) {
            for (Order o : ORDERS) {
                if (o.uid == uid) {
                    mine.add(0, o);
                }
            }
        }
        int size = Math.max(1, call.getInt("size", 15));
        int from = Math.max(0, call.getInt("idx", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            page.add(json(mine.get(i)));
        }
        JsonObject o = ApiStub.ok();
        o.add("orders", page);
        return o;
    }

    private static Order order(ApiStub.Call call) {
        int uid = call.signedIn().uid;
        synchronized (ORDERS) {
            for (Order o : ORDERS) {
                if (o.uid == uid && o.sno.equals(call.get("sno"))) {
                    return o;
                }
            }
        }
        throw new ApiStub.Refused("订单不存在");
    }

    private static Object orderInfo(ApiStub.Call call) {
        JsonObject o = ApiStub.ok();
        o.add("info", json(order(call)));
        return o;
    }

    /** Cancels a booked order until cancel_hours before its tee time and refunds what it cost. */
    private static Object cancelOrder(ApiStub.Call call) {
        Order o = order(call);
        synchronized (ORDERS) {
            if (!canCancel(o)) {
                throw new ApiStub.Refused(status(o) == 1 ? "开球前" + data.get("cancel_hours").getAsInt() + "小时内不能取消" : "该订单不能取消");
            }
            o.cancelled = true;
            Wallet.credit(o.uid, o.money);
        }
        return ApiStub.ok();
    }

    /**
     * The users' wallets (diamonds) and pay passwords, for the pay panel (pay/GolfBPayKeyboardAcitity)
     * and whatever the app pays with them. A wallet starts empty: nothing in the app credits it,
     * only a test's own call to {@link #credit}. They are kept in the JVM's system properties
     * (under "stubs.wallet.") so that a test's call reaches the stand-in even from another
     * Robolectric class loader than the one serving.
     */
    public static class Wallet {

        /** Too little money in the wallet for a payment. */
        static class TooLittleMoney extends ApiStub.Refused {
            TooLittleMoney() {
                super("您的钻石余额不足");
            }
        }

        static void register() {
            ApiStub.route("user/get_my_account_info/", Wallet::accountInfo);
            ApiStub.route("consumption/verificationUserPayPassword/", call -> {
                checkPassword(call.signedIn().uid, call.get("password"));
                return ApiStub.ok();
            });
            ApiStub.route("consumption/user_set_pay_password/", Wallet::setPassword);
        }

        private static String get(String key) {
            return System.getProperty("stubs.wallet." + key);
        }

        public static long balance(int uid) {
            String v = get("balance." + uid);
            return v == null ? 0 : Long.parseLong(v);
        }

        /** Only tests call this: puts diamonds into a user's wallet (also used for refunds). */
        public static void credit(int uid, long amount) {
            synchronized (System.getProperties()) {
                System.setProperty("stubs.wallet.balance." + uid, String.valueOf(balance(uid) + amount));
            }
        }

        /** Gold coins, a second balance of the wallet (guessing rooms are paid in it, stubs.Guessing). */
        public static long gold(int uid) {
            String v = get("gold." + uid);
            return v == null ? 0 : Long.parseLong(v);
        }

        /** Only tests call this: puts gold coins into a user's wallet. */
        public static void creditGold(int uid, long amount) {
            synchronized (System.getProperties()) {
                System.setProperty("stubs.wallet.gold." + uid, String.valueOf(gold(uid) + amount));
            }
        }

        /** Takes gold coins from the wallet; refuses too little gold. */
        static void spendGold(int uid, long amount) {
            synchronized (System.getProperties()) {
                if (gold(uid) < amount) {
                    throw new ApiStub.Refused("您的金币余额不足");
                }
                System.setProperty("stubs.wallet.gold." + uid, String.valueOf(gold(uid) - amount));
            }
        }

        private static void checkPassword(int uid, String password) {
            String set = get("password." + uid);
            if (set == null) {
                throw new ApiStub.Refused("您还没有设置支付密码");
            }
            if (!set.equals(password)) {
                throw new ApiStub.Refused("支付密码错误，请重新输入");
            }
        }

        /** Takes amount from the wallet after checking the pay password; refuses too little money. remark names it in the purchase history. */
        public static void pay(int uid, long amount, String password, String remark) {
            checkPassword(uid, password);
            synchronized (System.getProperties()) {
                if (balance(uid) < amount) {
                    throw new TooLittleMoney();
                }
                System.setProperty("stubs.wallet.balance." + uid, String.valueOf(balance(uid) - amount));
            }
            Profile.logPurchase(uid, amount, remark);
        }

        /** model.Wallet: the balance as money, and whether a pay password is set. */
        private static Object accountInfo(ApiStub.Call call) {
            int uid = call.signedIn().uid;
            JsonObject info = new JsonObject();
            info.addProperty("userid", uid);
            info.addProperty("gold", String.valueOf(gold(uid)));
            info.addProperty("money", String.valueOf(balance(uid)));
            info.addProperty("is_set_pay_password", get("password." + uid) == null ? 0 : 1);
            JsonObject o = ApiStub.ok();
            o.add("info", info);
            // No recharge page is served: only a test's own call credits a wallet.
            o.addProperty("recharge_url", "");
            return o;
        }

        private static Object setPassword(ApiStub.Call call) {
            int uid = call.signedIn().uid;
            if (!call.get("password").matches("\\d{6}")) {
                throw new ApiStub.Refused("支付密码须为6位数字");
            }
            System.setProperty("stubs.wallet.password." + uid, call.get("password"));
            return ApiStub.ok();
        }
    }
}
