package com.solrenor.brother.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.*;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.session.ChatFragment;
import org.junit.Test;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import start.Screens;
import stubs.Chat;

public class ChatTest extends ChatUsers {

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Holds the talk button a second while the "microphone" fills the recorder's file. */
    void holdToTalk() throws Exception {
        chat.findViewById(R.id.chat_voice_text_trans_btn).performClick();
        int[] at = new int[2];
        chat.findViewById(R.id.chat_voice_record_btn).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        MediaRecorder mic = (MediaRecorder) field(field(fragment, "voiceRecorder"), "recorder");
        Files.write(new File(shadowOf(mic).getOutputPath()).toPath(), "#!AMR\nvoice".getBytes());
        long t0 = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() - t0 > 1200, 5000);
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    }

    void plays(int icon) {
        check(() -> id(root(chat), icon) != null);
        id(root(chat), icon).performClick();
        assertTrue(last().voiceIsPlaying);
        check(() -> !last().voiceIsPlaying);
    }

    @Test
    public void oneToOneTextAndVoiceGoBothWaysByPush() throws Exception {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        openChat(0, bob.uid, "Bob");
        say(bob, 0, me.uid, "are you on the range?");
        shows(chat, "are you on the range?");
        type("yes, bay 4");
        check(() -> stored().id > 0 && "yes, bay 4".equals(stored().note));
        check(() -> id(root(chat), R.id.chat_item_me_usercover) != null);
        id(root(chat), R.id.chat_item_me_usercover).performClick(); // my own avatar opens my own profile
        assertEquals(com.solrenor.brother.ui.me.PersonalInfoActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());

        holdToTalk();
        check(() -> "audio".equals(stored().objtype) && stored().id > 0);
        plays(R.id.chat_item_me_voice_image);
        SendChatMessageRequest voice = message(0, me.uid, "audio", "bob.amr");
        voice.file = new File(app.getFilesDir(), "bob.amr");
        Files.write(voice.file.toPath(), "#!AMR\nbob".getBytes());
        as(bob, voice, ChatMessageResponse.class);
        check("fetched by user/chatinfo/", () -> last().userid == bob.uid && "audio".equals(last().objtype));
        plays(R.id.chat_item_others_voice_image);
    }

    @Test
    public void groupMessageRefusedAfterRemovalIsResentOnceBackInTheGroup() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        int group = group(bob, me.uid);
        say(bob, 1, group, "welcome");
        check(() -> new SessionDao(app).getSession(group, 0)._id > 0);
        openChat(1, group, "Bob、Ann");
        shows(chat, "welcome");
        DeleteGroupUserRequest remove = new DeleteGroupUserRequest();
        remove.groupid = group;
        remove.userid = "" + me.uid;
        as(bob, remove, BaseResponse.class);
        type("anyone there?");
        check("a refused send offers resend", () -> id(root(chat), R.id.chat_item_me_resend) != null);
        AddGroupUserRequest add = new AddGroupUserRequest();
        add.groupid = group;
        add.userid = remove.userid;
        as(bob, add, BaseResponse.class);
        text(root(chat), "anyone there?").performLongClick();
        text(shadowOf(app).getLatestPopupWindow().getContentView(), "重发").performClick();
        check(() -> id(root(chat), R.id.chat_item_me_resend) == null && stored().status == 0);
    }

    @Test
    public void emptyMessageIsNotSent() {
        signInWithPush("Ann");
        openChat(0, someone("Bob").uid, "Bob");
        type("");
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.messages.isEmpty());
    }

    /** Shown cells of the 表情 panel that have a picture (or, with false, have none). */
    static int cells(View panel, boolean pictured) {
        int[] n = {0};
        find(panel, v -> v.getId() == R.id.chat_bottom_page_item_image
                && (((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null) == pictured && ++n[0] < 0);
        return n[0];
    }

    @Test
    public void facesEmojiAndStickersShowAsPictures() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        openChat(0, bob.uid, "Bob");
        chat.findViewById(R.id.chat_smile_button).performClick();
        ViewPager pager = (ViewPager) ((ViewGroup) chat.findViewById(R.id.chat_edit_bottom_viewpager)).getChildAt(0);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            check("page " + page, () -> cells(pager, true) > 0 && cells(pager, false) == 0);
        }
        View sticker = (View) text(pager, "啵一个").getParent();
        GridView grid = (GridView) sticker.getParent();
        grid.performItemClick(sticker, grid.indexOfChild(sticker), 0);
        check(() -> "p2_0.png".equals(stored().note) && stored().id > 0 && id(root(chat), R.id.chat_item_me_image) != null);
        as(bob, message(0, me.uid, "emotion", "p1_5.png"), ChatMessageResponse.class);
        check(() -> id(root(chat), R.id.chat_item_others_image) != null);
        say(bob, 0, me.uid, "[微笑_1][呲牙_14] on the green [OK]");
        shows(chat, "on the green");
        Spanned got = (Spanned) ((TextView) text(root(chat), "on the green")).getText();
        assertEquals(3, got.getSpans(0, got.length(), ImageSpan.class).length);
        assertNull(text(root(chat), "升级"));
    }

    IntentForResult menu(String label) {
        chat.findViewById(R.id.chat_more_button).performClick();
        check(() -> text(root(chat), label) != null);
        ((ViewGroup) text(root(chat), label).getParent()).getChildAt(0).performClick();
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    @Test
    public void pictureFromTheCameraAndARecordedVideoAreSent() throws Exception {
        signInWithPush("Ann");
        openChat(0, someone("Bob").uid, "Bob");
        IntentForResult camera = menu("拍照");
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes where the FileProvider uri (root external_files) points.
        File jpg = new File(app.getExternalFilesDir(null), photo.getPath().replace("/external_files/", ""));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        check(() -> stored().note.startsWith("https://") && id(root(chat), R.id.chat_item_me_image) != null);

        IntentForResult recorder = menu("小视频");
        File video = new File(app.getFilesDir(), "swing.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(chat).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("result", video.getPath()));
        check(() -> stored().note.endsWith(".mp4") && id(root(chat), R.id.chat_item_me_video_layout) != null);
    }

    @Test
    public void teamChatAndTheGameScreensGroupChat() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        openChat(2, 31, "Eagles");
        type("training on Sunday");
        check(() -> stored().id > 0);
        say(bob, 2, 31, "count me in");
        shows(chat, "count me in");

        Chat.join(4, 88, me.uid, 77);
        say(bob, 4, 88, "nice drive");
        Activity game = Screens.open(new Intent(app, GameDetailActivity.class).putExtra("gameid", "77").putExtra("groupid", "88"));
        game.findViewById(1).performClick();
        shows(game, "nice drive");
        ChatFragment gameChat = (ChatFragment) ((FragmentActivity) game).getSupportFragmentManager()
                .findFragmentByTag("GameInteractionFragment").getChildFragmentManager().findFragmentByTag("ChatFragment");
        gameChat.inputEdit.setText("thanks");
        game.findViewById(R.id.chat_msg_send_button).performClick();
        check(() -> gameChat.messages.get(gameChat.messages.size() - 1).id > 0);
        say(bob, 4, 88, "next hole");
        shows(game, "next hole");
        text(root(game), "thanks").performLongClick();
        text(shadowOf(app).getLatestPopupWindow().getContentView(), "删除").performClick();
        check(() -> text(root(game), "thanks") == null);
    }
}
