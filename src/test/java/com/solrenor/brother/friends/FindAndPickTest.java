package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.*;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrenor.brother.R;
import com.solrenor.brother.api.*;
import com.solrenor.brother.match.TeamListResponse;
import com.solrenor.brother.match.TeamMembersResponse;
import com.solrenor.brother.model.*;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.friends.*;
import com.solrenor.brother.ui.session.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.stream.Collectors;

import start.Screens;
import start.SignIn;
import stubs.Friends;

/** Finding people (by name or number, in the phone's contacts, by QR code) and the friend picker in its callers' modes. */
@RunWith(RobolectricTestRunner.class)
public class FindAndPickTest {

    @Test
    public void aUserFoundByNameOpensTheirProfile() {
        user("16615040001", "Nia");
        me("16615040002", "Pat");
        Activity add = open(AddFriendActivity.class);
        click(add, R.id.add_friend_search_btn);
        toast("请输入昵称或手机号");
        type(add, R.id.add_friend_search_edit, "Ni");
        click(add, R.id.add_friend_search_btn);
        row(shows(next(), "Nia")).performClick();
        assertEquals(FriendDetailActivity.class, next().getClass());
    }

    @Test
    public void contactsWithAnAccountAreFollowedTheOthersInvited() {
        user("16615040003", "Quin");
        user("16615040004", "Rae");
        contactsOnThePhone();
        as("16615040003");
        click(open(AddFriendActivity.class), R.id.add_friend_contacts);
        Activity contacts = next();
        row(shows(contacts, "若伊")).findViewById(R.id.right_btn).performClick();
        shows(contacts, "已关注");
        row(shows(contacts, "欧力")).findViewById(R.id.right_btn).performClick();
        assertEquals("smsto:16615040099", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aScannedQrCodeOpensItsUsersProfile() throws Exception {
        int sam = user("16615040005", "Sam");
        String code = Friends.qrCode(sam, false); // Me: what Sam's own QR code (user/qrcode/) holds
        user("16615040006", "Tia");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        as("16615040006");
        click(open(AddFriendActivity.class), R.id.add_friend_scan);
        Activity scan = next();
        SurfaceView preview = scan.findViewById(R.id.capture_preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame (NV21: the grey levels first) with the code in its middle.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(y + 20) * size.width + x + 20] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(sam, Screens.nextStarted(15000).getIntExtra("uid", 0));
    }

    /** Opens the picker, checks the friends named (comma separated) and confirms. */
    private static Activity pick(String names, Object... extras) {
        Activity picker = open(SelectFriendListActivity.class, extras);
        for (String name : names.split(",")) {
            tap(picker, name);
        }
        click(picker, R.id.friend_list_bottom_confirm_btn);
        return picker;
    }

    @Test
    public void twoFriendsPickedStartAGroupChat() {
        int uma = user("16615050001", "Uma");
        int vic = user("16615050002", "Vic");
        int wes = user("16615050003", "Wes");
        friends(uma, vic, wes);
        click(open(SelectFriendListActivity.class, "from", "groupchat"), R.id.friend_list_bottom_confirm_btn);
        toast("请选择球友！");
        pick("Vic,Wes", "from", "groupchat");
        Intent chat = Screens.nextStarted(10000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chattype", 0));
        assertEquals("Uma、Vic、Wes", chat.getStringExtra("title"));
    }

    @Test
    public void oneFriendIsPickedBySearchingTheirName() {
        int xia = user("16615050004", "Xia");
        int yan = user("16615050005", "Yan");
        friends(xia, yan);
        Activity picker = open(SelectFriendListActivity.class, "from", "oneFriend");
        tap(picker, "搜索");
        until("search", () -> picker.findViewById(R.id.friend_search_edit_text) != null);
        type(picker, R.id.friend_search_edit_text, "ya");
        row(shows(picker.findViewById(R.id.friend_list_search_layout), "Yan")).performClick();
        assertEquals(yan, ((Friend) shadowOf(picker).getResultIntent().getSerializableExtra("result")).id);
    }

    @Test
    public void aPlayerWithoutAccountFromTheContactsIsAddedAndPicked() {
        user("16615050006", "Zoe");
        contactsOnThePhone();
        as("16615050006");
        Activity picker = open(SelectFriendListActivity.class, "from", "selectplayer");
        tap(picker, "从通讯录添加");
        Activity contacts = next();
        ListView list = contacts.findViewById(R.id.contact_list_listview);
        int at = list.getPositionForView(shows(contacts, "欧力"));
        list.performItemClick(list.getChildAt(at), at, at);
        back(contacts, picker);
        Activity add = next();
        shows(add, "16615040099");
        tap(add, "保存");
        back(add, picker);
        tap(picker, "未注册的好友");
        assertTrue(((CheckBox) row(shows(picker, "欧力")).findViewById(R.id.friend_list_item_checkbox)).isChecked());
        picker.onBackPressed();
        Friend player = ((ArrayList<Friend>) shadowOf(picker).getResultIntent().getSerializableExtra("result")).get(0);
        assertEquals("欧力 2", player.nickname + " " + player.type);
    }

    private static TeamMembersResponse members(int team) {
        TeamUserListRequest list = new TeamUserListRequest();
        list.teamid = team;
        return (TeamMembersResponse) SignIn.call(list, TeamMembersResponse.class);
    }

    private static String names(List<Friend> friends) {
        return friends.stream().map(f -> f.nickname).collect(Collectors.joining(","));
    }

    @Test
    public void aTeamIsMadeManagedAndSignedUpForAGame() {
        int abe = user("16615050007", "Abe");
        friends(abe, user("16615050008", "Bea"), user("16615050009", "Cal"), user("16615050010", "Dee"));
        Activity picker = pick("Bea,Cal,Dee", "from", "selectfriend"); // as CreateTeamActivity does
        CreateTeamRequest create = new CreateTeamRequest();
        create.team_name = "周五球队";
        create.members = ((Map<?, ?>) shadowOf(picker).getResultIntent().getSerializableExtra("result")).keySet().toString().replaceAll("[^0-9,]", "");
        SignIn.call(create, BaseResponse.class);
        GetTeamListRequest teams = new GetTeamListRequest();
        teams.userid = abe;
        int team = ((TeamListResponse) SignIn.call(teams, TeamListResponse.class)).team_list.get(0).teamid;

        closes(pick("Bea", "from", "addteamadmin", "teamid", team, "data", members(team).team_user_list));
        closes(pick("Cal", "from", "deleteteammember", "teamid", team, "data", members(team).team_user_list));
        assertEquals("Abe,Bea / Dee", names(members(team).team_admin_list) + " / " + names(members(team).team_user_list));

        Friends.game("g-team", abe, "队际赛", "南山球场", 1767000000L); // Games: a new game
        GameInfo game = new GameInfo();
        game.gameid = "g-team";
        Squad squad = new Squad();
        squad.squad_name = "周五球队";
        picker = pick("Bea,Dee", "from", "helpfriendapply", "teamid", team, "gameinfo", game, "squad_info", new ArrayList<>(List.of(squad)));
        Activity apply = next();
        tap(apply, "周五球队");
        click(apply, R.id.bottom_confirm_btn);
        back(apply, picker);
        toast("报名成功");
        closes(picker);
    }
}
