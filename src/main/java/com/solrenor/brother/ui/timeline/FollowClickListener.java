/*
 * Handles a tap on a timeline row's follow button by running a FollowTask on TaskRunner. The task
 * gets this listener, and through it the binder's activity, the post and the row's holder.
 */
package com.solrenor.brother.ui.timeline;

import android.view.View;

import com.solrenor.brother.model.Post;
import com.solrenor.brother.util2.TaskRunner;

class FollowClickListener implements View.OnClickListener {
    final TimelineItemBinder binder;
    final Post post;
    final TimelineItemBinder.PostViewHolder holder;

    FollowClickListener(TimelineItemBinder binder, Post post, TimelineItemBinder.PostViewHolder holder) {
        this.binder = binder;
        this.post = post;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        TaskRunner.getInstance().execute(new FollowTask(this));
    }
}
