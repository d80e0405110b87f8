package com.solrenor.brother.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.video.widget.ThumbnailView;
import com.solrenor.brother.video.widget.VideoView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.R;

/**
 * Binding of layout personal_video_edit_layout: its views by id.
 */
public class VideoEditBinding extends ViewDataBinding {

    public final VideoView videoView;
    public final TextView durationText;
    public final LinearLayout thumbnailLayout;
    public final ThumbnailView thumbnailView;
    public final TextView cancelBtn;
    public final TextView confirmBtn;

    public VideoEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        videoView = root.findViewById(R.id.video_view);
        durationText = root.findViewById(R.id.duration_text);
        thumbnailLayout = root.findViewById(R.id.thumbnail_layout);
        thumbnailView = root.findViewById(R.id.thumbnail_view);
        cancelBtn = root.findViewById(R.id.cancle_btn);
        confirmBtn = root.findViewById(R.id.confirm_btn);
    }
}
