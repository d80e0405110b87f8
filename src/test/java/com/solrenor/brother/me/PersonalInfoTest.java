package com.solrenor.brother.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.ui.me.GamePersonDetailInfoActivity;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.widget.ListItem2Layout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import start.Screens;
import stubs.ApiStub;

/** Job 2: personal info, its edit screen, the avatar, the QR code and the real-name info for matches. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        ApiStub.start();
        Me.freshFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static Activity personalInfo(String nickname) {
        Activity info = Me.open(PersonalInfoActivity.class);
        assertTrue(Screens.waitFor(() -> Me.shows(info, nickname), 10000));
        return info;
    }

    @Test
    public void nicknameAndGenderAreChanged() {
        Me.newUser("Fay");
        Activity info = personalInfo("Fay");
        info.findViewById(R.id.nickname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        Activity modify = Me.open(edit.intent);
        ((EditText) modify.findViewById(R.id.pim_edit)).setText("Faye");
        modify.findViewById(R.id.rightbutton).performClick();
        assertTrue(Screens.waitFor(modify::isFinishing, 10000));
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> Me.shows(info, "Faye"), 10000));

        info.findViewById(R.id.gender).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Screens.waitFor(() -> Me.shows(info, "女"), 10000));
        assertEquals("Faye", UserPrefs.getNickname(info));
        assertEquals(1, UserPrefs.getGender(info));
    }

    @Test
    public void avatarTakenWithTheCameraIsUploaded() throws Exception {
        Me.newUser("Gus");
        Activity info = personalInfo("Gus");
        info.findViewById(R.id.cover).performClick();
        Me.tapPopup("用手机拍照");
        Me.answerWithPicture(info); // the camera
        Me.answerWithPicture(info); // the crop screen
        assertTrue(Screens.waitFor(() -> Me.toasted("头像上传成功"), 10000));
        assertTrue(Screens.waitFor(() -> UserPrefs.getCover(info).startsWith("https://apis.service.example/static/avatar_"), 10000));
    }

    @Test
    public void qrCodeScreenShowsTheUsersCode() {
        Me.newUser("Hal");
        Activity info = personalInfo("Hal");
        info.findViewById(R.id.qrcode).performClick();
        Activity qr = Me.open(Screens.nextStarted(5000));
        ImageView code = qr.findViewById(R.id.qrcode);
        assertTrue(Me.shows(qr, "Hal"));
        assertTrue(Screens.waitFor(() -> code.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void matchInfoNeedsARealNameAndCompletesTheProfile() throws Exception {
        Me.newUser("Ivy");
        Activity info = personalInfo("Ivy");
        assertTrue(Screens.waitFor(() -> Me.shows(info, "未完善"), 10000));
        info.findViewById(R.id.game_person_detail_info).performClick();
        Intent next = Screens.nextStarted(5000);
        assertEquals(GamePersonDetailInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity form = Me.open(next);
        ListItem2Layout phone = form.findViewById(R.id.game_person_detail_info_phone);
        assertTrue("the account's mobile", Screens.waitFor(() -> phone.getRightContentView().getText().length() == 11, 10000));

        form.findViewById(R.id.game_person_detail_info_savebtn).performClick();
        assertTrue(Me.toasted("请填写真实姓名"));

        ((ListItem2Layout) form.findViewById(R.id.game_person_detail_info_realname)).getRightEditTextView().setText("李艾薇");
        ((ListItem2Layout) form.findViewById(R.id.game_person_detail_info_idnumber)).getRightEditTextView().setText("11010519900307123X");
        form.findViewById(R.id.game_person_detail_info_cover).performClick();
        Me.tapPopup("用手机拍照");
        Me.answerWithPicture(form);
        Me.answerWithPicture(form);
        form.findViewById(R.id.game_person_detail_info_savebtn).performClick();
        assertTrue(Screens.waitFor(() -> Me.toasted("保存成功") && form.isFinishing(), 10000));

        Activity again = personalInfo("Ivy");
        assertTrue(Screens.waitFor(() -> Me.shows(again, "已完善"), 10000));
    }
}
