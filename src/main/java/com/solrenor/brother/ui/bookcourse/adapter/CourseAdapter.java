package com.solrenor.brother.ui.bookcourse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.CourseInfo;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;

/**
 * Bookable courses: picture, name, distance and price, one row each.
 */
public class CourseAdapter extends BaseRecyclerAdapter<CourseInfo, CourseAdapter.CourseViewHolder> {

    public CourseAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new CourseViewHolder(itemView);
    }

    @Override
    protected void bindItem(CourseViewHolder holder, CourseInfo course, int position) {
        holder.nameView.setText(course.name);
        ImageLoader.load(holder.imageView, course.course_pic, R.drawable.app_icon);
        holder.descrView.setText("距离我 " + course.distance + "km");
        holder.costView.setText(course.price + "钻石");
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;
        TextView descrView;
        TextView costView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.booking_course_item_coursename);
            imageView = (ImageView) itemView.findViewById(R.id.booking_course_item_courseimage);
            descrView = (TextView) itemView.findViewById(R.id.booking_course_item_coursedescr);
            costView = (TextView) itemView.findViewById(R.id.booking_course_item_coursecost);
        }
    }
}
