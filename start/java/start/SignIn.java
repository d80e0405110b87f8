package start;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.LoginRequest;
import com.solrenor.brother.request.RegCodeRequest;
import com.solrenor.brother.request.RegisterRequest;

import org.robolectric.RuntimeEnvironment;

import stubs.Accounts;

/**
 * Registers (if new) and logs in a user against the API stand-in through the app's own ApiClient,
 * then keeps the session as the app's login screen does.
 */
public class SignIn {

    /** Sends req through ApiClient.requestAsync, as the screens do, and waits for the answer. */
    public static BaseResponse call(ApiRequest req, Class<? extends BaseResponse> type) {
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
        assertTrue("no answer from " + req.getUrl(), Screens.waitFor(() -> result[0] != null, 20000));
        return result[0];
    }

    public static UserInfoResponse register(String phone, String password, String nickname) {
        RegCodeRequest codeReq = new RegCodeRequest();
        codeReq.name = phone;
        call(codeReq, BaseResponse.class);
        RegisterRequest reg = new RegisterRequest();
        reg.name = phone;
        reg.password = password;
        reg.nickname = nickname;
        reg.code = Accounts.codeSentTo(phone);
        return (UserInfoResponse) call(reg, UserInfoResponse.class);
    }

    public static UserInfoResponse login(String phone, String password) {
        LoginRequest login = new LoginRequest();
        login.name = phone;
        login.password = password;
        return (UserInfoResponse) call(login, UserInfoResponse.class);
    }

    /** Registers the user if new, logs in, and stores the session as LoginBrotherActivity does. */
    public static UserInfoResponse signIn(String phone, String password) {
        UserInfoResponse user = login(phone, password);
        if (user.error_code <= 0) {
            register(phone, password, phone);
            user = login(phone, password);
        }
        assertTrue(user.error_descr, user.error_code > 0);
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.setUid(context, user.uid);
        UserPrefs.setSid(context, user.sid);
        UserPrefs.setLoginState(context, true);
        UserPrefs.setUsername(context, phone);
        UserPrefs.setUserpwd(context, password);
        UserPrefs.saveUserInfo(context, user);
        return user;
    }
}
