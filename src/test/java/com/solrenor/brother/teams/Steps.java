package com.solrenor.brother.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.CreateTeamRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Teams;

/** What a person does on the team screens: sign in, read, tap, type, pick, and come back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public abstract class Steps {

    private static final List<ShadowActivity.IntentForResult> ASKED = new ArrayList<>();

    @Before
    public void startStandIn() {
        ApiStub.start();
    }

    static int user(String phone, String nickname) {
        return SignIn.register(phone, "pw123456", nickname).uid;
    }

    static void as(String phone) {
        SignIn.signIn(phone, "pw123456");
    }

    /** The signed-in user makes a team (with these members): its id, the newest of their teams. */
    static int team(String name, String members) {
        CreateTeamRequest r = new CreateTeamRequest();
        r.team_name = name;
        r.members = members;
        r.found_time = "2020年5月1日8时0分";
        r.prov_code = "44";
        r.city_code = "4403";
        assertTrue(SignIn.call(r, BaseResponse.class).error_code > 0);
        List<Teams.Team> mine = Teams.of(UserPrefs.getUid(RuntimeEnvironment.getApplication()));
        return mine.get(mine.size() - 1).teamid;
    }

    /** Registers the user and signs in as them. */
    static int me(String phone, String nickname) {
        int uid = user(phone, nickname);
        as(phone);
        return uid;
    }

    static Intent screen(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static Activity open(Class<?> cls) {
        return Screens.open(screen(cls));
    }

    /** Opens a team's screen. */
    static Activity open(Class<?> cls, int teamid) {
        return Screens.open(screen(cls).putExtra("teamid", teamid));
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View sees(Activity a, String text) {
        View[] v = new View[1];
        assertTrue("not shown: " + text, Screens.waitFor(() -> (v[0] = find(a.getWindow().getDecorView(), text)) != null, 15000));
        return v[0];
    }

    /** Taps what shows the text: a list row, or the view (or its nearest clickable parent). */
    static void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (p.isClickable()) {
                p.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap");
    }

    static void tap(Activity a, String text) {
        tap(sees(a, text));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the entry of the menu that popped up last. */
    static void menu(String text) {
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text));
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
    }

    static void toast(String text) {
        assertTrue("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast(),
                Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
        ShadowToast.reset(); // the next toast of the same text is waited for afresh
    }

    /** Opens the screen the app starts next, which must be of that class. */
    static Activity next(Class<?> cls) {
        Intent it = Screens.nextStarted(15000);
        assertEquals(cls.getName(), it == null ? null : it.getComponent().getClassName());
        return Screens.open(it);
    }

    /** Hands what a screen started for a result finished with back to its caller. */
    static void back(Activity caller, Activity done) {
        assertTrue(Screens.waitFor(done::isFinishing, 15000));
        for (ShadowActivity.IntentForResult f; (f = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            ASKED.add(f);
        }
        int code = -1;
        for (ShadowActivity.IntentForResult f : ASKED) {
            code = f.intent.toUri(0).equals(done.getIntent().toUri(0)) ? f.requestCode : code;
        }
        shadowOf(caller).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Types text into the text editor the screen opened and confirms it. */
    static void edit(Activity caller, String text) {
        Activity editor = next(com.solrenor.brother.ui.session.EditTextActivity.class);
        type(editor, R.id.edit_text_id, text);
        tap(editor, R.id.rightimgbutton);
        back(caller, editor);
    }

    /** Picks a new picture from the gallery for the screen's photo picker. */
    static void pickPicture(Activity caller) throws IOException {
        Intent pick = Screens.nextStarted(5000);
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "logo.png");
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (Cursor c = media.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", f);
        }
        shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
