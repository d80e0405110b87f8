package com.solrenor.brother.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.RegCodeRequest;
import com.solrenor.brother.request.RegisterRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.SignIn;
import stubs.Accounts;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void startStub() {
        ApiStub.start();
    }

    @Test
    public void registerThenLogin() {
        UserInfoResponse registered = SignIn.register("13800000001", "secret1", "Ann");
        assertTrue(registered.error_descr, registered.error_code > 0);

        UserInfoResponse user = SignIn.login("13800000001", "secret1");
        assertTrue(user.error_code > 0);
        assertEquals(registered.uid, user.uid);
        assertEquals("Ann", user.nickname);
        assertTrue(user.sid != null && !user.sid.isEmpty());
    }

    @Test
    public void wrongPasswordAndWrongCodeAreRefused() {
        RegCodeRequest codeReq = new RegCodeRequest();
        codeReq.name = "13800000002";
        SignIn.call(codeReq, BaseResponse.class);
        RegisterRequest reg = new RegisterRequest();
        reg.name = "13800000002";
        reg.password = "secret2";
        reg.code = "wrong";
        BaseResponse refused = SignIn.call(reg, UserInfoResponse.class);
        assertTrue(refused.error_code <= 0);
        assertEquals("验证码错误", refused.error_descr);

        reg.code = Accounts.codeSentTo("13800000002");
        assertTrue(SignIn.call(reg, UserInfoResponse.class).error_code > 0);
        UserInfoResponse wrong = SignIn.login("13800000002", "nope");
        assertTrue(wrong.error_code <= 0);
        assertEquals("用户名或密码错误", wrong.error_descr);
    }

    @Test
    public void aDownloadTheServerRefusesLeavesNoFile() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File file = new java.io.File(app.getCacheDir(), "missing.png");
        new ApiClient(app).downloadFile("https://apis.service.example/static/missing.png", file.getPath());
        assertFalse(file.exists()); // the server's 404 is no file
    }
}
