package com.solrenor.brother.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.BookingResultResponse;
import com.solrenor.brother.match.CoursePriceResult;
import com.solrenor.brother.match.OrderListResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.CourseDetailRequest;
import com.solrenor.brother.request.MyBookingOrderListRequest;
import com.solrenor.brother.request.PlaceCourseOrderRequest;
import com.solrenor.brother.request.SetPayPasswordRequest;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseActivity;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseDetailActivity;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseFillOrderActivity;
import com.solrenor.brother.ui.bookcourse.BrotherBookOrderListActivity;
import com.solrenor.brother.ui.bookcourse.BrotherBookProvinceActivity;
import com.solrenor.brother.widget.NumberPwdKeyboardView;
import com.solrenor.brother.widget.PayNumberPwdTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Booking;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private static final String DAY2 = LocalDate.now().plusDays(2).toString();

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The shown view with exactly this text, in view's tree; null if none. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static void waitShows(Activity a, String text) {
        assertTrue("no \"" + text + "\" on " + a.getClass().getSimpleName(), Screens.waitFor(() -> shows(a, text), 10000));
    }

    /** The shown view with this id in the topmost window holding one (dialogs and popups too). */
    private static View top(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static View waitTop(int id) {
        assertTrue(Screens.waitFor(() -> top(id) != null, 10000));
        return top(id);
    }

    /** Clicks the list row holding this text. */
    private static void clickRow(Activity a, String text) {
        waitShows(a, text);
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The next screen the app started, checked to be cls. */
    private static Intent next(Class<?> cls) {
        Intent it = Screens.nextStarted(10000);
        assertNotNull("nothing started, expected " + cls.getSimpleName(), it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Hands what a screen started for a result returned back to the screen that started it. */
    private static void answer(Activity caller, Intent started, Activity picker) {
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static UserInfoResponse payer(String phone, String payPassword, long diamonds) {
        UserInfoResponse user = SignIn.signIn(phone, "pw" + phone.substring(5));
        SetPayPasswordRequest set = new SetPayPasswordRequest();
        set.password = payPassword;
        assertTrue(SignIn.call(set, BaseResponse.class).error_code > 0);
        Booking.Wallet.credit(user.uid, diamonds);
        return user;
    }

    /** Types digits on the pay panel's own keyboard, a key at a time as a person does (the panel checks 50 ms after a key). */
    private static void type(Activity panel, String digits) {
        PayNumberPwdTextView cells = panel.findViewById(R.id.golfb_pay_keyboard_editview_id);
        assertTrue(Screens.waitFor(() -> cells.getChildCount() == 6, 5000));
        NumberPwdKeyboardView keys = panel.findViewById(R.id.golfb_pay_keyboard_view_id);
        for (char c : digits.toCharArray()) {
            find(keys, String.valueOf(c)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    /** Taps pay on the order form and confirms the amount; gives the pay panel the app started. */
    private static Intent confirmPay(Activity form, String total) {
        form.findViewById(R.id.booking_fill_order_pay_btn).performClick();
        assertEquals("订场需要支付 " + total + " 钻石", ((TextView) waitTop(R.id.confirm_dialog_message)).getText().toString());
        top(R.id.confirm_dialog_positive).performClick();
        return next(com.solrenor.brother.pay.GolfBPayKeyboardAcitity.class);
    }

    /** Enters the right password on the pay panel, which closes and hands it to the order form. */
    private static void enter(Activity form, Intent started, Activity panel, String password) {
        type(panel, password);
        assertTrue(Screens.waitFor(panel::isFinishing, 10000));
        answer(form, started, panel);
    }

    @Test
    public void homeShowsHotProvincesAndChannelsAndItsBannerLinkOpensACourse() throws Exception {
        SignIn.signIn("13917000001", "pw7000001");
        Activity home = Screens.open(intent(BrotherBookCourseActivity.class));
        waitShows(home, "珠三角热门球场");
        assertTrue(shows(home, "广东") && shows(home, "海南") && shows(home, "翠湖山高尔夫球会"));
        assertFalse("not a hot province", shows(home, "云南"));
        assertFalse("a channel shows its first three", shows(home, "白鹭洲乡村高尔夫"));

        find(home.getWindow().getDecorView(), "点击查看更多").performClick();
        Activity channel = Screens.open(next(com.solrenor.brother.ui.bookcourse.BrotherBookCourseListActivity.class));
        waitShows(channel, "白鹭洲乡村高尔夫");

        WebView banner = home.findViewById(R.id.booking_course_home_topad_webview);
        String page;
        try (InputStream in = new URL(shadowOf(banner).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(golfb://bookcourse/detail[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link.group(1)));
        waitShows(Screens.open(next(BrotherBookCourseDetailActivity.class)), "翠湖山高尔夫球会");
    }

    @Test
    public void provinceListsItsCoursesAndATeeTimeNarrowsThem() {
        SignIn.signIn("13917000002", "pw7000002");
        Activity provinces = Screens.open(intent(BrotherBookProvinceActivity.class));
        clickRow(provinces, "广东");
        Intent it = next(com.solrenor.brother.ui.bookcourse.BrotherBookCourseListActivity.class);
        assertEquals("44", it.getStringExtra("pid"));
        Activity list = Screens.open(it);
        waitShows(list, "翠湖山高尔夫球会");
        waitShows(list, "松涛谷高尔夫球场");
        assertFalse(shows(list, "燕栖湖高尔夫球会"));

        list.findViewById(R.id.brother_booking_course_list_starttime).performClick();
        Intent timesIntent = next(com.solrenor.brother.ui.bookcourse.SelectTtimeActivity.class);
        Activity times = Screens.open(timesIntent);
        ((View) find(times.getWindow().getDecorView(), "06:30").getParent()).performClick();
        answer(list, timesIntent, times);
        assertTrue(Screens.waitFor(() -> !shows(list, "翠湖山高尔夫球会"), 10000));
        assertTrue(shows(list, "松涛谷高尔夫球场") && shows(list, "06:30"));
    }

    @Test
    public void detailTakesADateAndATeeTimeFromThePickersAndOpensTheCourseInfo() {
        SignIn.signIn("13917000003", "pw7000003");
        Activity detail = Screens.open(intent(BrotherBookCourseDetailActivity.class).putExtra("courseid", "101"));
        waitShows(detail, "18洞 标准价");

        detail.findViewById(R.id.brother_booking_course_detail_startday).performClick();
        Intent dateIntent = next(com.solrenor.brother.ui.bookcourse.SelectDateActivity.class);
        Activity dates = Screens.open(dateIntent);
        LocalDate day2 = LocalDate.parse(DAY2);
        View month = find(dates.getWindow().getDecorView(), day2.getYear() + "年" + day2.getMonthValue() + "月");
        View cell = find((View) month.getParent(), String.valueOf(day2.getDayOfMonth()));
        assertTrue("the day's price", ((TextView) ((ViewGroup) cell.getParent()).getChildAt(1)).getText().toString().startsWith("¥"));
        ((View) cell.getParent()).performClick();
        assertEquals(DAY2, shadowOf(dates).getResultIntent().getStringExtra("select_date"));
        answer(detail, dateIntent, dates);
        waitShows(detail, com.solrenor.brother.util2.DateTimeUtils.formatChineseDate(DAY2));

        detail.findViewById(R.id.brother_booking_course_detail_starttime).performClick();
        Intent timeIntent = next(com.solrenor.brother.ui.bookcourse.SelectTtimeActivity.class);
        Activity times = Screens.open(timeIntent);
        ((View) find(times.getWindow().getDecorView(), "13:00").getParent()).performClick();
        answer(detail, timeIntent, times);
        waitShows(detail, "13:00");
        waitShows(detail, "首订特惠");

        detail.findViewById(R.id.brother_booking_course_detail_courseinfo).performClick();
        Activity info = Screens.open(next(com.solrenor.brother.ui.bookcourse.BrotherBookCourseInfoActivity.class));
        waitShows(info, "林岳川");
        assertTrue(shows(info, "广东省深圳市翠湖山路 88 号"));
    }

    @Test
    public void anOrderIsPaidFromTheWalletThroughThePayPanel() {
        UserInfoResponse user = payer("13917000004", "135790", 5000);
        Activity detail = Screens.open(intent(BrotherBookCourseDetailActivity.class)
                .putExtra("courseid", "101").putExtra("date", DAY2).putExtra("ttime", "08:00"));
        waitShows(detail, "首订特惠");
        View row = (View) find(detail.getWindow().getDecorView(), "首订特惠").getParent().getParent();
        row.findViewById(R.id.brother_booking_course_detail_book_btn).performClick();
        waitTop(R.id.brother_booking_info_confirm_page_conform_btn).performClick();

        Intent formIntent = next(BrotherBookCourseFillOrderActivity.class);
        int price = Integer.parseInt(((CoursePriceResult.CoursePriceItem) formIntent.getSerializableExtra("pricebean")).price);
        Activity form = Screens.open(formIntent);
        waitShows(form, price + "钻石");
        form.findViewById(R.id.booking_fill_order_usernum_del_btn).performClick();
        waitShows(form, "1人");
        form.findViewById(R.id.booking_fill_order_usernum_add_btn).performClick();
        waitShows(form, "2人");
        waitShows(form, 2 * price + "钻石");

        form.findViewById(R.id.booking_fill_order_username_layout).performClick();
        Intent namesIntent = next(com.solrenor.brother.ui.bookcourse.BrotherBookAddUserActivity.class);
        Activity names = Screens.open(namesIntent);
        ViewGroup rows = names.findViewById(R.id.brother_booking_fill_order_add_user_content);
        ((TextView) rows.getChildAt(2).findViewById(R.id.fill_order_add_user_item_edittext)).setText("Li Lei");
        names.findViewById(R.id.rightbutton).performClick();
        answer(form, namesIntent, names);
        waitShows(form, "13917000004,Li Lei");

        Intent panelIntent = confirmPay(form, String.valueOf(2 * price));
        enter(form, panelIntent, Screens.open(panelIntent), "135790");
        Activity success = Screens.open(next(com.solrenor.brother.ui.bookcourse.BrotherBookSuccessActivity.class));
        waitShows(success, "预订成功");
        assertEquals(5000 - 2 * price, Booking.Wallet.balance(user.uid));

        row.findViewById(R.id.brother_booking_course_detail_book_btn).performClick();
        assertTrue("a first-booking price once booked", ((TextView) waitTop(R.id.confirm_dialog_message)).getText().toString().contains("仅限首次订场"));
    }

    @Test
    public void myOrderShowsItsDetailHandsTheCourseToAMapAndCancelsWithARefund() {
        UserInfoResponse user = payer("13917000005", "224466", 3000);
        PlaceCourseOrderRequest order = new PlaceCourseOrderRequest();
        order.courseid = "102";
        order.pay_info_id = "102-1";
        order.date_str = DAY2;
        order.ttime = "08:30";
        order.booking_user_num = 1;
        order.booking_users = "Han Mei";
        order.mobile = "13917000005";
        order.password = "224466";
        String sno = ((BookingResultResponse) SignIn.call(order, BookingResultResponse.class)).sno;
        long paid = 3000 - Booking.Wallet.balance(user.uid);

        Activity list = Screens.open(intent(BrotherBookOrderListActivity.class));
        waitShows(list, "订单号：" + sno);
        assertTrue(shows(list, "已接单") && shows(list, "实付：" + paid + "钻石"));
        clickRow(list, "南湾海景高尔夫俱乐部");
        Intent detailIntent = next(com.solrenor.brother.ui.bookcourse.BrotherBookOrderDetailActivity.class);
        Activity detail = Screens.open(detailIntent);
        waitShows(detail, "打球人数：1人");
        assertTrue(shows(detail, "Han Mei") && shows(detail, "广东省珠海市南湾大道 6 号"));

        detail.findViewById(R.id.order_detail_course_navigation_btn).performClick();
        View[] baidu = new View[1];
        assertTrue(Screens.waitFor(() -> WindowManagerGlobal.getInstance().getWindowViews().stream()
                .anyMatch(w -> (baidu[0] = find(w, "百度地图")) != null), 5000));
        baidu[0].performClick();
        Intent map = Screens.nextStarted(5000);
        assertTrue(map.getDataString(), map.getDataString().startsWith("baidumap://map/navi?") && map.getDataString().endsWith("location=22.2305,113.5512"));

        detail.findViewById(R.id.order_detail_cancle_btn).performClick();
        waitTop(R.id.confirm_dialog_positive).performClick();
        assertTrue(Screens.waitFor(detail::isFinishing, 10000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, Booking.Wallet.balance(user.uid));
        answer(list, detailIntent, detail);
        waitShows(list, "已取消");
    }

    @Test
    public void aWrongPayPasswordAndTooLittleMoneyAreRefused() {
        payer("13917000006", "112233", 100);
        CourseDetailRequest slot = new CourseDetailRequest();
        slot.courseid = "103";
        slot.date_str = DAY2;
        slot.ttime = "07:00";
        CoursePriceResult.CoursePriceItem price = ((CoursePriceResult) SignIn.call(slot, CoursePriceResult.class)).course_prices.get(0);
        Activity form = Screens.open(intent(BrotherBookCourseFillOrderActivity.class).putExtra("courseid", "103")
                .putExtra("coursename", "松涛谷高尔夫球场").putExtra("bookingdate", DAY2).putExtra("ttime", "07:00").putExtra("pricebean", price));
        Intent panelIntent = confirmPay(form, price.price);
        Activity panel = Screens.open(panelIntent);
        type(panel, "332211");
        assertTrue(Screens.waitFor(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Screens.waitFor(() -> ((PayNumberPwdTextView) panel.findViewById(R.id.golfb_pay_keyboard_editview_id)).getPwd().isEmpty(), 5000));
        assertFalse(panel.isFinishing());

        enter(form, panelIntent, panel, "112233");
        assertEquals("您的钻石余额不足，请到我的钱包进行充值！", ((TextView) waitTop(R.id.confirm_dialog_message)).getText().toString());
        assertTrue(((OrderListResponse) SignIn.call(new MyBookingOrderListRequest(), OrderListResponse.class)).orders.isEmpty());
    }
}
