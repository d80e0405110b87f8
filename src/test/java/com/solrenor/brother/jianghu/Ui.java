package com.solrenor.brother.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.SetPayPasswordRequest;
import com.solrenor.brother.ui.ad.InterstitialActivity;
import com.solrenor.brother.widget.NumberPwdKeyboardView;
import com.solrenor.brother.widget.PayNumberPwdTextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.Screens;
import start.SignIn;
import stubs.Booking;

/** What the area's tests do on screens: find shown text (dialogs and popups too), follow started screens, read served pages. */
final class Ui {

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The shown view with exactly this text in view's tree; null if none. */
    static View find(View view, String text) {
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

    /** The shown view with this text in the topmost window that has one (screens, dialogs, popups). */
    static View anywhere(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static View waitText(String text) {
        assertTrue("nowhere shows \"" + text + "\"", Screens.waitFor(() -> anywhere(text) != null, 10000));
        return anywhere(text);
    }

    /** Taps the text where a person would: the nearest view around it that takes taps, or its row in a list. */
    static void click(String text) {
        View v = waitText(text);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** The next screen the app started, checked to be cls (past the ad the main screen shows by itself). */
    static Intent next(Class<?> cls) {
        Intent it = Screens.nextStarted(10000);
        while (it != null && it.getComponent().getClassName().equals(InterstitialActivity.class.getName())) {
            it = Screens.nextStarted(10000);
        }
        assertNotNull("nothing started, expected " + cls.getSimpleName(), it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Hands what a screen started for a result back to the screen that started it. */
    static void answer(Activity caller, Intent started, Activity done) {
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The web view on the activity's screen. */
    static WebView web(Activity activity) {
        List<View> all = new ArrayList<>();
        all.add(activity.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof WebView) {
                return (WebView) all.get(i);
            }
            for (int j = 0; all.get(i) instanceof ViewGroup && j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
                all.add(((ViewGroup) all.get(i)).getChildAt(j));
            }
        }
        throw new AssertionError("no web view");
    }

    /** A page as a browser gets it: GET, or POST of a form's fields when form is not null. */
    static String get(String url, Map<String, String> headers, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                headers.forEach(c::setRequestProperty);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page a web view last loaded, fetched as the web view would (with the headers it was given). */
    static String page(WebView web) {
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        return get(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders(), null);
    }

    /** The first link on the page whose address starts with prefix, as the page's HTML writes it. */
    static String link(String page, String prefix) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        assertTrue("no link " + prefix, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Taps a link of the page in the web view: the web view asks the page's client first. */
    static void tap(WebView web, String url) {
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /** Registers a user with this nickname (the password is made from the phone); gives the uid. */
    static int user(String phone, String nickname) {
        return SignIn.register(phone, "pw" + phone.substring(5), nickname).uid;
    }

    /** Signs the user in (registering a new one named by the phone), as the login screen does; gives the uid. */
    static int signIn(String phone) {
        return SignIn.signIn(phone, "pw" + phone.substring(5)).uid;
    }

    /** A signed-in user with a pay password and diamonds in the wallet. */
    static int payer(String phone, String payPassword, long diamonds) {
        int uid = signIn(phone);
        SetPayPasswordRequest set = new SetPayPasswordRequest();
        set.password = payPassword;
        assertTrue(SignIn.call(set, BaseResponse.class).error_code > 0);
        Booking.Wallet.credit(uid, diamonds);
        return uid;
    }

    /** Confirms the pay dialog, types the password on the pay panel, and hands it back to the screen. */
    static void pay(Activity screen, String password) {
        click("支付");
        Intent started = next(com.solrenor.brother.pay.GolfBPayKeyboardAcitity.class);
        Activity panel = Screens.open(started);
        PayNumberPwdTextView cells = panel.findViewById(R.id.golfb_pay_keyboard_editview_id);
        assertTrue(Screens.waitFor(() -> cells.getChildCount() == 6, 5000));
        NumberPwdKeyboardView keys = panel.findViewById(R.id.golfb_pay_keyboard_view_id);
        for (char c : password.toCharArray()) {
            find(keys, String.valueOf(c)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        assertTrue(Screens.waitFor(panel::isFinishing, 10000));
        answer(screen, started, panel);
    }
}
