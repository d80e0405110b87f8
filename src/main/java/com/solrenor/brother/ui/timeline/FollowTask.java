/*
 * Runs one follow request for a timeline row. It opens a progress dialog, then calls
 * FriendService.setFriendBlocked with the post author's id in doInBackground, and closes the
 * dialog before handling either outcome. A return value above zero counts as success. The button
 * then shows "已关注", loses its color and background, and stops taking taps. post.isfollow is set to
 * 1 so a later bind draws the same followed state. Any other result shows a toast instead.
 */
package com.solrenor.brother.ui.timeline;

import com.solrenor.brother.R;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;

class FollowTask extends TaskRunner.Job<Void, Boolean> {
    final FollowClickListener clickListener;

    FollowTask(FollowClickListener l) {
        clickListener = l;
    }

    @Override
    public void onPreExecute() {
        ProgressHelper.showDialog(clickListener.binder.activity);
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        return FriendService.setFriendBlocked(clickListener.binder.activity, clickListener.post.userid) > 0;
    }

    @Override
    public void onPostExecute(Boolean result) {
        ProgressHelper.dismissDialog();
        if (result) {
            clickListener.holder.followButton.setText("已关注");
            clickListener.holder.followButton.setTextColor(clickListener.binder.activity.getResources().getColor(R.color.color_999999));
            clickListener.holder.followButton.setBackgroundResource(0);
            clickListener.holder.followButton.setClickable(false);
            clickListener.post.isfollow = 1;
        } else {
            ToastUtil.showMessage(clickListener.binder.activity, "网络错误");
        }
    }
}
