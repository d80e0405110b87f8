/*
 * Shows a paged list of tags fetched with GetAllTagsRequest, each name wrapped in '#' as it is
 * loaded, with an icon and name per row. The "type" intent extra decides what a tap does: "select"
 * returns the tapped item as the "topicbean" extra with RESULT_OK and finishes, "watch" opens
 * TimeLineListActivity for the tag with '#' removed, and any other value makes taps do nothing.
 * pageIndex starts at 1, onLoadNextPage advances it, and each successful page is appended; the
 * footer switches between loading, end and retry states based on each response.
 */
package com.solrenor.brother.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.TagListResult;
import com.solrenor.brother.request.GetAllTagsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class SelectTopicActivity extends BaseTitleActivity implements LoadMoreListener {
    RecyclerView recyclerView;
    TopicAdapter topicAdapter;
    HeaderFooterAdapter headerAdapter;
    FooterView footerView;
    /**
     * 1-based page sent as idx; never reset, since this screen has no search.
     */
    int pageIndex = 1;
    int pageSize = 15;
    /**
     * Read once in createContentView from the "type" extra; null when the extra is absent, which
     * leaves row taps without effect.
     */
    String topicType;


    /**
     * Requests page pageIndex and appends its tags to topicAdapter; nothing is cleared, so
     * successive pages accumulate.
     */
    private void loadTopics() {
        GetAllTagsRequest request = new GetAllTagsRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        apiClient.requestAsync(request, TagListResult.class, new ApiCallback() {
            @Override
            public void onFailure(int status_code, String reason) {
                // The retry refetches the same pageIndex.
                footerView.showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadTopics();
                    }
                });
            }

            @Override
            public void onSuccess(int status_code, Object data) {
                TagListResult response = (TagListResult) data;
                // A positive error_code is treated as success; otherwise paging ends and
                // error_descr is shown.
                if (response.error_code > 0) {
                    if (response.tags_list != null && response.tags_list.size() > 0) {
                        // Tag names are changed in place before they reach the adapter, e.g.
                        // "travel" becomes "#travel#", so a returned topicbean carries the wrapped
                        // name.
                        for (int i = 0; i < response.tags_list.size(); i++) {
                            response.tags_list.get(i).tags = "#" + response.tags_list.get(i).tags + "#";
                        }
                    }
                    topicAdapter.addAll(response.tags_list);
                    // A null or empty list ends paging; any non-empty page keeps the footer
                    // loading.
                    if (response.tags_list == null || response.tags_list.size() == 0) {
                        footerView.showEnd("");
                    } else {
                        footerView.showLoading();
                    }
                } else {
                    footerView.showEnd("");
                    ToastUtil.showMessage(SelectTopicActivity.this, response.error_descr);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Its callbacks use topicAdapter and footerView, which createContentView assigns.
        loadTopics();
    }

    @Override
    public void onLoadNextPage(View view) {
        // Invoked through the scroll listener; a failed page is retried at the same index.
        pageIndex++;
        loadTopics();
    }

    @Override
    protected View createContentView() {
        setTitleText("选择话题");
        topicType = getIntent().getStringExtra("type");
        View view = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_layout);
        topicAdapter = new TopicAdapter(this);
        headerAdapter = new HeaderFooterAdapter(topicAdapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        footerView = new FooterView(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);
        LoadMoreScrollListener listener = new LoadMoreScrollListener();
        listener.setLoadMoreListener(this);
        listener.setFooterView(footerView);
        recyclerView.addOnScrollListener(listener);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc), 1));
        topicAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The literal comes first, so a null topicType falls through both branches without
                // an exception.
                if ("select".equals(topicType)) {
                    Intent intent = new Intent();
                    intent.putExtra("topicbean", topicAdapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                } else if ("watch".equals(topicType)) {
                    Intent intent = new Intent(SelectTopicActivity.this, TimeLineListActivity.class);
                    // replaceAll removes every '#' in the name, not only the two added in
                    // loadTopics: "#travel#" becomes "travel".
                    intent.putExtra("tags", topicAdapter.getItem(position).tags.replaceAll("#", ""));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    class TopicAdapter extends BaseRecyclerAdapter<TagListResult.TagItem, TopicViewHolder> {
        protected TopicAdapter(Context context) {
            // Rows are built in code by onCreateViewHolder rather than inflated.
            super(context, 0, new ArrayList<TagListResult.TagItem>());
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
            return new TopicViewHolder(itemView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row has 12dp padding, a 50x50dp image as child 0 and 18sp blue text as child 1
            // with a 15dp left margin; styling is fixed here because bindItem only sets the image
            // and text.
            LinearLayout linearLayout = new LinearLayout(SelectTopicActivity.this);
            linearLayout.setBackgroundResource(R.drawable.white_cecece);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = DensityUtil.dip2px(SelectTopicActivity.this, 12.0F);
            linearLayout.setPadding(padding, padding, padding, padding);
            ImageView imageView = new ImageView(SelectTopicActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            linearLayout.addView(imageView, DensityUtil.dip2px(SelectTopicActivity.this, 50.0F), DensityUtil.dip2px(SelectTopicActivity.this, 50.0F));
            TextView textView = new TextView(SelectTopicActivity.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            textView.setTextColor(getResources().getColor(R.color.color_0099ff));
            linearLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = DensityUtil.dip2px(SelectTopicActivity.this, 15.0F);
            return createViewHolder((View) linearLayout, 0);
        }

        @Override
        protected void bindItem(TopicViewHolder holder, TagListResult.TagItem object, int postion) {
            ImageLoader.load(holder.iconView, object.tags_pic, R.drawable.app_icon);
            holder.nameView.setText(object.tags);
        }
    }

    /**
     * Reads the children by the indexes onCreateViewHolder creates them in.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup viewGroup = (ViewGroup) itemView;
            iconView = (ImageView) viewGroup.getChildAt(0);
            nameView = (TextView) viewGroup.getChildAt(1);
        }
    }
}
