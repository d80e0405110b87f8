/*
 * Binds each VideoItem to a grid tile, loading its cover URL into the tile's image view with a
 * placeholder drawable and showing its view count beside a small triangle icon. The base adapter
 * is given the item layout and calls createViewHolder and bindItem; the holder caches the two
 * child views so binding does no lookups.
 */
package com.solrenor.brother.ui.smallvideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.model.VideoItem;

public class VideoAdapter extends BaseRecyclerAdapter<VideoItem, VideoAdapter.VideoViewHolder> {

    private Context context4;

    /**
     * The context is kept for the image requests and the resource lookup in bindItem.
     */
    protected VideoAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        context4 = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View item, int viewType) {
        return new VideoViewHolder(item);
    }

    @Override
    protected void bindItem(VideoViewHolder holder, VideoItem data, int position) {
        ImageRequest request = ImageLoader2.newRequest(context4);
        request.setUrl(data.cover);
        request.into(holder.imageView);
        request.setPlaceholderResId(R.drawable.placeholder_image);
        request.display();
        // Holders are reused, so the icon is created only while the left compound drawable is
        // still empty. setCompoundDrawables uses the drawable's bounds as given, which is why a 15
        // dp square is set first.
        if (holder.viewNum.getCompoundDrawables()[0] == null) {
            Drawable drawable = context4.getResources().getDrawable(R.drawable.icon_right_triangle_white);
            int dp = DensityUtil.dip2px(context4, 15.0F);
            drawable.setBounds(0, 0, dp, dp);
            holder.viewNum.setCompoundDrawables(drawable, null, null, null);
        }
        holder.viewNum.setText(data.viewnum);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView viewNum;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.video_image);
            viewNum = itemView.findViewById(R.id.video_view_num);
        }
    }
}
