package com.solrenor.brother.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.LoginRequest;
import com.solrenor.brother.request.RegCodeRequest;
import com.solrenor.brother.request.RegisterRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Accounts;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void startStub() {
        ApiStub.start();
    }

    /** Sends req through ApiClient.requestAsync, as the screens do, and waits for the answer. */
    static BaseResponse call(ApiRequest req, Class<? extends BaseResponse> type) {
        Context context = RuntimeEnvironment.getApplication();
        BaseResponse[] result = new BaseResponse[1];
        new ApiClient(context).requestAsync(req, type, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                result[0] = (BaseResponse) data;
            }

            @Override
            public void onFailure(int statusCode, String responseText) {
                throw new AssertionError("request failed: " + req.getUrl());
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer from " + req.getUrl(), result[0]);
        return result[0];
    }

    private static UserInfoResponse login(String name, String password) {
        LoginRequest login = new LoginRequest();
        login.name = name;
        login.password = password;
        return (UserInfoResponse) call(login, UserInfoResponse.class);
    }

    @Test
    public void registerThenLogin() {
        RegCodeRequest codeReq = new RegCodeRequest();
        codeReq.name = "13800000001";
        assertTrue(call(codeReq, BaseResponse.class).error_code > 0);

        RegisterRequest reg = new RegisterRequest();
        reg.name = "13800000001";
        reg.password = "secret1";
        reg.nickname = "Ann";
        reg.code = Accounts.codeSentTo("13800000001");
        UserInfoResponse registered = (UserInfoResponse) call(reg, UserInfoResponse.class);
        assertTrue(registered.error_descr, registered.error_code > 0);

        UserInfoResponse user = login("13800000001", "secret1");
        assertTrue(user.error_code > 0);
        assertEquals(registered.uid, user.uid);
        assertEquals("Ann", user.nickname);
        assertTrue(user.sid != null && !user.sid.isEmpty());
    }

    @Test
    public void wrongPasswordAndWrongCodeAreRefused() {
        RegCodeRequest codeReq = new RegCodeRequest();
        codeReq.name = "13800000002";
        call(codeReq, BaseResponse.class);
        RegisterRequest reg = new RegisterRequest();
        reg.name = "13800000002";
        reg.password = "secret2";
        reg.code = "wrong";
        BaseResponse refused = call(reg, UserInfoResponse.class);
        assertTrue(refused.error_code <= 0);
        assertEquals("验证码错误", refused.error_descr);

        reg.code = Accounts.codeSentTo("13800000002");
        assertTrue(call(reg, UserInfoResponse.class).error_code > 0);
        UserInfoResponse wrong = login("13800000002", "nope");
        assertTrue(wrong.error_code <= 0);
        assertEquals("用户名或密码错误", wrong.error_descr);
    }
}
