package com.solrenor.brother.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** Two users of the chat tests: "me" on this phone, and a friend who acts from elsewhere. */
abstract class ChatUsers {
    private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.nanoTime() % 1000000));
    final Application app = RuntimeEnvironment.getApplication();
    UserInfoResponse me;
    ServiceController<PushService> push;

    @Before
    public void startStub() {
        ApiStub.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopPush() {
        if (push != null) {
            push.destroy();
        }
    }

    static String newPhone() {
        return String.format("136%08d", NEXT_PHONE.incrementAndGet() % 100000000);
    }

    static UserInfoResponse someone(String nickname) {
        return SignIn.register(newPhone(), "pw123456", nickname);
    }

    /** Signs me in and runs the push service that the launcher starts, as a login does. */
    void signInWithPush(String nickname) {
        String phone = newPhone();
        SignIn.register(phone, "pw123456", nickname);
        me = SignIn.signIn(phone, "pw123456");
        com.solrenor.brother.push.PushServiceLauncher.startPush(app, "" + me.uid);
        runPushService();
    }

    void runPushService() {
        Intent started = shadowOf(app).getNextStartedService();
        push = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        assertTrue("push connected", PushService.connected);
    }

    /** Sends a request as another signed-in user would from their phone. */
    BaseResponse as(UserInfoResponse user, ApiRequest request, Class<? extends BaseResponse> type) {
        String mine = UserPrefs.getSid(app);
        UserPrefs.setSid(app, user.sid);
        try {
            return SignIn.call(request, type);
        } finally {
            UserPrefs.setSid(app, mine);
        }
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this id (list rows share ids). */
    static View shownWithId(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(android.app.Activity activity, String text) {
        return Screens.waitFor(() -> withText(activity.getWindow().getDecorView(), text) != null, 15000);
    }
}
