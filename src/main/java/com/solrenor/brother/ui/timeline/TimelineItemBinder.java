/*
 * Fills one timeline row from a Post: the author header with a shop or follow button, the text
 * with tappable #topic# spans, and one video, one image or an image grid. It also sets the
 * location, the share, comment and like buttons, liked-user avatars and inline comments. Rows are
 * reused between posts, so bind sets or hides each part of the PostViewHolder in turn. Some taps
 * start activities directly; the others go to the PostActionListener, which may be null and is
 * checked on each tap. isSelfPage and userId decide which buttons appear, how large and how many
 * like avatars are, and whether comments are drawn at all.
 */
package com.solrenor.brother.ui.timeline;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.Attachment;
import com.solrenor.brother.model.Comment2;
import com.solrenor.brother.model.Post;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendListActivity;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.util2.Base64Util;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.TimeAgo;
import com.solrenor.brother.video.VideoPlayerActivity;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.widget.VideoView;
import com.solrenor.brother.widget.SudokuImageLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineItemBinder {
    /**
     * Host activity. It supplies resources, screen width, apiClient and startActivity for every
     * part of bind. FollowTask also reads it through this field.
     */
    BaseActivity activity;
    /**
     * When true, other authors' posts get a follow button and shop buttons are never shown. Like
     * avatars become a fixed 35 dp with up to five shown, and bind returns before drawing inline
     * comments.
     */
    private boolean isSelfPage = false;
    /**
     * A non-empty value hides the shop button. In the avatar tap it is parsed with
     * NumberParser.parseInt and compared with post.userid.
     */
    private String userId;
    /**
     * Target for topic, user, comment, like and share taps. It may be left unset, and every use
     * checks for null first.
     */
    private PostActionListener listener;

    /**
     * Scales the view to fit a box half the screen width on each side while keeping the width:height
     * aspect ratio. For example, with a 1080 px screen the box is 540; a 1920x1080 video gives
     * min(0.28125, 0.5) = 0.28125, so the view becomes 540x303.
     */
    private void resizeView(View view, int width, int height){
        // Float division keeps both ratios fractional. Integer division here would round them
        // down, usually to 0.
        float x = ((float) activity.screenWidth) / 2;
        float min = Math.min(x / width, x / height);//  获取x/width， x/height的最小值
        view.getLayoutParams().width = (int) (width * min);
        view.getLayoutParams().height = (int) (height * min);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Read on every bind call, so the change shows on rows bound after it; rows already on screen
     * keep their layout until they are bound again.
     */
    public void setSelfPage(boolean selfPage) {
        isSelfPage = selfPage;
    }

    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for taps that bind does not turn into an activity itself; the host decides what
     * each one does.
     */
    public interface PostActionListener {

        /**
         * For the comment button, commentId and nickname are both null. For an inline comment
         * line, they carry that comment's id and nickname.
         */
        void onCommentClick(Post post, String commentId, String nickname);

        void onLikeClick(Post post);

        /**
         * Receives the topic with every # removed, e.g. "golf" for a "#golf#" span.
         */
        void onTopicClick(String topic);

        /**
         * Called with comment.userid from the commenter's name span, or comment.puid from the
         * replied-to name span.
         */
        void onUserClick(int userId);

        void onShareClick(Post post);
    }

    public TimelineItemBinder(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns holder.itemView whichever branch runs. A null post only hides the row and returns at
     * once, so its other views keep what the last bind set.
     */
    public View bind(PostViewHolder holder, Post post){
        if (post == null){
            holder.itemView.setVisibility(View.GONE);
            return holder.itemView;
        }

        holder.itemView.setVisibility(View.VISIBLE);

        ImageLoader.load(holder.avatar, post.picurl, R.drawable.defuserlogo);

        holder.nickname.setText(post.nickname);
        // 设置时间
        Date date = new Date(Long.parseLong(post.addtime) * 1000);
        // addtime holds seconds and Date takes milliseconds, hence the times 1000. A null or
        // non-numeric addtime makes Long.parseLong throw before this line.
        holder.timeText.setText(TimeAgo.format(date));

        // Three cases. On a feed page, a post with a shop link hides follow and shows the shop
        // button only when userId is empty. On a self page, a post whose author is not
        // UserPrefs.getUid shows the follow button. Anything else hides both. Each branch sets
        // both buttons because the holder is reused.
        if (!isSelfPage && !StringUtils.isEmpty(post.mini_shop_url)) {
            holder.followButton.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(userId)) {
                holder.shopButton.setVisibility(View.GONE);
            } else {
                holder.shopButton.setVisibility(View.VISIBLE);
                // A new listener per bind captures this post, so a reused button opens the current
                // post's mini_shop_url.
                holder.shopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, GolfbWebViewActivity.class);
                        intent.putExtra("url", post.mini_shop_url);
                        activity.startActivity(intent);
                    }
                });
            }

        } else if (isSelfPage && post.userid != UserPrefs.getUid(activity)) {
            holder.shopButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.VISIBLE);
            // isfollow of 1 is the followed state. This look matches what FollowTask applies after
            // a successful follow, so a rebound row looks the same.
            if (post.isfollow == 1) {
                holder.followButton.setTextColor(activity.getResources().getColor(R.color.color_999999));
                holder.followButton.setBackgroundResource(0);
                holder.followButton.setText("已关注");
                holder.followButton.setClickable(false);
            } else {
                // A recycled row may have shown a followed author, so the layout's look comes back.
                holder.followButton.setTextColor(holder.followTextColors);
                holder.followButton.setBackground(holder.followBackground);
                holder.followButton.setText("关注");
            }
            // A new listener per bind ties the tap to this post and this holder, which FollowTask
            // later updates.
            holder.followButton.setOnClickListener(new FollowClickListener(this, post, holder));

        } else {
            holder.shopButton.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }

        // Content & Topic
        if (StringUtils.isEmpty(post.content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            // 设置点击监听
            SpannableString spString = new SpannableString(post.content);
            // Matches # followed by one or more ASCII letters, digits or CJK ideographs, then a
            // closing #. For "go #golf# now" the match is [3, 9), so the span covers "#golf#".
            // Each match gets its own span, and text with no match is left plain.
            Pattern pattern = Pattern.compile("#[0-9a-zA-Z\u4e00-\u9fa5]+#");
            Matcher matcher = pattern.matcher(spString.toString());
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                // The substring keeps both # marks; they are stripped only when the span is
                // tapped.
                final String topic = post.content.substring(start, end);
                spString.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Colors the topic 0099ff and drops the underline that a ClickableSpan
                        // would otherwise draw.
                        ds.setColor(activity.getResources().getColor(R.color.color_0099ff));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            String newTopic = topic.replaceAll("#", "");
                            listener.onTopicClick(newTopic);
                        }
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The movement method is set after making the text selectable. LinkMovementMethod is
            // what sends taps to the ClickableSpans.
            holder.contentText.setTextIsSelectable(true);
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentText.setText(spString);
        }

        // Before an attachment layout is chosen, the video container is hidden. Any player in the
        // holder is released and detached from its parent, so a reused row starts without an
        // earlier post's video.
        if (holder.videoLayout != null) {
            holder.videoLayout.setVisibility(View.GONE);
        }
        if (holder.videoView != null) {
            holder.videoView.release();
        }
        if (holder.videoView != null) {
            if (holder.videoView.getParent() != null) {
                ((ViewGroup) holder.videoView.getParent()).removeView(holder.videoView);
            }
        }
        // Attachment
        if (post.attachs != null && post.attachs.size() == 1
                && post.attachs.get(0).video != null) {
            // The video case needs exactly one attachment that carries video info. The row shows
            // only the cover and the play icon; the player view stays hidden and playback happens
            // in VideoPlayerActivity.
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.singleImage.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            final Attachment.VideoInfo video = post.attachs.get(0).video;
            //   设置videoView的长和宽
            resizeView(holder.videoLayout, video.width, video.height);
            holder.videoView.setVisibility(View.GONE);
            holder.videoCover.setVisibility(View.VISIBLE);
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoPlayButton.setVisibility(View.VISIBLE);
            // Loads the video's thumbname into the cover, with placeholder_image passed as the
            // placeholder.
            ImageLoader.load(holder.videoCover, video.thumbname,
                    R.drawable.placeholder_image);

            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 播放视频
                    File file = new File(MediaUtils.getVideoDir(activity)
                            + ImageLoader2.md5(video.video_path));
                    // The local path is the video directory plus ImageLoader2.md5 of video_path.
                    // No existence check is made here, and the network path and thumbnail are
                    // passed alongside it.
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.putExtra("videoPath", file.getPath());
                    intent.putExtra("videonetpath", video.video_path);
                    intent.putExtra("videoimagepath", video.thumbname);
                    activity.startActivity(intent);
                }
            });

        } else if (post.attachs != null && post.attachs.size() == 1) {
            // One attachment with no video shows a single image sized inside a half-screen square.
            holder.singleImage.setVisibility(View.VISIBLE);
            holder.imageGrid.setVisibility(View.GONE);

            // The longer side becomes half the screen and the other keeps the ratio. With a 1080
            // px screen, an 800x600 image becomes 540x405 and a 600x800 one becomes 405x540;
            // square images take the first branch.
            if (post.attachs.get(0).width >= post.attachs.get(0).height) {
                holder.singleImage.getLayoutParams().width = activity.screenWidth / 2;
                holder.singleImage.getLayoutParams().height = (int) (((float) activity.screenWidth / 2 / post.attachs.get(0).width)
                        * post.attachs.get(0).height);
            } else {
                holder.singleImage.getLayoutParams().height = activity.screenWidth / 2;
                holder.singleImage.getLayoutParams().width = (int) (((float) activity.screenWidth / 2 / post.attachs.get(0).height)
                        * post.attachs.get(0).width);
            }
            // Loads the large URL (dapicurl), the same one the tap checks in the cache and sends
            // to the viewer.
            ImageLoader.load(holder.singleImage, post.attachs.get(0).dapicurl, R.drawable.image_placehoder_drawable);

            holder.singleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the large image is in ImageLoader2's cache.
                    if (ImageLoader2.getCachedBitmap(post.attachs.get(0).dapicurl) == null)
                        return;
                    // Both path lists hold the one large URL. The extras use the keys
                    // smalliamgepaths, imagepaths and sourcerects, the same keys the grid branch
                    // sends.
                    Intent intent = new Intent(activity, ImageWatchActivity.class);
                    List<String> smallimagePaths = new ArrayList<String>();
                    smallimagePaths
                            .add(post.attachs.get(0).dapicurl);
                    List<String> bigImagePaths = new ArrayList<String>();
                    bigImagePaths
                            .add(post.attachs.get(0).dapicurl);
                    intent.putExtra("smalliamgepaths",
                            (ArrayList<String>) smallimagePaths);
                    intent.putExtra("imagepaths",
                            (ArrayList<String>) bigImagePaths);
                    // 传递rects到ImageWatchActivity
                    int[] location = new int[2];
                    List<Rect> rects = new ArrayList<Rect>();
                    v.getLocationOnScreen(location);
                    // The source rect is the tapped view's bounds in screen coordinates, taken at
                    // tap time.
                    Rect r = new Rect(location[0], location[1], location[0]
                            + v.getWidth(), location[1] + v.getHeight());
                    rects.add(r);
                    intent.putExtra("sourcerects", (ArrayList<Rect>) rects);
                    activity.startActivity(intent);
                    // Passing 0 for both animations turns off the default activity transition.
                    activity.overridePendingTransition(0, 0);
                }
            });
        } else {
            // A null list hides both image views. An empty, non-null list falls through to the
            // grid branch and gets zero cells.
            if (post.attachs == null) {
                // 当图片集合为null时，表明当前没有图片可以显示。
                holder.singleImage.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.GONE);
            } else {
                holder.singleImage.setVisibility(View.GONE);
                // The grid is emptied first because the holder may still hold the previous post's
                // cells.
                holder.imageGrid.removeAllViews();
                holder.imageGrid.setVisibility(View.VISIBLE);
                //设置最大的列数为3
                holder.imageGrid.setCounts(3, post.attachs.size() % 3 == 0 ? (post.attachs
                        .size() / 3) : (post.attachs.size() / 3 + 1));
                // The grid gets 3 columns and ceil(n/3) rows: 4 images give 2 rows and 7 give 3.
                // Both path lists are filled in image order and shared by every cell's tap
                // handler, so position i in each list matches cell i.
                final List<String> smallimagePaths = new ArrayList<String>();
                final List<String> bigImagePaths = new ArrayList<String>();
                for (int i = 0; i < post.attachs.size(); i++) {
                    ImageView view = new ImageView(activity);
                    // The id doubles as the image index the tap sends under "index".
                    view.setId(i);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Four images are laid out 2 per row and any other count 3 per row. With 4
                    // images, i = 2 goes to column 0, row 1. With 5, i = 4 goes to column 1, row
                    // 1.
                    holder.imageGrid.addView(view, new SudokuImageLayout.CellLayoutParams(i
                            % (post.attachs.size() == 4 ? 2 : 3), i
                            / (post.attachs.size() == 4 ? 2 : 3)));

                    // Cells show the small thumbnails (xiaopicurl); the viewer also receives the
                    // large dapicurl list.
                    ImageLoader.load(view, post.attachs.get(i).xiaopicurl, R.drawable.image_placehoder_drawable);

                    smallimagePaths.add(post.attachs.get(i).xiaopicurl);
                    bigImagePaths.add(post.attachs.get(i).dapicurl);
                    final int index = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the single-image case, this check looks up the cell's small
                            // thumbnail in the cache, not the large image.
                            if (ImageLoader2.getCachedBitmap(smallimagePaths
                                    .get(index)) == null) {
                                return;
                            }
                            Intent intent = new Intent(activity, ImageWatchActivity.class);
                            intent.putExtra("smalliamgepaths",
                                    (ArrayList<String>) smallimagePaths);
                            intent.putExtra("imagepaths",
                                    (ArrayList<String>) bigImagePaths);
                            List<Rect> rects = new ArrayList<Rect>();
                            // Collects the screen rect of every child of the grid in child order.
                            // This lines up with the path lists because each cell was added at its
                            // own index.
                            for (int k = 0; k < ((ViewGroup) v.getParent())
                                    .getChildCount(); k++) {
                                View view = ((ViewGroup) v.getParent())
                                        .getChildAt(k);
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                Rect r = new Rect(location[0], location[1],
                                        location[0] + view.getWidth(),
                                        location[1] + view.getHeight());
                                rects.add(r);
                            }
                            intent.putExtra("index", v.getId());
                            intent.putExtra("sourcerects", (ArrayList<Rect>) rects);

                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                }
            }

        }
        // location
        if (!StringUtils.isEmpty(post.distance)) {
            // Distance is shown as given with "km" appended; an empty value hides the text.
            holder.distanceText.setVisibility(View.VISIBLE);
            holder.distanceText.setText(post.distance + "km");
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }
        // The course name wins over the city name; with neither, the location text is hidden.
        if (!StringUtils.isEmpty(post.course_name)) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(post.course_name);
        } else if (!StringUtils.isEmpty(post.city_name)) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(post.city_name);
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
        holder.locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareClick(post);
                }
            }
        });

        // avatar
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the author equals userId parsed to an int, the tap opens FriendDetailActivity
                // with that id. Any other author opens TimeLineListActivity with the author's
                // userid.
                if (NumberParser.parseInt(userId) == post.userid) {
                    Intent intent = new Intent(activity, FriendDetailActivity.class);
                    intent.putExtra("uid", NumberParser.parseInt(userId));
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, TimeLineListActivity.class);
                    intent.putExtra("userid", post.userid);
                    activity.startActivity(intent);
                }
            }
        });

        // Action
        int padding = DensityUtil.dip2px(activity, 22.0f);
        // Share
        holder.shareButton.setText("分享");
        // Each action icon is a square whose side is the 22 dp value. setCompoundDrawables uses
        // the bounds set on the drawable, so setBounds must come first.
        Drawable shareDrawable = activity.getResources().getDrawable(
                R.drawable.ic_friend_dynamic_share);
        shareDrawable.setBounds(0, 0, padding, padding);
        holder.shareButton.setCompoundDrawables(shareDrawable, null, null,
                null);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content longer than 100 characters is cut to its first 100; otherwise content is
                // passed as it is.
                final ShareDialog shareDialog = new ShareDialog(activity);
                String des = null;
                if (!StringUtils.isEmpty(post.content)
                        && (post.content.length() > 100)) {
                    des = post.content.substring(0, 100);
                } else {
                    des = post.content;
                }
                final String finalDes = des;
                // With no attachments, the dialog opens at once with no image. The link is the
                // post_info_share web URL with p set to Base64Util.encodeWithRandomKey of the id
                // and the current time, so it is built anew on each tap.
                if (post.attachs == null || post.attachs.size() == 0) {
                    String param = Base64Util.encodeWithRandomKey("id=" + post.id + "&time=" + System.currentTimeMillis(), activity);
                    // The title wraps the app's label, read from the package manager, in "来自" and
                    // "的分享".
                    shareDialog
                            .showWithBitmap(
                                    "来自"
                                            + activity.getApplicationInfo()
                                            .loadLabel(
                                                    activity.getPackageManager())
                                            .toString() + "的分享", des,
                                    activity.apiClient
                                            .getWebApiUrl("webpage/post_info_share/")
                                            + "?p="
                                            + param, null, null,
                                    null);
                } else {
                    // The thumbnail is loaded off the main thread, with a progress dialog shown in
                    // the meantime. The cached file is decoded at 150x150 first, and
                    // ShareDialog.downloadBitmap is the fallback.
                    new AsyncTask<Void, Integer, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            ProgressHelper.showDialog(activity);
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            ProgressHelper.dismissDialog();
                            // The time in the link is taken when the bitmap is ready. result is
                            // null when both the decode and the download fail, and it is passed on
                            // as null.
                            String param = Base64Util.encodeWithRandomKey("id=" + post.id + "&time=" + System.currentTimeMillis(), activity);
                            shareDialog
                                    .showWithBitmap(
                                            "来自"
                                                    + activity
                                                    .getApplicationInfo()
                                                    .loadLabel(
                                                            activity.getPackageManager())
                                                    .toString() + "的分享",
                                            finalDes,
                                            activity.apiClient
                                                    .getWebApiUrl("webpage/post_info_share/")
                                                    + "?p="
                                                    + param,
                                            post.attachs
                                                    .get(0).xiaopicurl,
                                            ImageLoader2
                                                    .getCacheFilePath(
                                                            activity,
                                                            post.attachs
                                                                    .get(0).xiaopicurl),
                                            result);
                        }

                        // Reads only the first attachment. Its thumbnail stands for the whole post
                        // in the share.
                        @Override
                        protected Bitmap doInBackground(Void... arg0) {
                            Bitmap bitmap = null;
                            String path = ImageLoader2
                                    .getCacheFilePath(activity,
                                            post.attachs.get(0).xiaopicurl);
                            if (!StringUtils.isEmpty(path)) {
                                bitmap = BitmapUtil.decodeFile(path, 150, 150);
                            }
                            if (bitmap == null) {
                                bitmap = shareDialog
                                        .downloadBitmap(post.attachs
                                                        .get(0).xiaopicurl
                                        );
                            }
                            if (bitmap != null) {
                                // Only a first attachment with video info gets video_mark_icon
                                // laid over it, at 0.4F, and only on a non-null bitmap.
                                if (post.attachs.get(0).video != null) {
                                    bitmap = BitmapUtil
                                            .overlayMark(
                                                    bitmap,
                                                    BitmapFactory
                                                            .decodeResource(
                                                                    activity
                                                                            .getResources(),
                                                                    R.drawable.video_mark_icon),
                                                    0.4F);
                                }
                            }
                            return bitmap;
                        }
                    }.execute();
                }

            }
        });
        // Comment
        holder.commentButton.setText(((post.commentnum > 0) ? " " : "评论 ")
                + ((post.commentnum == 0) ? "" : ("" + post.commentnum)));
        // With comments, the label is a space and the count, e.g. " 12"; with none, it is "评论 "
        // with no number. When iscmted is 1, the icon switches to the checked one and the text
        // turns 0099ff; otherwise the text is 666666.
        Drawable commentDrawable = activity.getResources().getDrawable(
                (post.iscmted == 1) ? R.drawable.ic_friend_dynamic_comment_checked
                        : R.drawable.ic_friend_dynamic_comment_normal);
        commentDrawable.setBounds(0, 0, padding, padding);
        holder.commentButton.setTextColor((post.iscmted == 1) ? activity.getResources().getColor(R.color.color_0099ff)
                : activity.getResources().getColor(R.color.color_666666));
        holder.commentButton.setCompoundDrawables(commentDrawable, null, null,
                null);
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(post, null, null);
                }
            }
        });
        // Like
        holder.likeButton.setText(((post.likenum > 0) ? " " : "赞 ")
                + ((post.likenum == 0) ? "" : ("" + post.likenum)));

        // The label follows the comment rule, e.g. " 3" or "赞 ". When isliked is 1, the checked
        // icon and color ff3d00 are used.
        Drawable likeDrawable = activity.getResources().getDrawable(
                (post.isliked == 1) ? R.drawable.ic_friend_dynamic_digg_checked
                        : R.drawable.ic_friend_dynamic_digg_normal);
        likeDrawable.setBounds(0, 0, padding, padding);
        holder.likeButton.setTextColor((post.isliked == 1) ? activity.getResources().getColor(R.color.color_ff3d00)
                : activity.getResources().getColor(R.color.color_666666));
        holder.likeButton.setCompoundDrawables(likeDrawable, null, null, null);
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(post);
                }
            }
        });
        // Like avatar
        if (post.likes != null && post.likes.size() > 0) {
            // The avatar row is emptied before refilling, since the holder may hold another post's
            // avatars.
            holder.likeLayout.setVisibility(View.VISIBLE);
            holder.likeAvatarLayout.removeAllViews();
            // On a self page each avatar is 35 dp. Otherwise a fifth of the width left after 125
            // dp and 60 dp: if those come to 375 and 180 px on a 1080 px screen, each avatar is
            // (1080 - 555) / 5 = 105 px.
            int width = 0;

            if (isSelfPage) {
                width = DensityUtil.dip2px(activity, 35f);
            } else {
                width = (int) (activity.screenWidth
                        - DensityUtil.dip2px(activity, 125f)
                        - DensityUtil
                        .dip2px(activity, 60f)) / 5;
            }
            // Up to 5 avatars on a self page and 4 otherwise. The break stops early when likes is
            // shorter, so 2 likes give 2 avatars.
            int j = (isSelfPage == true ? 5 : 4);
            for (int i = 0; i < j; i++) {
                if (i > post.likes.size() - 1)
                    break;
                ImageView imagehead = new ImageView(activity);
                ImageLoader.load(imagehead, post.likes.get(i).cover);
                imagehead.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        width, width);
                layoutParams.leftMargin = DensityUtil.dip2px(activity,
                        10f);
                holder.likeAvatarLayout.addView(imagehead, layoutParams);
                final int index = i;
                imagehead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each avatar opens TimeLineListActivity for that liker's userid, using
                        // the index captured for this cell.
                        Intent intent = new Intent(activity, TimeLineListActivity.class);
                        intent.putExtra("userid",
                                post.likes.get(index).userid);
                        activity.startActivity(intent);
                    }
                });
            }
            // The more icon depends on likenum, the post's total, not on the size of likes. On a
            // feed page with likenum 9 and four likes entries, four avatars and the more icon
            // appear.
            if (post.likenum > (isSelfPage == true ? 5 : 4)) {
                ImageView imagemHead = new ImageView(activity);
                imagemHead.setImageResource(R.drawable.ic_friend_dynamic_more);
                imagemHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        width, width);
                layoutParams.leftMargin = DensityUtil.dip2px(activity, 5f);
                holder.likeAvatarLayout.addView(imagemHead, layoutParams);
                imagemHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                FriendListActivity.class);
                        intent.putExtra("blogid", post.id);
                        intent.putExtra("type", 5);
                        activity.startActivity(intent);
                    }
                });
            }
        } else {
            holder.likeLayout.setVisibility(View.GONE);
        }

        // In selfpage
        if (isSelfPage) {
            ((LinearLayout.LayoutParams) holder.likeCommentLayout
                    .getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) holder.likeCommentLayout
                    .getLayoutParams()).rightMargin = 0;
            ((LinearLayout.LayoutParams) holder.likeCommentLayout
                    .getLayoutParams()).bottomMargin = 0;
            // On a self page, the like/comment block's left, right and bottom margins are set to 0
            // and inline comments are hidden. bind then returns here, so the comment lines, the
            // view-all link and the likeCommentLayout visibility below are never set for self
            // pages.
            holder.commentLayout.setVisibility(View.GONE);
            if (post.comms != null && post.comms.size() > 0 && post.likes != null && post.likes.size() > 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
            return holder.itemView;
        }

        // Comment
        if (post.comms != null && post.comms.size() > 0) {
            // All comment views are rebuilt on each bind, after the old ones are cleared.
            holder.commentLayout.setVisibility(View.VISIBLE);
            holder.commentLayout.removeAllViews();
            for (int i = 0; i < post.comms.size(); i++) {
                TextView textView = new TextView(activity);
                //设置textView的大小
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                // Each comment gets a new 14 sp, 666666 TextView. A comment with a non-empty
                // puname reads "nickname 回复 puname: remark"; any other reads "nickname: remark".
                textView.setTextColor(activity.getResources().getColor(R.color.color_666666));
                final Comment2 comment = post.comms.get(i);
                if (!StringUtils.isEmpty(comment.puname)) {
                    SpannableString spString = new SpannableString(
                            comment.nickname + " 回复 "
                                    + comment.puname + ": " + comment.remark);
                    // Span offsets come from string lengths. For nickname "Ann" and puname "Bo",
                    // the first span is [0, 3) and the second [7, 11), which covers "Bo: ".
                    final int start1 = 0;
                    final int end1 = comment.nickname.length();
                    final int start2 = (comment.nickname + " 回复 ").length();
                    final int end2 = (comment.nickname + " 回复 " + comment.puname + ": ").length();

                    // 在这里给昵称做了处理
                    spString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(activity.getResources().getColor(R.color.color_0099ff));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onUserClick(comment.userid);
                            }
                        }
                    }, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 在这里给回复的人名呢做了处理
                    spString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(activity.getResources().getColor(R.color.color_0099ff));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onUserClick(comment.puid);
                            }
                        }
                    }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // LinkMovementMethod lets the two name spans receive taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(spString);
                } else {
                    final int start = 0;

                    // The single span covers the nickname and ": ", e.g. [0, 5) for "Ann".
                    final int end = (comment.nickname + ": ").length();
                    SpannableString spString = new SpannableString(
                            comment.nickname + ": "
                                    + comment.remark);
                    spString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(activity.getResources().getColor(R.color.color_0099ff));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onUserClick(comment.userid);
                            }
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(spString);
                }

                final int index = i;
                // A tap on the line reports this comment's id and nickname, read from post.comms
                // by the captured index.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCommentClick(post,
                                    post.comms.get(index).id, post.comms
                                            .get(index).nickname);
                        }
                    }
                });
                // Only lines after the first get a 5 dp top gap.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    params.topMargin = DensityUtil.dip2px(activity, 5.0f);
                }
                holder.commentLayout.addView(textView, params);
            }
            // The view-all line appears only when the total commentnum is above 6, however many
            // comments comms holds. It opens TimeLineDetailActivity with the whole Post under
            // "postbean".
            if (post.commentnum > 6) {
                TextView textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                textView.setTextColor(activity.getResources().getColor(R.color.color_0099ff));
                textView.setText("查看全部 " + post.commentnum + " 条评论");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                TimeLineDetailActivity.class);
                        intent.putExtra("postbean", post);
                        activity.startActivity(intent);
                    }
                });
                LinearLayout.LayoutParams paramslook = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramslook.topMargin = DensityUtil.dip2px(activity, 5.0f);
                holder.commentLayout.addView(textView, paramslook);
            }
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }

        // Divider
        if (post.comms != null && post.comms.size() > 0
                && post.likes != null && post.likes.size() > 0) {
            // The divider shows only when there are both comments and likes to separate.
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // The block is hidden only when both comms and likes are null or empty.
        if (post.comms == null || post.comms.size() == 0) {
            if (post.likes == null || post.likes.size() == 0) {
                holder.likeCommentLayout.setVisibility(View.GONE);
            } else {
                holder.likeCommentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.likeCommentLayout.setVisibility(View.VISIBLE);
        }

        return holder.itemView;
    }

    /**
     * Looks up every row view once by id, so bind can set them without searching again.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView nickname, shopButton;
        public TextView timeText;
        public Button followButton;
        public ColorStateList followTextColors;
        public Drawable followBackground;

        //  Content & Topic
        public TextView contentText;
        // attachs
        public ImageView singleImage;
        public SudokuImageLayout imageGrid;
        public FrameLayout videoLayout;
        public VideoView videoView;
        public ImageView videoCover;
        public ProgressBar videoProgress;
        public ImageView videoPlayButton;
        // location
        public TextView distanceText, locationText;
        // action
        public TextView shareButton, commentButton, likeButton;
        // comment & digg
        public LinearLayout likeCommentLayout, likeLayout, likeAvatarLayout;
        public View dividerView;
        public LinearLayout commentLayout;

        public PostViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.avatar = (ImageView) itemView.findViewById(R.id.user_cover_image);
            this.nickname = (TextView) itemView.findViewById(R.id.nickname);
            this.shopButton = (TextView) itemView.findViewById(R.id.ta_shop);
            this.timeText = (TextView) itemView.findViewById(R.id.time);
            this.followButton = (Button) itemView.findViewById(R.id.follow_btn);
            // Captured from the layout before any bind changes the button. The unfollowed branch
            // of bind puts these back after the followed look has removed them.
            this.followTextColors = followButton.getTextColors();
            this.followBackground = followButton.getBackground();

            // Content & Topic
            this.contentText = (TextView) itemView.findViewById(R.id.content);
            // Attach
            this.singleImage = (ImageView) itemView.findViewById(R.id.one_image);
            this.imageGrid = (SudokuImageLayout) itemView.findViewById(R.id.images_layout);
            this.videoLayout = (FrameLayout) itemView.findViewById(R.id.video_layout);
            this.videoView = (VideoView) itemView.findViewById(R.id.video_view);
            this.videoCover = (ImageView) itemView.findViewById(R.id.video_image);
            this.videoProgress = (ProgressBar) itemView.findViewById(R.id.video_progress);
            this.videoPlayButton = (ImageView) itemView.findViewById(R.id.video_start_btn);
            // Location
            this.distanceText = (TextView) itemView.findViewById(R.id.distance);
            this.locationText = (TextView) itemView.findViewById(R.id.address);

            // Action
            this.shareButton = (TextView) itemView.findViewById(R.id.share_btn);
            this.likeButton = (TextView) itemView.findViewById(R.id.digg_btn);
            this.commentButton = (TextView) itemView.findViewById(R.id.comment_btn);

            // Comment & Digg
            this.likeCommentLayout = (LinearLayout) itemView.findViewById(R.id.digg_comment_layout);
            this.likeLayout = (LinearLayout) itemView.findViewById(R.id.digg_layout);
            this.likeAvatarLayout = (LinearLayout) itemView.findViewById(R.id.digg_avatar_layout);
            this.dividerView = itemView.findViewById(R.id.digg_comment_line_view);
            this.commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
        }
    }

}
