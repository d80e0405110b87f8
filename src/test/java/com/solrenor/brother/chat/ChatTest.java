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
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.PagedOrderResult;
import com.solrenor.brother.match.TeamSummaryResponse;
import com.solrenor.brother.request.AddGroupUserRequest;
import com.solrenor.brother.request.DeleteGroupUserRequest;
import com.solrenor.brother.request.UserGroupRequest;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.request.GetChatHistoryRequest;
import com.solrenor.brother.request.SendChatMessageRequest;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.session.ChatFragment;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatUsers {

    Activity chat;
    ChatFragment fragment;

    void openChat(int chattype, int chatid, String title) {
        chat = Screens.open(new Intent(app, ChatActivity.class).putExtra("chattype", chattype).putExtra("chatid", chatid).putExtra("title", title));
        fragment = (ChatFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("ChatFragment");
    }

    ChatMessage last() {
        return fragment.messages.get(fragment.messages.size() - 1);
    }

    /** The newest message of the open chat as the local store keeps it (with the server's id once sent). */
    ChatMessage stored() {
        List<ChatMessage> rows = new ChatStore(app).listHistory(fragment.chatType, fragment.chatId, 0, 1);
        return rows.isEmpty() ? new ChatMessage() : rows.get(0);
    }

    void type(String text) {
        fragment.inputEdit.setText(text);
        chat.findViewById(R.id.chat_msg_send_button).performClick();
    }

    static SendChatMessageRequest message(int chattype, int chatid, String type, String note) {
        SendChatMessageRequest req = new SendChatMessageRequest();
        req.chattype = chattype;
        req.chatid = chatid;
        req.type = type;
        req.note = note;
        return req;
    }

    static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment_files(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    static File RuntimeEnvironment_files() {
        return org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** Presses the hold-to-talk button for a second while the "microphone" fills the recorder's file. */
    void holdToTalk() throws Exception {
        View button = chat.findViewById(R.id.chat_voice_record_btn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f + 1;
        float y = at[1] + button.getHeight() / 2f + 1;
        long t = SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Field recorderField = fragment.getClass().getDeclaredField("voiceRecorder");
        recorderField.setAccessible(true);
        Object recorder = recorderField.get(fragment);
        Field mediaField = recorder.getClass().getDeclaredField("recorder");
        mediaField.setAccessible(true);
        String path = shadowOf((MediaRecorder) mediaField.get(recorder)).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[640]);
        }
        long start = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() - start > 1200, 5000);
        chat.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void oneToOneTextAndVoiceGoBothWaysByPush() throws Exception {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        openChat(0, bob.uid, "Bob");

        as(bob, message(0, me.uid, "text", "are you on the range?"), ChatMessageResponse.class);
        assertTrue(shows(chat, "are you on the range?"));
        type("yes, bay 4");
        assertTrue(Screens.waitFor(() -> stored().id > 0 && "yes, bay 4".equals(stored().note), 10000));
        GetChatHistoryRequest history = new GetChatHistoryRequest();
        history.chatid = me.uid;
        history.size = 10;
        List<ChatMessage> bobSees = ((PagedOrderResult) as(bob, history, PagedOrderResult.class)).vs;
        assertEquals("yes, bay 4", bobSees.get(bobSees.size() - 1).note);

        chat.findViewById(R.id.chat_voice_text_trans_btn).performClick();
        holdToTalk();
        assertTrue("voice sent", Screens.waitFor(() -> "audio".equals(stored().objtype) && stored().id > 0, 10000));
        assertTrue(Screens.waitFor(() -> shownWithId(chat.getWindow().getDecorView(), R.id.chat_item_me_voice_image) != null, 5000));
        shownWithId(chat.getWindow().getDecorView(), R.id.chat_item_me_voice_image).performClick();
        assertTrue("plays my voice", last().voiceIsPlaying);
        assertTrue("stops at its end", Screens.waitFor(() -> !last().voiceIsPlaying, 10000));

        SendChatMessageRequest voice = message(0, me.uid, "audio", "bob.amr");
        voice.file = file("bob.amr", "#!AMR\nbob".getBytes());
        as(bob, voice, ChatMessageResponse.class);
        assertTrue("Bob's voice fetched by user/chatinfo/", Screens.waitFor(() -> "audio".equals(last().objtype) && last().userid == bob.uid, 15000));
        assertTrue(Screens.waitFor(() -> shownWithId(chat.getWindow().getDecorView(), R.id.chat_item_others_voice_image) != null, 5000));
        shownWithId(chat.getWindow().getDecorView(), R.id.chat_item_others_voice_image).performClick();
        assertTrue("plays Bob's voice", last().voiceIsPlaying);
    }

    @Test
    public void groupMessageRefusedAfterRemovalIsResentOnceBackInTheGroup() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserGroupRequest create = new UserGroupRequest();
        create.ids = "" + me.uid;
        int group = ((TeamSummaryResponse) as(bob, create, TeamSummaryResponse.class)).id;
        as(bob, message(1, group, "text", "welcome"), ChatMessageResponse.class);
        assertTrue(Screens.waitFor(() -> new SessionDao(app).getSession(group, 0)._id > 0, 15000));
        openChat(1, group, "Bob、Ann");
        assertTrue(shows(chat, "welcome"));

        DeleteGroupUserRequest remove = new DeleteGroupUserRequest();
        remove.groupid = group;
        remove.userid = "" + me.uid;
        as(bob, remove, BaseResponse.class);
        type("anyone there?");
        View resend = chat.getWindow().getDecorView();
        assertTrue("failed send offers resend", Screens.waitFor(() -> shownWithId(resend, R.id.chat_item_me_resend) != null, 10000));

        AddGroupUserRequest add = new AddGroupUserRequest();
        add.groupid = group;
        add.userid = "" + me.uid;
        as(bob, add, BaseResponse.class);
        withText(resend, "anyone there?").performLongClick();
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), "重发").performClick();
        assertTrue(Screens.waitFor(() -> shownWithId(resend, R.id.chat_item_me_resend) == null && stored().status == 0, 10000));
        GetChatHistoryRequest history = new GetChatHistoryRequest();
        history.chattype = 1;
        history.chatid = group;
        history.size = 10;
        List<ChatMessage> bobSees = ((PagedOrderResult) as(bob, history, PagedOrderResult.class)).vs;
        assertEquals("anyone there?", bobSees.get(bobSees.size() - 1).note);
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
    void menu(String label) {
        chat.findViewById(R.id.chat_more_button).performClick();
        Screens.waitFor(() -> withText(chat.getWindow().getDecorView(), label) != null, 5000);
        ((ViewGroup) withText(chat.getWindow().getDecorView(), label).getParent()).getChildAt(0).performClick();
    }

    @Test
    public void pictureFromTheCameraAndARecordedVideoAreSent() throws Exception {
        signInWithPush("Ann");
        openChat(0, someone("Bob").uid, "Bob");
        menu("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes where the app's FileProvider uri (external_files root) points.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(app.getExternalFilesDir(null), photo.getPath().replaceFirst("^/external_files/", "")));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue("picture sent", Screens.waitFor(() -> "pic".equals(stored().objtype) && stored().note.startsWith("https://"), 10000));
        assertTrue(Screens.waitFor(() -> shownWithId(chat.getWindow().getDecorView(), R.id.chat_item_me_image) != null, 5000));

        menu("小视频");
        ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(VideoRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());
        File video = file("swing.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        shadowOf(chat).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("result", video.getPath()));
        assertTrue("video sent", Screens.waitFor(() -> "video".equals(stored().objtype) && stored().note.endsWith(".mp4"), 10000));
        assertTrue(Screens.waitFor(() -> shownWithId(chat.getWindow().getDecorView(), R.id.chat_item_me_video_layout) != null, 5000));
    }
}
