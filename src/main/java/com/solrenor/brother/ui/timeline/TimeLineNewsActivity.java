/*
 * Shows like and comment notices in a pull-to-refresh list that also loads further pages at its
 * bottom. loadNews fetches the page held in pageIndex, replacing the list on page 1 and appending
 * otherwise, then sets the footer and redraws. onRefresh resets pageIndex to 1, and onLoadMore
 * advances it before calling loadNews. On page 1 the id of the first notice is stored in
 * FeedIdStore. NewsAdapter reads newsList directly to draw each notice with its sender, age,
 * action and a preview of the post.
 */
package com.solrenor.brother.ui.timeline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.emoji.FeedIdStore;
import com.solrenor.brother.match.CommentItem2;
import com.solrenor.brother.match.NewsListResponse;
import com.solrenor.brother.request.GetLikeCommentNewsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.TimeAgo;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class TimeLineNewsActivity extends BaseTitleActivity implements
        RefreshListView.RefreshListener, RefreshListView.LoadMoreListener {

    private RefreshListView refreshListView;
    private NewsAdapter newsAdapter;
    private ArrayList<CommentItem2> newsList = new ArrayList<>();
    /**
     * 1-based page number for the next request; onRefresh resets it and onLoadMore raises it.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size; a page that returns fewer items than this is treated as the last one.
     */
    private int pageSize = 15;

    @Override
    @SuppressLint("InflateParams")
    protected View createContentView() {
        setTitle("动态消息");
        View contentView = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
        refreshListView = contentView.findViewById(R.id.refresh_listview_layout);
        refreshListView.setonRefreshListener(this);
        refreshListView.setonLoadMoreListener(this);
        newsAdapter = new NewsAdapter();
        refreshListView.setAdapter(newsAdapter);

        return contentView;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first load shows a blocking progress dialog, while refresh and load-more pass false
        // and rely on the list's own indicator.
        loadNews(true);
    }
    
    /**
     * Requests the page held in pageIndex at the moment the request is built.
     */
    private void loadNews(final boolean progress){
        GetLikeCommentNewsRequest request = new GetLikeCommentNewsRequest();
        request.idx = pageIndex;
        request.size = pageSize;

        apiClient.requestAsync(request, NewsListResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                if(progress){
                    ProgressHelper.showDialog(TimeLineNewsActivity.this);
                }
            }

            // Runs on both outcomes, so the refresh header is released and any progress dialog
            // closed whether the request succeeded or failed.
            @Override
            public void onComplete() {
                super.onComplete();
                refreshListView.onRefreshComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int headerCode, Object responseObj) {
                NewsListResponse response = (NewsListResponse)responseObj;
                if(response.error_code > 0){
                    // A first page replaces the list, and later pages are appended below the rows
                    // already shown.
                    if(pageIndex == 1) {
                        newsList.clear();
                        if (response.vs.size() > 0) {
                            // Only the first item of page 1 is recorded. An empty page 1 leaves
                            // the stored id unchanged.
                            FeedIdStore feedIdStore = new FeedIdStore(TimeLineNewsActivity.this);
                            feedIdStore.setNewFeedId(response.vs.get(0).id);
                        }
                    }

                    newsList.addAll(response.vs);
                    // An empty list shows a no-content message. A short page, such as 7 items with
                    // pageSize 15, shows an empty message and ends paging. A full page of 15
                    // resets the footer so another load-more can start.
                    if(newsList.size() == 0){
                        refreshListView.showFooterMessage("暂无动态");
                    } else if(response.vs.size() < pageSize){
                        refreshListView.showFooterMessage("");
                    } else {
                        refreshListView.resetFooter();
                    }
                    newsAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

        });
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request. A failed request leaves the footer waiting, so
        // no later page is asked for until a refresh starts again from page 1.
        pageIndex += 1;
        loadNews(false);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadNews(false);
    }

    class NewsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            // Child views are looked up once when a row is inflated and cached in its tag, so
            // recycled rows skip the lookups.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.timeline_news_item_layout, null);
                holder = new NewsViewHolder();
                holder.avatarView = convertView.findViewById(R.id.usercover);
                holder.nicknameView = convertView.findViewById(R.id.nickname);
                holder.timeView = convertView.findViewById(R.id.time);
                holder.contentView = convertView.findViewById(R.id.content);
                holder.postImageView = convertView.findViewById(R.id.post_image);
                holder.postTextView = convertView.findViewById(R.id.post_text);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder)convertView.getTag();
            }

            ImageLoader.load(holder.avatarView, newsList.get(position).user_info.cover);
            holder.nicknameView.setText(newsList.get(position).user_info.nickname);
            // addtime is a string of seconds, and Date takes milliseconds, so it is parsed and
            // multiplied by 1000; "60" becomes 60000 ms after the epoch.
            holder.timeView.setText(TimeAgo.format(new Date(Long.parseLong(newsList.get(position).addtime) * 1000)));
            if("like".equals(newsList.get(position).action)) {
                holder.contentView.setText("");
                // For likes the text is cleared and an icon shown instead. setCompoundDrawables
                // draws with the drawable's own bounds, so a 25 dp square is set first, or the
                // icon would not be sized.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_friend_dynamic_digg_icon);
                drawable.setBounds(
                        new Rect(0, 0, DensityUtil.dip2px(getApplicationContext(), 25),
                                DensityUtil.dip2px(getApplicationContext(), 25)));
                holder.contentView.setCompoundDrawables(drawable, null, null, null);
            } else if ("comm".equals(newsList.get(position).action)){
                holder.contentView.setText(newsList.get(position).comm_content);
                // The icon is cleared on every non-like row, because a recycled view may still
                // carry it from an earlier like notice.
                holder.contentView.setCompoundDrawables(null, null, null, null);
            } else {
                holder.contentView.setText(newsList.get(position).comm_content);
                holder.contentView.setCompoundDrawables(null, null, null, null);
            }

            // Posts without attachments are previewed by their text. Otherwise the first
            // attachment's thumbnail url is loaded into the image view and the text is hidden.
            if(newsList.get(position).post_info.attachs == null || newsList.get(position).post_info.attachs.size() == 0){
                holder.postImageView.setVisibility(View.GONE);
                holder.postTextView.setVisibility(View.VISIBLE);
                holder.postTextView.setText(newsList.get(position).post_info.content);
            } else {
                holder.postImageView.setVisibility(View.VISIBLE);
                holder.postTextView.setVisibility(View.GONE);
                final CommentItem2 boundItem = newsList.get(position);
                ImageLoader.loadImageWithCallback(holder.postImageView,
                        newsList.get(position).post_info.attachs.get(0).xiaopicurl,
                        new ImageCallback() {
                            @Override
                            public void onLoaded(
                                    final ImageView imageView,
                                    final Bitmap loadedImage,
                                    final String uri,
                                    final boolean viaCache) {
                                if (loadedImage != null && imageView != null) {
                                    // The callback reads the item captured at bind time, so the
                                    // video mark is chosen from the item whose image was requested.
                                    if (boundItem.post_info.attachs.get(0).video != null) {
                                        // The video mark is drawn over the loaded bitmap, with 0.4
                                        // passed to overlayMark. When the first attachment has no
                                        // video, this callback changes nothing.
                                        imageView.setImageBitmap(BitmapUtil.overlayMark(loadedImage, BitmapFactory
                                                .decodeResource(getResources(),
                                                        R.drawable.video_mark_icon),
                                                (float) 0.4));
                                    }
                                }
                            }

                        });
            }

            // Listeners are set again on every bind and read newsList when clicked, so a recycled
            // row opens the item now at its position. The avatar opens the sender's post list by
            // userid.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TimeLineNewsActivity.this, TimeLineListActivity.class);
                    intent.putExtra("userid", newsList.get(position).user_info.id);
                    startActivity(intent);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row opens the post's detail screen, passing the notice's post_info as
                    // the postbean extra.
                    Intent intent = new Intent(TimeLineNewsActivity.this, TimeLineDetailActivity.class);
                    intent.putExtra("postbean", newsList.get(position).post_info);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class NewsViewHolder{
            ImageView avatarView;
            TextView nicknameView;
            TextView timeView;
            TextView contentView;
            ImageView postImageView;
            TextView postTextView;
        }
    }
}
