/*
 * Shows one timeline post with its paged comments, and lets the user like it, comment on it, reply
 * to a comment, or delete it. The post arrives as the "postbean" extra and is bound by
 * TimelineItemBinder into a header view placed above the comment list. Comments load in pages
 * through loadComments, which is driven by pageIndex and a scroll listener on the footer. Each
 * like, comment or delete changes the shared post object, and that object is handed back to the
 * caller as the result. The reply target (replyToId and replyToName) is set by tapping a comment
 * and cleared by the post's comment button; sendComment reads it.
 */
package com.solrenor.brother.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.LikeResponse;
import com.solrenor.brother.match.PagedListResponse;
import com.solrenor.brother.model.Comment;
import com.solrenor.brother.model.Comment2;
import com.solrenor.brother.model.Post;
import com.solrenor.brother.request.AddCommentRequest;
import com.solrenor.brother.request.DeletePostRequest;
import com.solrenor.brother.request.LikePostRequest;
import com.solrenor.brother.request.PostCommsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.KeyboardVisibilityObserver;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TimeAgo;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeLineDetailActivity extends BaseTitleActivity implements LoadMoreListener {

    /**
     * Root inflated in createContentView; it holds recyclerView, whose padding leaves room for the
     * comment bar that is overlaid at the bottom.
     */
    View rootView;
    RecyclerView recyclerView;
    View commentEditLayout;
    EditText commentEdit;
    Button commentSendButton;

    /**
     * Wraps commentAdapter so that the post header and the load-more footer sit around the comment
     * rows.
     */
    HeaderFooterAdapter wrappedAdapter;

    TimeLineCommentAdapter commentAdapter;
    /**
     * Holder and binder for the post header; both are reused to rebind the header after a like or
     * a new comment.
     */
    TimelineItemBinder.PostViewHolder postHolder;
    TimelineItemBinder postAdapter;
    /**
     * The post being shown; it is changed in place by like, comment and delete, and sent back as
     * the activity result.
     */
    Post post;
    /**
     * 1-based page number for comment requests; reset to 1 after sending a comment so the list
     * reloads from the top.
     */
    int pageIndex = 1;
    int pageSize = 15;
    FooterView loadMoreView;

    /**
     * Id and nickname of the comment being replied to; null or empty means a top-level comment on
     * the post.
     */
    String replyToId;
    String replyToName;

    /**
     * Returns the possibly changed post under the same "postbean" key it arrived with, so the
     * caller can refresh its like and comment counts.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("postbean", post);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableTranslucentStatusBar();
        super.onCreate(savedInstanceState);
        setTitle("动态详情");
        post = (Post) getIntent().getSerializableExtra("postbean");

        // The more button, which opens the delete menu, appears only to the post's author or when
        // the post grants delete rights (flag 1).
        if (post.userid == UserPrefs.getUid(this) || post.is_have_delete_jurisdiction == 1) {
            setRightImageResource(R.drawable.common_nav_more);
        }
        commentAdapter = new TimeLineCommentAdapter(this, R.layout.timeline_comment_item_layout);
        wrappedAdapter = new HeaderFooterAdapter(commentAdapter);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadMoreView = new FooterView(this);
        loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, loadMoreView);

        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener();
        scrollListener.setLoadMoreListener(this);
        scrollListener.setFooterView(loadMoreView);
        recyclerView.addOnScrollListener(scrollListener);

        postAdapter = new TimelineItemBinder(this);
        // The header view is inflated without a parent, so its layout params are set by hand after
        // binding.
        postHolder = new TimelineItemBinder.PostViewHolder(getLayoutInflater().inflate(R.layout.timeline_item_layout, null));
        // Marks the binder as rendering on the detail page itself rather than in a list.
        postAdapter.setSelfPage(true);
        View headlv = postAdapter.bind(postHolder, post);
        headlv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setHeaderView(recyclerView, headlv);
        postAdapter.setListener(new TimelineItemBinder.PostActionListener() {
            @Override
            public void onTopicClick(String t) {
                Intent it = new Intent(TimeLineDetailActivity.this, TimeLineListActivity.class);
                it.putExtra("tags", t);
                startActivity(it);
            }

            @Override
            public void onUserClick(int uid) {

            }

            @Override
            public void onLikeClick(final Post a) {
                LikePostRequest likeParam = new LikePostRequest();
                likeParam.id = a.id;
                apiClient.requestAsync(likeParam, LikeResponse.class, new ApiCallback() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        ToastUtil.showResource(TimeLineDetailActivity.this, R.string.request_net_err);
                    }

                    @Override
                    public void onSuccess(int statusCode, Object p) {
                        LikeResponse respone = (LikeResponse) p;
                        if (respone != null && respone.error_code > 0) {
                            a.isliked = respone.like;
                            a.likenum = (a.isliked == 1) ? a.likenum + 1 : a.likenum - 1;

                            // On unlike, the current user's entry is removed from the like list.
                            // On like, a new entry built from the stored profile is put first, so
                            // the header shows it at the front.
                            if (respone.like != 1) {
                                for (int i = 0; i < a.likes.size(); i++) {
                                    if (a.likes.get(i).userid == UserPrefs.getUid(TimeLineDetailActivity.this)) {
                                        post.likes.remove(i);
                                        break;
                                    }
                                }
                            } else {
                                Comment l = new Comment();
                                l.nickname = UserPrefs.getNickname(TimeLineDetailActivity.this);
                                l.userid = UserPrefs.getUid(TimeLineDetailActivity.this);
                                l.cover = UserPrefs.getCover(TimeLineDetailActivity.this);
                                a.likes.add(0, l);
                            }
                            // Rebinds the header so that the like state, count and avatars reflect
                            // the change.
                            postAdapter.bind(postHolder, post);
                        } else {
                            ToastUtil.showMessage(TimeLineDetailActivity.this, respone.error_descr);
                        }
                    }
                });
            }

            @Override
            public void onShareClick(Post model) {
                // Opens a list filtered by course only when courseid is non-empty and parses to a
                // positive number; otherwise the tap does nothing.
                if (!StringUtils.isEmpty(model.courseid) && NumberParser.parseInt(model.courseid) > 0) {
                    Intent it = new Intent(TimeLineDetailActivity.this, TimeLineListActivity.class);
                    it.putExtra("courseid", model.courseid);
                    startActivity(it);
                }
            }

            @Override
            public void onCommentClick(Post model, String replyName, String replyId) {
                // The post's own comment button clears any reply target, so the next comment goes
                // to the post rather than to a comment, then resets the hint and raises the
                // keyboard.
                replyToId = null;
                replyToName = null;
                updateReplyHint();
            }
        });

        commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        // Requests the first page of comments; later pages come from onLoadNextPage.
        loadComments();

        // The comment bar is added over the content and pinned to the bottom, so it stays in place
        // while the list scrolls under it.
        commentEditLayout = getLayoutInflater().inflate(R.layout.timeline_comment_edit_layout, null);
        FrameLayout.LayoutParams commentEditlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        commentEditlp.gravity = Gravity.BOTTOM;
        addContentView(commentEditLayout, commentEditlp);
        commentEdit = (EditText) commentEditLayout.findViewById(R.id.timeline_comment_edit_text);
        commentSendButton = (Button) commentEditLayout.findViewById(R.id.timeline_comment_edit_btn);
        commentSendButton.setOnClickListener(v -> {
            onSendClick(v);
        });

        // Attaches a keyboard visibility observer to the comment bar.
        KeyboardVisibilityObserver.attach(this, commentEditLayout);
    }

    /**
     * Called by the scroll listener when the footer is reached; it advances the page before
     * fetching so the request asks for the next page.
     */
    @Override
    public void onLoadNextPage(View view) {
        pageIndex++;
        loadComments();
    }

    @Override
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
        recyclerView = rootView.findViewById(R.id.recyclerview_layout);
        // A bottom padding of 50dp keeps the last comment from being covered by the bottom comment
        // bar.
        recyclerView.setPadding(0, 0, 0, DensityUtil.dip2px(this, 50.0F));
        return rootView;
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();

        List<ListPopupWindow.Item> items = new ArrayList<>();
        // Menu ids: 1 deletes the post and 2 only dismisses, since only id 1 is handled below.
        items.add(new ListPopupWindow.Item(1, "删除"));
        items.add(new ListPopupWindow.Item(2, "取消"));
        ListPopupWindow listWnd = new ListPopupWindow(this, items, Gravity.BOTTOM);
        listWnd.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position, int id) {
                if (id == 1) {
                    final DeletePostRequest delP = new DeletePostRequest();
                    delP.id = post.id;
                    apiClient.request(delP, new ApiCallback() {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            ToastUtil.showResource(TimeLineDetailActivity.this, R.string.request_net_err);
                        }

                        @Override
                        public void onComplete() {
                            // The progress dialog is shown in onStart and dismissed in onComplete,
                            // around the request.
                            ProgressHelper.dismissDialog();
                        }

                        @Override
                        public void onStart() {
                            ProgressHelper.showDialog(TimeLineDetailActivity.this);
                        }

                        @Override
                        public void onSuccess(int statusCode, Object result) {
                            BaseResponse resp = (BaseResponse) result;
                            if (resp.error_code > 0) {
                                ToastUtil.showMessage(TimeLineDetailActivity.this, "删除成功");
                                Intent data = new Intent();
                                // Marks the post deleted and returns it as the result, so the
                                // caller can drop it; the page then closes.
                                post.deleted = true;
                                data.putExtra("postbean", post);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                ToastUtil.showMessage(TimeLineDetailActivity.this, resp.error_descr);
                            }
                        }
                    });
                }
            }
        });
        listWnd.show();
    }

    private void onSendClick(View v) {
        sendComment();
    }

    /**
     * Fetches page pageIndex of pageSize comments for the post. Page 1 replaces the list and later
     * pages append. A page shorter than pageSize shows the end footer; a full page keeps the
     * loading footer for the next scroll. For example, 15 results leave loading on, while 7
     * results show the end.
     */
    private void loadComments() {
        PostCommsRequest cmp = new PostCommsRequest();
        cmp.id = post.id;
        cmp.idx = pageIndex;
        cmp.size = pageSize;
        apiClient.requestAsync(cmp, PagedListResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                // Failures only show a toast; pageIndex is not rolled back here.
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                PagedListResponse response = (PagedListResponse) result;
                if (response.error_code > 0) {
                    if (pageIndex == 1) {
                        commentAdapter.clear();
                    }
                    commentAdapter.addAll(response.vs);
                    if (response.vs.size() < pageSize) {
                        loadMoreView.showEnd("");
                    } else {
                        loadMoreView.showLoading();
                    }
                }
            }
        });
    }

    /**
     * Sends the text in the edit box as a comment, as a reply when replyToId is set. An empty text
     * only shows a toast and sends nothing.
     */
    private void sendComment() {
        final String msg = commentEdit.getText().toString();
        if (StringUtils.isEmpty(msg)) {
            ToastUtil.showMessage(getApplicationContext(), "请输入您要评论的内容");
            return;
        }

        AddCommentRequest req = new AddCommentRequest();
        // pid is sent only when replying; otherwise it is left unset and the comment goes to the
        // post.
        if (!StringUtils.isEmpty(replyToId)) {
            req.pid = replyToId;
        }
        req.id = post.id;
        req.message = msg;

        apiClient.request(req, new ApiCallback() {
            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(TimeLineDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                BaseResponse response = (BaseResponse) result;
                if (response.error_code > 0) {
                    ToastUtil.showMessage(getApplicationContext(), "发送成功");
                    // Updates the count and the commented flag on the shared post and rebinds the
                    // header, so these survive into the result sent back.
                    post.commentnum++;
                    post.iscmted = 1;
                    postAdapter.bind(postHolder, post);
                    commentEdit.setText("");
                    KeyboardUtil.hideKeyboard(TimeLineDetailActivity.this, commentEdit);
                    if (post.comms == null) {
                        post.comms = new ArrayList<Comment2>();
                    }
                    // A local copy of the new comment is appended to post.comms, so the returned
                    // post carries it. addtime is stored in epoch seconds, to match bindItem's
                    // multiply by 1000.
                    Comment2 cm = new Comment2();
                    cm.userid = UserPrefs.getUid(TimeLineDetailActivity.this);
                    cm.remark = msg;
                    cm.nickname = UserPrefs.getNickname(TimeLineDetailActivity.this);
                    cm.addtime="" + System.currentTimeMillis() / 1000;
                    cm.puname = replyToName;
                    cm.cover = UserPrefs.getCover(TimeLineDetailActivity.this);
                    post.comms.add(cm);
                    // Reloads from page 1, which clears the adapter and refetches, so the list
                    // shows the server's version including the new comment.
                    pageIndex = 1;
                    loadComments();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }
        });
    }

    /**
     * Shows "回复 name" only when both the reply id and name are set, and the default prompt
     * otherwise. In both cases it opens the keyboard on the edit box.
     */
    private void updateReplyHint() {
        if (!StringUtils.isEmpty(replyToId) && !StringUtils.isEmpty(replyToName)) {
            commentEdit.setHint("回复 " + replyToName);
        } else {
            commentEdit.setHint("请输入评论内容");
        }
        com.solrenor.brother.util2.KeyboardUtil.showKeyboard(commentEdit, this);
    }

    /**
     * Binds Comment2 rows. Tapping a row sets the reply target, tapping the avatar opens that
     * user's timeline, and tapping a reply-to name opens the friend page.
     */
    class TimeLineCommentAdapter extends BaseRecyclerAdapter<Comment2, TimeLineCommentHolder> {

        public TimeLineCommentAdapter(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
            return new TimeLineCommentHolder(view);
        }

        @Override
        protected void bindItem(TimeLineCommentHolder holder, Comment2 item, int position) {
            // Only the row bound at position 0 shows the icon; the others keep their space but
            // hide it.
            if (position == 0) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
            ImageLoader.load(holder.cover, item.cover, R.drawable.defuserlogo);
            holder.nickname.setText(item.nickname);
            // addtime holds epoch seconds as text; it is multiplied by 1000 to build a Date for
            // the relative time.
            holder.time.setText(TimeAgo.format(new Date(Long.parseLong(item.addtime) * 1000)));
            if (!StringUtils.isEmpty(item.puname)) {
                final ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(TimeLineDetailActivity.this.getResources().getColor(R.color.color_0099ff));    //设置文件颜色
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        KeyboardUtil.hideKeyboard(TimeLineDetailActivity.this, commentEdit);
                        Intent it = new Intent(TimeLineDetailActivity.this, FriendDetailActivity.class);
                        it.putExtra("uid", item.puid);
                        startActivity(it);
                    }
                };
                // The clickable span covers the replied-to name plus ": ". For example, with
                // puname "Ann", start = 3 (the length of "回复 ") and end = 3 + 3 + 2 = 8.
                SpannableString spantxt = new SpannableString("回复 " + item.puname + ": " + item.remark);
                int start = ("回复 ").length();
                int end = ("回复 " + item.puname + ": ").length();
                spantxt.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.content.setText(spantxt);
            } else {
                holder.content.setText(item.remark);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying to this comment targets its id (as a string) and its author's
                    // nickname.
                    replyToId = item.id + "";
                    replyToName = item.nickname;
                    updateReplyHint();
                }
            });
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(TimeLineDetailActivity.this, TimeLineListActivity.class);
                    it.putExtra("userid", item.userid);
                    startActivity(it);
                }
            });
        }
    }

    class TimeLineCommentHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView cover;
        public TextView nickname;
        public TextView time;
        public TextView content;

        public TimeLineCommentHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.timeline_comment_icon);
            cover = v.findViewById(R.id.timeline_comment_cover);
            nickname = v.findViewById(R.id.timeline_comment_nickname);
            time = v.findViewById(R.id.timeline_comment_time);
            content = v.findViewById(R.id.timeline_comment_content);
        }
    }
}
