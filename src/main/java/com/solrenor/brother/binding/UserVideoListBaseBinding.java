package com.solrenor.brother.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.R;

/**
 * Binding of layout personal_video_layout: its views by id.
 */
public class UserVideoListBaseBinding extends ViewDataBinding {

    public final ImageView userCover;
    public final TextView nickname;
    public final TextView sign;
    public final RecyclerView videoList;

    public UserVideoListBaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        userCover = root.findViewById(R.id.user_cover);
        nickname = root.findViewById(R.id.nickname);
        sign = root.findViewById(R.id.sign);
        videoList = root.findViewById(R.id.video_list);
    }
}
