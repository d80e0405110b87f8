package com.solrenor.brother.games;

import static com.solrenor.brother.games.Desk.*;
import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.ViewGroup;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrenor.brother.*;
import com.solrenor.brother.match.CoverInfo;
import com.solrenor.brother.push.*;
import com.solrenor.brother.request.WeixinQrcodeAddGameRequest;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.game.GameAddPlayerFromSaosaoActivity;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import start.*;

/** Players join a game being set up by scanning the organiser's QR code; the join comes by push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ScanJoinTest {

    /** What the QR picture at url says. */
    private static String decode(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            BufferedImage img = ImageIO.read(in);
            int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
        }
    }

    @Test
    public void aPlayerWhoScansTheCodeIsAddedToThePlayersPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        person("扫码人", 0);
        String joiner = UserPrefs.getSid(app);
        int organiser = person("组织者", 0);
        PushServiceLauncher.startPush(app, "" + organiser);
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(PushService.connected);
        Activity picker = open(SelectFriendListActivity.class, "from", "selectplayer");
        tapRow(picker, "扫一扫");
        Activity scan = next(GameAddPlayerFromSaosaoActivity.class);

        // The joiner's phone scans the code the screen shows (not renewed, so the same).
        WeixinQrcodeAddGameRequest code = new WeixinQrcodeAddGameRequest();
        code.id = organiser;
        HttpURLConnection page = (HttpURLConnection) new URL(decode(((CoverInfo) SignIn.call(code, CoverInfo.class)).cover)).openConnection();
        page.setRequestProperty("sid", joiner);
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("已加入组织者的比赛"));

        assertTrue(Screens.waitFor(() -> ((ViewGroup) scan.findViewById(R.id.player_layout)).getChildCount() == 1, 15000));
        click(scan, R.id.conform_btn);
        back(picker, scan);
        waitForText(picker, "扫码人");
    }
}
