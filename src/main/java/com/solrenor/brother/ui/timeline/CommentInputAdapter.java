/*
 * Drives a post timeline list together with one shared comment bar pinned to the bottom of the
 * hosting activity. Each row is drawn by a TimelineItemBinder, and its tap callbacks come back to
 * this adapter. A comment tap opens the bar aimed at a post or at a reply. The bar's button sends
 * the comment and then reloads that post's first comments. A like tap applies the server's like
 * state to the post, and user, topic and share taps open other screens. onCommentClick sets the
 * reply fields, sendComment reads them, and hideCommentInput clears them.
 */
package com.solrenor.brother.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.Comment;
import com.solrenor.brother.model.Post;
import com.solrenor.brother.request.AddCommentRequest;
import com.solrenor.brother.request.LikePostRequest;
import com.solrenor.brother.request.PostCommsRequest;
import com.solrenor.brother.match.LikeResponse;
import com.solrenor.brother.match.PagedListResponse;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.KeyboardVisibilityObserver;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;

import java.util.List;

public class CommentInputAdapter extends BaseRecyclerAdapter<Post, TimelineItemBinder.PostViewHolder> implements TimelineItemBinder.PostActionListener{

    TimelineItemBinder presenter;
    View commentView;
    EditText commentEdit;
    Button commentButton;
    private BaseActivity activity;
    /**
     * Post the comment bar currently writes to; it is set on each onCommentClick and cleared when
     * the bar is hidden.
     */
    Post replyTarget;
    /**
     * Set together with replyName only while a reply to a specific comment is open; null means a
     * plain comment on the post.
     */
    String replyPid;
    String replyName;
    /**
     * Passed to the binder as its user id before every row bind; it stays null until setTag is
     * called.
     */
    private String tag;

    /**
     * The context must be a BaseActivity, because it is cast and then used for the API client, the
     * content view and the keyboard. The comment bar is built once here and starts hidden until a
     * comment tap shows it.
     */
    protected CommentInputAdapter(Context context, int layoutId, List<Post> datas) {
        super(context, layoutId, datas);
        activity = (BaseActivity)context;
        presenter = new TimelineItemBinder(activity);
        presenter.setListener(this);
        initCommentView();
        commentView.setVisibility(View.GONE);
    }

