package com.solrenor.brother.binding;

import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.video.widget.VideoView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.R;

/**
 * Binding of layout personal_video_publish_layout: its views by id.
 */
public class VideoPublishBaseBinding extends ViewDataBinding {

    public final VideoView videoView;
    public final TextView cancelBtn;
    public final TextView confirmBtn;

    public VideoPublishBaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        videoView = root.findViewById(R.id.video_view);
        cancelBtn = root.findViewById(R.id.cancle_btn);
        confirmBtn = root.findViewById(R.id.confirm_btn);
    }
}
