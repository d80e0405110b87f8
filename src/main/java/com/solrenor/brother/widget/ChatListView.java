/*
 * Chat list view with a pull-to-refresh header that holds a progress bar. The constructor inflates
 * and measures the header, then hides it with a negative top padding equal to its height.
 * onTouchEvent moves the `state` field between 3 (idle), 1 (pulled less than the threshold), 0
 * (pulled past it) and 2 (loading), and stretches the header to match the drag. Releasing in state
 * 0, calling startRefresh, or scrolling to the top while `refreshing` is set calls
 * RefreshListener.onRefresh. finishRefresh then keeps the spinner up until at least 1.2s after
 * that call before going back to state 3.
 */
package com.solrenor.brother.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseActivity;

public class ChatListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Static, so every instance shares it; the delayed reset to state 3 in finishRefresh is posted
     * through it.
     */
    private static Handler handler = new Handler();
    /**
     * Set by onScroll; a pull gesture is only armed while this is 0, that is, while the header row
     * is the first visible row.
     */
    private int firstVisibleItem;

    public ChatListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    LinearLayout headView;
    private ProgressBar progressBar;
    /**
     * Natural height of the header. It is used both as the hiding offset and as the pull
     * threshold, and because the drag is divided by 3, the finger must travel three times this
     * distance to reach state 0.
     */
    private int headHeight;
    /**
     * 当前处理的状态  0拉开状态  1松开状态 2加载数据状态 3完成刷新状态 4仅仅是为了看上去不空白1.2s的状态
     */
    private int state;
    /**
     * 触摸是否在listview内触发
     */
    private boolean touching;
    //触摸开始的位置
    private int touchStartY;
    /**
     * Gates all pull handling in onTouchEvent; setonRefreshListener turns it on.
     */
    private boolean refreshable;
    private RefreshListener refreshListener;
    /**
     * 最后刷新的时间
     */
    private long lastRefreshTime = 0;

    public ChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with a null parent, so it may have no layout params; measureHeadView supplies
        // defaults in that case.
        headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_list_head_layout, null);
        progressBar = (ProgressBar) headView.findViewById(R.id.chat_list_head_progressbar);
        measureHeadView(headView);
        headHeight = headView.getMeasuredHeight();
        // A top padding of minus its own height pushes the header's content fully out of view
        // until a pull or setHeadPaddingAnim changes it.
        headView.setPadding(0, -1 * headHeight, 0, 0);
        headView.invalidate();
        addHeaderView(headView, null, false);
        setOnScrollListener(this);
        // Starts in the idle state, so the first downward drag enters state 1.
        state = 3;
        refreshable = false;
    }

    /**
     * 更新state变化
     */
    private void updateHeadState() {
        switch (state) {
            case 0:
                //加载中
                progressBar.setVisibility(VISIBLE);
                break;
            case 1:
                //加载中
                progressBar.setVisibility(VISIBLE);
                break;
            case 2:
                // Loading animates the top padding to 0 so the whole header stays visible while
                // data loads.
                setHeadPaddingAnim(0);
                //加载中
                progressBar.setVisibility(VISIBLE);
                break;
            case 3:
                //加载完成
                progressBar.setVisibility(GONE);
                break;
            // State 4 leaves the header and progress bar as they are.
            case 4:
                break;
        }
    }

    private void measureHeadView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int height;
        // A positive fixed height is measured exactly; WRAP_CONTENT or MATCH_PARENT fall to
        // UNSPECIFIED, so the result is the content's natural height.
        int tempHeight = lp.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }


    /**
     * 通知刷新动作
     */
    private void notifyRefresh() {
        if(refreshListener != null){
            // The time is recorded only when a listener is actually called, and finishRefresh
            // measures elapsed time from this value.
            lastRefreshTime = System.currentTimeMillis();
            refreshListener.onRefresh();
        }
    }

    /**
     * 完成刷新
     * @param refreshable
     */
    public void finishRefresh(boolean refreshable) {
        // The argument goes into `refreshing`, the auto-refresh-at-top flag, not into
        // `refreshable`.
        this.refreshing = refreshable;
        long currentTime = System.currentTimeMillis();
        long compareTime = currentTime - lastRefreshTime;
        // Example: notified at t and finished at t+500ms, the reset is posted 700ms later, so the
        // spinner shows for 1200ms in total. An elapsed time of zero or less, or of 1200ms or
        // more, resets at once.
        if(compareTime > 0 && compareTime < 1200){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    state = 3;
                    updateHeadState();
                }
            },1200 - compareTime);
        } else {
            //已经过了1.2s  直接把状态设置成完成
            state = 3;
            updateHeadState();
        }

    }

    public void startRefresh(){
        // Runs whatever the current state is, so a call during loading notifies the listener
        // again.
        state = 2;
        updateHeadState();
        notifyRefresh();
    }


    // 滑动的方向
    private boolean vertical = true;
    /**
     * Coordinates of the previous intercepted event, used to decide the swipe direction of the
     * next one.
     */
    float lastX, lastY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float nowX = e.getX();
        float nowY = e.getY();
        float dX = Math.abs(nowX - lastX);
        float dY = Math.abs(nowY - lastY);
        // Equal deltas count as vertical, which includes the case where the finger has not moved.
        if (dY >= dX) {
            //上下滑动
            vertical = true;
        } else {
            vertical = false;
        }
        lastX = nowX;
        lastY = nowY;
        // Intercepts only when ListView itself wants to and the motion is vertical, so horizontal
        // swipes still reach the child rows.
        if (super.onInterceptTouchEvent(e) && vertical) {
            return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
        this.firstVisibleItem = firstVisibleItem;
        if(chatListViewListener != null){
            chatListViewListener.onScrolled(firstVisibleItem,i1,i2);
        }
        // Fires whenever the top row is visible and auto-refresh is on. Because startRefresh sets
        // state 2, later scroll callbacks do not fire again until finishRefresh sets state 3.
        if(firstVisibleItem == 0 && state != 2 && refreshing){
            startRefresh();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            if (h < oldh) {
                // A height drop larger than the navigation bar is taken as the soft keyboard
                // opening, and the list jumps to the last item. The context must be a
                // BaseActivity, or this cast throws.
                if (oldh - h > ((BaseActivity) getContext()).navBarHeight) {
                    //输入法弹出
                    setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * 滑到顶部时是否自动刷新
     */
    private boolean refreshing;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees every event first; its return value is ignored.
        if(chatListViewListener != null){
            chatListViewListener.onTouchEvent(event);
        }
        if(refreshable){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The starting Y is recorded only if the list is at its top when the finger
                    // goes down.
                    if (firstVisibleItem == 0 && !touching) {
                        touching = true;
                        touchStartY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int move = (int) event.getY();
                    // If the list reaches its top partway through a drag, the pull distance is
                    // counted from the current Y instead.
                    if(!touching && firstVisibleItem == 0){
                        //刚开始移动
                        touching = true;
                        touchStartY = move;
                    }
                    // While loading or in state 4, the drag only scrolls the list.
                    if (state == 2 || !touching || state == 4) {
                        break;
                    }
                    if(state == 0){
                        setSelection(0);
                        // Example: with headHeight 90, a drag of 150 gives 50, which is below 90,
                        // so the state becomes 1. A drag of 270 gives 90, which keeps or reaches
                        // state 0. These ifs run in order, so a state changed above is handled
                        // again further down in the same event.
                        if ((move - touchStartY)/3 < headHeight && move - touchStartY > 0) {
                            state = 1;
                            updateHeadState();
                        } else if (move - touchStartY <= 0) {
                            state = 3;
                            updateHeadState();
                        }
                    }
                    if(state == 1){
                        setSelection(0);
                        if ((move - touchStartY)/3 >= headHeight) {
                            state = 0;
                            updateHeadState();
                        } else if (move - touchStartY <= 0) {
                            state = 3;
                            updateHeadState();
                        }
                    }
                    // From idle, any downward distance starts a pull.
                    if(state == 3 && move - touchStartY > 0){
                        state = 1;
                        updateHeadState();
                    }

                    if(state == 1){
                        // Top padding is drag/3 - headHeight. Example: headHeight 90 and a drag of
                        // 150 give -40, so 50px of the header shows.
                        headView.setPadding(0,-headHeight + (move - touchStartY) / 3 , 0, 0);
                    }
                    if(state == 0){
                        headView.setPadding(0,(move - touchStartY) / 3 - headHeight, 0, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger while loading only disarms the gesture.
                    if (state == 2 || state == 4) {
                        touching = false;
                        break;
                    }
                    // Releasing before the threshold cancels the pull and returns to idle.
                    if (state == 1) {
                        state = 3;
                        updateHeadState();
                    }
                    // Releasing past the threshold starts loading and calls the listener.
                    if(state == 0){
                        state = 2;
                        updateHeadState();
                        notifyRefresh();
                    }
                    touching = false;
                    break;
                default:
                    break;
            }
        }
        // Always passed on to ListView, so normal scrolling keeps working alongside the pull.
        return super.onTouchEvent(event);
    }


    /**
     * 是否可以刷新 默认为false
     *
     * @param refreshble
     */
    public void setRefreshable(boolean refreshble) {
        this.refreshable = refreshble;
    }

    public void setonRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
        // Registering a listener turns on both pull-to-refresh and auto-refresh at the top.
        this.refreshable = true;
        this.refreshing = true;
    }

    /**
     * 触摸刷新的滑动监控
     */
    public interface RefreshListener{
        public void onRefresh();
    }

    public void setChatListViewListener(ChatListViewListener listViewListener){
        this.chatListViewListener = listViewListener;
    }

    private ChatListViewListener chatListViewListener;

    public interface ChatListViewListener{
        public void onScrolled(int firstVisibleItem,int i,int j);

        /**
         * 触屏监听
         * @param event
         */
        public boolean onTouchEvent(MotionEvent event);
    }

    /**
     * 设置head padding 动画
     * @param value
     */
    public void setHeadPaddingAnim(int value){
        // Animates from the current top padding to the target over 300ms with deceleration,
        // writing each frame into the header's top padding.
        ValueAnimator animator = ValueAnimator.ofInt(headView.getPaddingTop(), value);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                headView.setPadding(0,animatedValue,0,0);
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

}