    /**
     * Sends the bar's text as a comment on replyTarget, adding pid only when a reply is open, and
     * blank text stops with a toast before any request. A positive error_code counts as success:
     * the comment count rises, the post is marked as commented, the field is emptied and the
     * keyboard hidden. The post's first page of comments is then fetched again.
     */
    private void sendComment(){
        final String comment = commentEdit.getText().toString();
        if(StringUtils.isEmpty(comment)){
            ToastUtil.showMessage(activity, "请输入您要评论的内容");
            return;
        }
        final AddCommentRequest request = new AddCommentRequest();
        if(!StringUtils.isEmpty(replyPid)) {
            request.pid = replyPid;
        }
        // Captured in a final local so the callbacks update the post targeted at send time, even
        // if replyTarget changes or is cleared before the response arrives.
        final Post target = replyTarget;
        request.id = target.id;
        request.message = comment;

        activity.apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String responseString) {
                ToastUtil.showResource(activity, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(activity);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int headerCode, Object responseObj) {
                BaseResponse baseResponse = (BaseResponse)responseObj;
                if(baseResponse.error_code > 0){
                    ToastUtil.showMessage(activity, "发送成功");
                    target.commentnum++;
                    target.iscmted = 1;
                    commentEdit.setText("");
                    KeyboardUtil.hideKeyboard(activity, commentEdit);
                    // 重新加载评论
                    PostCommsRequest commsRequest = new PostCommsRequest();
                    commsRequest.id = target.id;
                    // Page 1 with 6 items, so after a send the row shows at most the first six
                    // comments; the post's comms list is replaced wholesale, not merged.
                    commsRequest.idx = 1;
                    commsRequest.size = 6;
                    activity.apiClient.requestAsync(commsRequest, PagedListResponse.class, new ApiCallback() {
                        @Override
                        public void onSuccess(int headerCode, Object responseObj) {
                            PagedListResponse commentsResponse = (PagedListResponse)responseObj;
                            if(commentsResponse.error_code > 0){
                                target.comms.clear();
                                target.comms.addAll(commentsResponse.vs);

                                // Refreshes every row, since the position that holds the target
                                // post is not tracked here.
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String responseString) {

                        }
                    });
                } else {
                    ToastUtil.showMessage(activity, baseResponse.error_descr);
                }
            }
        });
    }

    /**
     * Inflates the bar without a parent and adds it over the activity's content, full width and
     * held at the bottom by gravity, so it floats above the list instead of scrolling with it.
     */
    private void initCommentView() {
        commentView = activity.getLayoutInflater().inflate(R.layout.timeline_comment_edit_layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        activity.addContentView(commentView, layoutParams);
        commentEdit = commentView.findViewById(R.id.timeline_comment_edit_text);
        commentButton = commentView.findViewById(R.id.timeline_comment_edit_btn);

        KeyboardVisibilityObserver.attach(activity, commentView);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    public View getCommentView(){
        return commentView;
    }

    /**
     * Does nothing when the bar is already gone, so any tap may call it. Otherwise it hides the
     * keyboard and drops the reply target, so the next send needs a fresh onCommentClick.
     */
    public void hideCommentInput(){
        if(commentView.getVisibility() != View.GONE) {
            commentView.setVisibility(View.GONE);
            KeyboardUtil.hideKeyboard(activity, commentEdit);
            replyTarget = null;
            replyPid = null;
            replyName = null;
        }
    }

    @Override
    public void onCommentClick(Post post, String pid, String nickname) {
        commentView.setVisibility(View.VISIBLE);
        replyTarget = post;
        // A reply needs both pid and nickname; if either is empty the input falls back to a plain
        // comment on the post and any earlier reply is cleared.
        if(!StringUtils.isEmpty(pid) && !StringUtils.isEmpty(nickname)){
            replyPid = pid;
            replyName = nickname;

            commentEdit.requestFocus();
            commentEdit.setHint("回复 " + replyName);
        } else {
            replyPid = null;
            replyName = null;
            commentEdit.requestFocus();
            commentEdit.setHint("请输入评论内容");
        }

        KeyboardUtil.showKeyboard(commentEdit, activity);
    }

    @Override
    public void onUserClick(int userid) {
        // Closes any open comment bar before leaving, so it is not left showing with a stale
        // target.
        hideCommentInput();
        Intent tIntent = new Intent(activity, FriendDetailActivity.class);
        tIntent.putExtra("uid", userid);
        activity.startActivity(tIntent);
    }

    @Override
    public void onTopicClick(String topic) {
        Intent i = new Intent(activity, TimeLineListActivity.class);
        i.putExtra("tags", topic);
        activity.startActivity(i);
    }

    @Override
    public void onLikeClick(final Post post) {
        LikePostRequest request = new LikePostRequest();
        request.id = post.id;

        activity.apiClient.requestAsync(request, LikeResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int headerCode, Object responseObj) {
                LikeResponse response = (LikeResponse)responseObj;
                if(response != null && response.error_code > 0){
                    post.isliked = response.like;
                    post.likenum = post.isliked == 1 ? post.likenum + 1 : post.likenum - 1;
                    if(post.likenum < 0) post.likenum = 0;
                    if(post.isliked != 1){
                        for(int i = 0; i < post.likes.size(); i++){
                            if(post.likes.get(i).userid == UserPrefs.getUid(activity)){
                                post.likes.remove(i);
                                break;
                            }
                        }
                    } else {
                        Comment like = new Comment();
                        like.nickname = UserPrefs.getNickname(activity);
                        like.userid = UserPrefs.getUid(activity);
                        like.cover = UserPrefs.getCover(activity);

                        post.likes.add(0, like);
                    }

                    notifyDataSetChanged();
                } else if(response != null) {
                    ToastUtil.showMessage(activity, response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                ToastUtil.showResource(activity, R.string.request_net_err);
            }
        });
    }

    @Override
    public void onShareClick(Post bean) {
        // Acts only when courseid is non-empty and parses above zero; for example "12" opens the
        // course post list, while "0" does nothing.
        if(!StringUtils.isEmpty(bean.courseid)
                && NumberParser.parseInt(bean.courseid) > 0){
            Intent intent = new Intent(activity,
                    TimeLineListActivity.class);
            intent.putExtra("courseid", bean.courseid);
            activity.startActivity(intent);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new TimelineItemBinder.PostViewHolder(view);
    }

    @Override
    protected void bindItem(TimelineItemBinder.PostViewHolder holder, Post post, int position) {
        // The tag is pushed into the shared binder before each bind, so every row is drawn with
        // the latest value given to setTag.
        presenter.setUserId(tag);
        presenter.bind(holder, post);
    }

    public void setTag(String tag){
        this.tag = tag;
    }
}
