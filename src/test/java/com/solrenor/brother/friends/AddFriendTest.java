package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrenor.brother.R;
import com.solrenor.brother.ui.friends.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import start.Screens;
import stubs.Friends;

/** Finding someone: by name or number, in the phone's contacts, by a QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    @Test
    public void aUserFoundByNameOpensTheirProfile() {
        user("13740000001", "Nia");
        user("13740000002", "Pat");
        as("13740000002");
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
        user("13740000003", "Quin");
        user("13740000004", "Rae");
        contactsOnThePhone();
        as("13740000003");
        click(open(AddFriendActivity.class), R.id.add_friend_contacts);
        Activity contacts = next();
        row(shows(contacts, "若伊")).findViewById(R.id.right_btn).performClick();
        shows(contacts, "已关注");
        row(shows(contacts, "欧力")).findViewById(R.id.right_btn).performClick();
        assertEquals("smsto:13740000099", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aScannedQrCodeOpensItsUsersProfile() throws Exception {
        int sam = user("13740000005", "Sam");
        String code = Friends.qrCode(sam, false); // Me: what Sam's own QR code (user/qrcode/) holds
        user("13740000006", "Tia");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        as("13740000006");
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
}
