/*
 * Lists comments, built from CommentItem rows fetched with a CloudCourseCommentListRequest, in a
 * RefreshListView with 8dp transparent gaps. onCreateView builds the list and adapter, and
 * onViewCreated then sends the request for the page held in pageIndex, 20 rows at a time. A
 * successful response merges into the shared comments list and refreshes the adapter; a failure
 * shows a toast. Tapping a row opens CloudCourseActivity with that comment's course id and url.
 */
package com.solrenor.brother.ui.cloudcourse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.match.CommentItem;
import com.solrenor.brother.match.NewsCommentResponse;
import com.solrenor.brother.request.CloudCourseCommentListRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util2.TimeAgo;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class CommentListFragment extends BaseFragment implements RefreshListView.LoadMoreListener {

    RefreshListView listView;

    CommentListAdapter adapter;

    int pageIndex = 1;

    int pageSize = 20;

    /**
     * The adapter and the row click listeners index into this list, so it changes only in
     * onSuccess, just before notifyDataSetChanged.
     */
    ArrayList<CommentItem> comments = new ArrayList<CommentItem>();

    private void loadComments() {
        CloudCourseCommentListRequest request = new CloudCourseCommentListRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        networkManager.requestAsync(request, NewsCommentResponse.class, new ApiCallback() {

            @Override
            public void onFailure(int statusCode, String errMsg) {
                // Returns early once the fragment has no activity, so a response arriving after
                // detach never touches the views or shows a toast.
                if (getActivity() == null) {
                    return;
                }

                listView.showFooterMessage("");
                ToastUtil.showResource(app, R.string.request_net_err);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                if (getActivity() == null) {
                    return;
                }

                NewsCommentResponse rsp = (NewsCommentResponse) response;
                // Only a positive error_code counts as data. On page 1 the list is replaced. An
                // empty total shows the no-comments footer; otherwise a batch shorter than 20
                // shows an empty footer, and a full batch resets it. A non-positive code only
                // shows an empty footer.
                if (rsp.error_code > 0) {
                    if (pageIndex == 1) {
                        comments.clear();
                    }
                    comments.addAll(rsp.comment_list);

                    if (comments.size() == 0) {
                        listView.showFooterMessage("您还没有在任何球场评论过~~");
                    } else {
                        if (rsp.comment_list.size() < pageSize) {
                            listView.showFooterMessage("");
                        } else {
                            listView.resetFooter();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    listView.showFooterMessage("");
                }

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = app.getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
        listView = (RefreshListView) view.findViewById(R.id.refresh_listview_layout);
        // A transparent divider 8dp tall leaves gaps between rows, where the grey background set
        // below shows through.
        listView.setDivider(getResources().getDrawable(R.drawable.trans_drawable));
        listView.setDividerHeight(DensityUtil.dip2px(app, 8.0F));
        listView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        adapter = new CommentListAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadComments();
    }

    @Override
    public void onLoadMore() {
    }

    class CommentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the CommentViewHolder kept in the recycled view's tag. The like icon is loaded
         * and sized to 20dp square on every bind. setCompoundDrawables draws the icon with the
         * bounds set here, so without setBounds the icon would have no size.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            if (null == convertView) {
                convertView = app.getLayoutInflater().inflate(R.layout.cloud_my_comment_item_layout, null);
                holder = new CommentViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.cloud_my_comment_content);
                holder.zanNum = (TextView) convertView.findViewById(R.id.cloud_my_comment_zan_num);
                holder.time = (TextView) convertView.findViewById(R.id.cloud_my_comment_time);
                holder.courseName = (TextView) convertView.findViewById(R.id.cloud_my_comment_course_name);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            holder.content.setText(comments.get(position).note);

            holder.zanNum.setText(comments.get(position).like_num);
            Drawable drawable = app.getResources().getDrawable(R.drawable.ic_friend_dynamic_digg_icon);
            drawable.setBounds(0, 0, DensityUtil.dip2px(app, 20.0F), DensityUtil.dip2px(app, 20.0F));
            holder.zanNum.setCompoundDrawables(drawable, null, null, null);

            // addtime is parsed as seconds since the epoch and multiplied by 1000 to get
            // milliseconds for Date, so "120" becomes 120000. A non-numeric value makes parseLong
            // throw NumberFormatException.
            holder.time.setText(TimeAgo.format(new Date(Long.parseLong(comments.get(position).addtime) * 1000L)));

            holder.courseName.setText(comments.get(position).source_str);

            // A new listener is set on every bind so that the captured position matches the row a
            // recycled view now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(app, CloudCourseActivity.class);
                    intent.putExtra("courseid", comments.get(position).courseid);
                    intent.putExtra("url", comments.get(position).url);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class CommentViewHolder {
            public TextView content;

            public TextView zanNum;

            public TextView time;

            public TextView courseName;
        }
    }
}
