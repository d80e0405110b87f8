/*
 * Builds a bottom-anchored popup grid of share targets and sends the chosen content to WeChat
 * through its open SDK. showWithGameId, showSimple and showWithBitmap all end in showPopup, which
 * builds every view in code. Tapping cell 0 or 1 calls shareToWeixin for chat or timeline, and
 * cell 2, present only after showWithGameId, opens the friend picker. shareToWeixin builds a
 * WXMediaMessage on an AsyncTask (a webpage object when url is set, otherwise an image object)
 * behind a progress dialog, then sends it from the main thread. labels, icons and gameId are
 * instance state shared by the popup and its adapter, so showWithGameId sets them before the popup
 * is built.
 */
package com.solrenor.brother.util2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShareDialog {

    /**
     * Reassigned on each showPopup call; the dismiss listeners read this field at click time, so
     * they act on the most recently built popup.
     */
    PopupWindow popup;

    /**
     * Parallel to labels: the adapter indexes both arrays by grid position, so the two must keep
     * the same length and order.
     */
    int[] icons = {
            R.drawable.weixin_session,
            R.drawable.weixin_timeline
    };

    String[] labels = {"微信", "朋友圈"};

    BaseActivity activity;

    /**
     * The cast means any Activity that is not a BaseActivity fails here with a ClassCastException.
     */
    public ShareDialog(Activity activity) {
        this.activity = (BaseActivity) activity;
    }

    // Scales the shorter side to len and cuts out the centred len x len square.
    private Bitmap cropToSquare(Bitmap bitmap, int len) {
        Bitmap map = null;
        try {
            Bitmap newbitmap = null;
            // The shorter side is scaled to len and the longer side keeps the aspect ratio.
            // Example: a 400x200 bitmap with len 100 becomes 200x100, then the crop starts at x
            // 50, y 0 and takes a 100x100 square.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                newbitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (((float) bitmap.getWidth() / (float) bitmap.getHeight()) * len), len, true);
            } else {
                newbitmap = Bitmap.createScaledBitmap(bitmap,
                        len, (int) (((float) bitmap.getHeight() / (float) bitmap.getWidth()) * len), true);
            }
            // The offsets split the excess evenly on both sides; the width and height clamps keep
            // the rectangle inside the bitmap if float truncation leaves a side shorter than len.
            map = Bitmap.createBitmap(newbitmap,
                    newbitmap.getWidth() > len ? (newbitmap.getWidth() - len) / 2 : 0,
                    newbitmap.getHeight() > len ? (newbitmap.getHeight() - len) / 2 : 0,
                    newbitmap.getWidth() >= len ? len : newbitmap.getWidth(),
                    newbitmap.getHeight() < len ? newbitmap.getHeight() : len);
        } catch (OutOfMemoryError e) {

        }
        // null when scaling runs out of memory; both callers test for null and fall back.
        return map;
    }

    /**
     * Blocking network read, so it is only called from doInBackground. Returns null for an empty
     * url, any exception, an OutOfMemoryError or data BitmapFactory cannot decode; the stream is
     * closed in every case.
     */
    public Bitmap downloadBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection uc = imageUrl.openConnection();
            inputStream = uc.getInputStream();
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Exactly one of two message shapes is built: a webpage link with a thumbnail when url is
     * non-empty, otherwise an image message. timeline picks the WeChat scene.
     */
    public void shareToWeixin(final String title, final String description, final String url,
                              final String imageUrl, final String localPath, final Bitmap bitmap,
                              final boolean timeline) {

        new AsyncTask<Void, Integer, WXMediaMessage>() {
            WXMediaMessage msg = null;
            WXWebpageObject webObj = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work and dismissed in onPostExecute, which always
                // runs before the send.
                ProgressHelper.showDialog(activity);
            }

            @Override
            protected WXMediaMessage doInBackground(Void... voids) {
                msg = new WXMediaMessage();
                Bitmap thumb = null;

                Bitmap image = null;
                // A caller-supplied bitmap takes priority over both localPath and imageUrl in
                // either branch.
                if (bitmap != null) {
                    image = bitmap;
                }

                if (!StringUtils.isEmpty(url)) {

                    webObj = new WXWebpageObject();

                    webObj.webpageUrl = url;
                    msg.mediaObject = webObj;
                    // The thumbnail source is tried in order: caller bitmap, localPath decoded
                    // within 150x150 bounds, then a download of imageUrl.
                    if (image == null) {
                        if (!StringUtils.isEmpty(localPath)) {
                            image = BitmapUtil.decodeFile(localPath, 150, 150);
                        }
                        if (image == null) {
                            image = downloadBitmap(imageUrl);
                        }
                    }
                    if (image != null) {
                        // The webpage thumbnail is a 100px centred square; if none can be made,
                        // the app icon is used instead.
                        thumb = cropToSquare(image, 100);
                    }
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
                    }
                    msg.thumbData = BitmapUtil.compressToBytes(thumb, Bitmap.CompressFormat.PNG);

                    msg.title = title;
                    msg.description = description;
                    // Recycled only after compressToBytes has copied its pixels into thumbData.
                    if (thumb != null) {
                        thumb.recycle();
                    }

                    Logger.info("webObj.webpageUrl = " + webObj.webpageUrl);
                    Logger.info("msg.thumbData = " + msg.thumbData);
                    Logger.info("msg.title = " + msg.title);
                    Logger.info("msg.description = " + msg.description);
                } else if (!StringUtils.isEmpty(imageUrl) || !StringUtils.isEmpty(localPath) || image != null) {

                    WXImageObject imageObj = new WXImageObject();

                    // The full image is sent as JPEG bytes and a copy scaled to 150x150 becomes
                    // the thumbnail. The source order is in-memory bitmap, then download, then
                    // local file.
                    if (image != null) {
                        imageObj.imageData = BitmapUtil.compressToBytes(image, Bitmap.CompressFormat.JPEG);
                        thumb = BitmapUtil.scaleBitmap(image, 150, 150);
                    } else if (!StringUtils.isEmpty(imageUrl)) {
                        image = downloadBitmap(imageUrl);
                        imageObj.imageData = BitmapUtil.compressToBytes(image, Bitmap.CompressFormat.JPEG);
                        thumb = BitmapUtil.scaleBitmap(image, 150, 150);
                    } else if (!StringUtils.isEmpty(localPath)) {
                        // The file is decoded twice: at full size for the payload and again within
                        // 300x300 bounds to crop a 150px square thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                        imageObj.imageData = BitmapUtil.compressToBytes(bitmap, Bitmap.CompressFormat.JPEG);
                        bitmap = BitmapUtil.decodeFile(localPath, 300, 300);
                        if (bitmap != null) {
                            thumb = cropToSquare(bitmap, 150);
                        }
                    }
                    msg.mediaObject = imageObj;

                    msg.thumbData = BitmapUtil.compressToBytes(thumb, Bitmap.CompressFormat.JPEG);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(WXMediaMessage msg) {
                ProgressHelper.dismissDialog();
                // A fresh API handle is created and registered with the same app id on every send.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", true);
                api.registerApp("YOUR_WEIXIN_APP_ID");
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The timestamp suffix gives each request its own transaction string.
                req.transaction = "golfshare" + System.currentTimeMillis();
                req.message = msg;
                req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // The result is only logged; the popup has already been dismissed and the callback
                // already fired.
                boolean isok = api.sendReq(req);
                Logger.info("weixin share isok = " + isok);
            }
        }.execute();
    }

    /**
     * Set only by showWithGameId. When non-empty it gives the grid three columns and lets the
     * third cell open the friend picker.
     */
    String gameId;

    /**
     * Replaces the two default targets with three; the new arrays and gameId stay on this instance
     * for any later show call.
     */
    public void showWithGameId(String gameId, String title, String description, String url, String imageUrl, String localPath) {
        this.labels = new String[]{"微信", "朋友圈", "应用内好友"};
        this.icons = new int[]{R.drawable.weixin_session, R.drawable.weixin_timeline, R.drawable.share_to_appin};
        this.gameId = gameId;
        showWithBitmap(title, description, url, imageUrl, localPath, null);
    }

    public void showSimple(String title, String description, String url, String imageUrl, String localPath) {
        showWithBitmap(title, description, url, imageUrl, localPath, null);
    }

    public void showWithBitmap(String title, String description, String url, String imageUrl, String localPath, Bitmap bitmap) {
        showPopup(title, description, url, imageUrl, localPath, bitmap, null);
    }

    /**
     * callback may be null. When set, it is told which WeChat scene was chosen as soon as the
     * share starts, before the message is sent.
     */
    public void showPopup(final String title, final String description, final String url,
                          final String imageUrl, final String localPath, final Bitmap bitmap, final ShareCallback callback) {
        // Layout: a full-screen FrameLayout holds a white vertical panel pinned to the bottom with
        // a title, the target grid and a cancel line.
        popup = new PopupWindow(activity);
        FrameLayout layout = new FrameLayout(activity);
        LinearLayout linearLayout = new LinearLayout(activity);
        int p = DensityUtil.dip2px(activity, 15);
        linearLayout.setPadding(p, p, p, p);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        TextView titleText = new TextView(activity);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(activity.getResources().getColor(R.color.color_333333));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText("分享到");
        linearLayout.addView(titleText);
        GridView gridView = new GridView(activity);
        // The column count is fixed when the popup is built, so gameId must already be set.
        gridView.setNumColumns(StringUtils.isEmpty(gameId) ? 2 : 3);
        gridView.setSelector(R.drawable.trans_drawable);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(gridView);
        TextView cancelText = new TextView(activity);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelText.setTextColor(activity.getResources().getColor(R.color.color_ff6600));
        cancelText.setGravity(Gravity.CENTER_HORIZONTAL);
        cancelText.setText("取消");
        linearLayout.addView(cancelText);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // MATCH_PARENT width with WRAP_CONTENT height and BOTTOM gravity keeps the panel at the
        // foot of the screen, leaving the rest of the frame as a tap area.
        layout.addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return labels.length;
            }

            @Override
            public Object getItem(int i) {
                return labels[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                TextView textView = null;
                // New cells get their text styling once; recycled cells keep it and only have
                // their content replaced below.
                if (convertView == null) {
                    textView = new TextView(activity);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    textView.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    textView.setGravity(Gravity.CENTER);
                    int pd = DensityUtil.dip2px(activity, 10);
                    textView.setPadding(pd, pd, pd, pd);
                } else {
                    textView = (TextView) convertView;
                }
                // AbsListView.LayoutParams is the type GridView expects for its children, so it is
                // set on every bind.
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(labels[i]);
                Drawable drawable = activity.getResources().getDrawable(icons[i]);
                // Fixed 50dp bounds are needed because setCompoundDrawables uses the drawable's
                // bounds and does not size it.
                drawable.setBounds(0, 0, DensityUtil.dip2px(activity, 50), DensityUtil.dip2px(activity, 50));
                textView.setCompoundDrawables(null, drawable, null, null);
                return textView;
            }
        });
        gridView.setPadding(DensityUtil.dip2px(activity, 10), 0, DensityUtil.dip2px(activity, 10), 0);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers the whole window, so the translucent background dims everything behind
        // the bottom panel.
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.black_20_drawable));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is chat and 1 is timeline, matching the order of labels and icons.
                if (i == 0) {
                    shareToWeixin(title, description, url, imageUrl, localPath, bitmap, false);
                    if (callback != null) {
                        callback.onSelected(false);
                    }
                } else if (i == 1) {
                    shareToWeixin(title, description, url, imageUrl, localPath, bitmap, true);
                    if (callback != null) {
                        callback.onSelected(true);
                    }
                } else if (i == 2) {
                    // The friend picker opens only when gameId is set; its result returns to the
                    // activity under request code 1011.
                    if (!StringUtils.isEmpty(gameId)) {
                        Intent intent = new Intent(activity, SelectFriendListActivity.class);
                        intent.putExtra("from", "invitationCard");
                        intent.putExtra("gameid", gameId);
                        activity.startActivityForResult(intent, 1011);
                    }
                }
                // Every tap, including one on a cell that does nothing, closes the popup.
                popup.dismiss();
            }
        });
        // Taps that reach the full-screen frame, such as on the dimmed area above the panel, close
        // the popup.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Focusable so the popup takes key input such as back, before being shown at the bottom of
        // the activity's decor view.
        popup.setFocusable(true);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface ShareCallback {
        /**
         * timeline is true for the timeline cell and false for the chat cell.
         */
        void onSelected(boolean timeline);
    }
}
