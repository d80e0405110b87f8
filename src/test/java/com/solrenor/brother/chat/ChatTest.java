package com.solrenor.brother.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.match.PagedOrderResult;
import com.solrenor.brother.match.TeamSummaryResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.request.AddGroupUserRequest;
import com.solrenor.brother.request.DeleteGroupUserRequest;
import com.solrenor.brother.request.GetChatHistoryRequest;
import com.solrenor.brother.request.SendChatMessageRequest;
import com.solrenor.brother.request.UserGroupRequest;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.session.ChatFragment;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import start.Screens;
import stubs.Chat;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatUsers {

    /** What the other user reads back (user/chathistory/) last in this chat. */
    String lastSeenBy(UserInfoResponse user, int chattype, int chatid) {
        GetChatHistoryRequest history = new GetChatHistoryRequest();
        history.chattype = chattype;
        history.chatid = chatid;
        history.size = 10;
        List<ChatMessage> vs = ((PagedOrderResult) as(user, history, PagedOrderResult.class)).vs;
        return vs.get(vs.size() - 1).note;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Holds the talk button for over a second while the "microphone" fills the recorder's file. */
    void holdToTalk() throws Exception {
        chat.findViewById(R.id.chat_voice_text_trans_btn).performClick();
        View button = chat.findViewById(R.id.chat_voice_record_btn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f + 1;
        float y = at[1] + button.getHeight() / 2f + 1;
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        MediaRecorder mic = (MediaRecorder) field(field(fragment, "voiceRecorder"), "recorder");
        Files.write(new File(shadowOf(mic).getOutputPath()).toPath(), "#!AMR\nvoice".getBytes());
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 1200);
        chat.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    void plays(int icon) {
        assertTrue(waitFor(() -> id(root(chat), icon) != null));
        id(root(chat), icon).performClick();
        assertTrue("playing", last().voiceIsPlaying);
        assertTrue("stops at its end", waitFor(() -> !last().voiceIsPlaying));
    }

    @Test
    public void oneToOneTextAndVoiceGoBothWaysByPush() throws Exception {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        openChat(0, bob.uid, "Bob");
        say(bob, 0, me.uid, "are you on the range?");
        assertTrue(shows(chat, "are you on the range?"));
        type("yes, bay 4");
        assertTrue(waitFor(() -> stored().id > 0 && "yes, bay 4".equals(stored().note)));
        assertEquals("yes, bay 4", lastSeenBy(bob, 0, me.uid));

        holdToTalk();
        assertTrue("voice sent", waitFor(() -> "audio".equals(stored().objtype) && stored().id > 0));
        plays(R.id.chat_item_me_voice_image);

        SendChatMessageRequest voice = message(0, me.uid, "audio", "bob.amr");
        voice.file = new File(app.getFilesDir(), "bob.amr");
        Files.write(voice.file.toPath(), "#!AMR\nbob".getBytes());
        as(bob, voice, ChatMessageResponse.class);
        assertTrue("fetched by user/chatinfo/", waitFor(() -> "audio".equals(last().objtype) && last().userid == bob.uid));
        plays(R.id.chat_item_others_voice_image);
    }

    @Test
    public void groupMessageRefusedAfterRemovalIsResentOnceBackInTheGroup() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserGroupRequest create = new UserGroupRequest();
        create.ids = "" + me.uid;
        int group = ((TeamSummaryResponse) as(bob, create, TeamSummaryResponse.class)).id;
        say(bob, 1, group, "welcome");
        assertTrue(waitFor(() -> new SessionDao(app).getSession(group, 0)._id > 0));
        openChat(1, group, "Bob、Ann");
        assertTrue(shows(chat, "welcome"));

        DeleteGroupUserRequest remove = new DeleteGroupUserRequest();
        remove.groupid = group;
        remove.userid = "" + me.uid;
        as(bob, remove, BaseResponse.class);
        type("anyone there?");
        assertTrue("failed send offers resend", waitFor(() -> id(root(chat), R.id.chat_item_me_resend) != null));

        AddGroupUserRequest add = new AddGroupUserRequest();
        add.groupid = group;
        add.userid = "" + me.uid;
        as(bob, add, BaseResponse.class);
        text(root(chat), "anyone there?").performLongClick();
        text(shadowOf(app).getLatestPopupWindow().getContentView(), "重发").performClick();
        assertTrue(waitFor(() -> id(root(chat), R.id.chat_item_me_resend) == null && stored().status == 0));
        assertEquals("anyone there?", lastSeenBy(bob, 1, group));
    }

    @Test
    public void emptyMessageIsNotSent() {
        signInWithPush("Ann");
        openChat(0, someone("Bob").uid, "Bob");
        type("");
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.messages.isEmpty());
    }

    /** Taps an entry of the chat's "more" panel by its label. */
    IntentForResult menu(String label) {
        chat.findViewById(R.id.chat_more_button).performClick();
        waitFor(() -> text(root(chat), label) != null);
        ((ViewGroup) text(root(chat), label).getParent()).getChildAt(0).performClick();
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    @Test
    public void pictureFromTheCameraAndARecordedVideoAreSent() throws Exception {
        signInWithPush("Ann");
        openChat(0, someone("Bob").uid, "Bob");
        IntentForResult camera = menu("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes where the app's FileProvider uri (external_files root) points.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(app.getExternalFilesDir(null), photo.getPath().replaceFirst("^/external_files/", "")));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue("picture sent", waitFor(() -> "pic".equals(stored().objtype) && stored().note.startsWith("https://")));
        assertTrue(waitFor(() -> id(root(chat), R.id.chat_item_me_image) != null));

        IntentForResult recorder = menu("小视频");
        assertEquals(VideoRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());
        File video = new File(app.getFilesDir(), "swing.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        shadowOf(chat).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("result", video.getPath()));
        assertTrue("video sent", waitFor(() -> "video".equals(stored().objtype) && stored().note.endsWith(".mp4")));
        assertTrue(waitFor(() -> id(root(chat), R.id.chat_item_me_video_layout) != null));
    }

    @Test
    public void teamChatAndTheGameGroupChatOfTheGameScreen() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        openChat(2, 31, "Eagles");
        type("training on Sunday");
        assertTrue(waitFor(() -> stored().id > 0));
        say(bob, 2, 31, "count me in");
        assertTrue(shows(chat, "count me in"));

        Chat.join(4, 88, me.uid, 77);
        say(bob, 4, 88, "nice drive");
        Activity game = Screens.open(new Intent(app, GameDetailActivity.class).putExtra("gameid", "77").putExtra("groupid", "88"));
        game.findViewById(1).performClick();
        assertTrue(shows(game, "nice drive"));
        ChatFragment gameChat = (ChatFragment) ((FragmentActivity) game).getSupportFragmentManager().findFragmentByTag("GameInteractionFragment").getChildFragmentManager().findFragmentByTag("ChatFragment");
        assertEquals(88, gameChat.chatId);
        gameChat.inputEdit.setText("thanks");
        game.findViewById(R.id.chat_msg_send_button).performClick();
        say(bob, 4, 88, "next hole");
        assertTrue(shows(game, "next hole"));
        text(root(game), "thanks").performLongClick();
        text(shadowOf(app).getLatestPopupWindow().getContentView(), "删除").performClick();
        assertTrue(waitFor(() -> text(root(game), "thanks") == null));
        assertEquals("next hole", lastSeenBy(bob, 4, 88));
    }
}
