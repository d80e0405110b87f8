package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrenor.brother.R;
import com.solrenor.brother.ui.friends.AddFriendActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import stubs.Friends;

/** Finding someone: by name or number, in the phone's contacts, by a QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    /** The phone's address book (a device): names and numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"若伊", "137 4000 0004"});
            c.addRow(new Object[] {"欧力", "13740000099"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Activity addFriend(String phone) {
        signIn(phone);
        return open(AddFriendActivity.class);
    }

    @Test
    public void aUserFoundByNameOpensTheirProfile() {
        user("13740000001", "Nia");
        user("13740000002", "Pat");
        Activity add = addFriend("13740000002");
        add.findViewById(R.id.add_friend_search_btn).performClick();
        toast("请输入昵称或手机号");
        ((EditText) add.findViewById(R.id.add_friend_search_edit)).setText("Ni");
        add.findViewById(R.id.add_friend_search_btn).performClick();
        row(shows(next(), "Nia")).performClick();
        assertEquals(FriendDetailActivity.class.getName(), next().getClass().getName());
    }

    @Test
    public void contactsWithAnAccountAreFollowedTheOthersInvited() {
        user("13740000003", "Quin");
        user("13740000004", "Rae");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity add = addFriend("13740000003");
        add.findViewById(R.id.add_friend_contacts).performClick();
        Activity contacts = next();
        row(shows(contacts, "若伊")).findViewById(R.id.right_btn).performClick();
        shows(contacts, "已关注");
        row(shows(contacts, "欧力")).findViewById(R.id.right_btn).performClick();
        assertEquals("smsto:13740000099", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aScannedQrCodeOpensItsUsersProfile() throws Exception {
        int sam = user("13740000005", "Sam");
        String code = Friends.qrCode(sam, false); // what Sam's own QR code (user/qrcode/) holds
        user("13740000006", "Tia");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity add = addFriend("13740000006");
        add.findViewById(R.id.add_friend_scan).performClick();
        Activity scan = next();
        SurfaceView preview = scan.findViewById(R.id.capture_preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The camera's frame (NV21: the grey levels first) with the code in its middle.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(y + 20) * size.width + x + (size.width - side) / 2] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(sam, start.Screens.nextStarted(15000).getIntExtra("uid", 0));
    }
}
