package com.solrenor.brother.libaray.widget.headerfooterRecyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of a paged list. It shows one of three states: loading (more pages may follow, the next
 * one loads when the footer comes into view), end (a message, no more pages) and retry (the last
 * load failed; a tap runs the given action).
 */
public class FooterView extends LinearLayout {

    static final int STATE_LOADING = 0;
    static final int STATE_END = 1;
    static final int STATE_RETRY = 2;

    private final ProgressBar progressBar;
    private final TextView textView;
    private int state = STATE_LOADING;
    // true once a load has been answered with an end or a failure, so the next one may start
    boolean armed;
    // true once the screen has called showLoading (after a page came, or asking for one)
    boolean paged;

    public FooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding / 2;
        addView(textView, textParams);
        showLoading();
        paged = false;
    }

    int getState() {
        return state;
    }

    /**
     * More pages may follow: shows the loading indicator.
     */
    public void showLoading() {
        state = STATE_LOADING;
        paged = true;
        setOnClickListener(null);
        setClickable(false);
        progressBar.setVisibility(VISIBLE);
        textView.setText("正在加载...");
    }

    /**
     * No more pages: shows the message (empty for none).
     */
    public void showEnd(String message) {
        state = STATE_END;
        armed = true;
        setOnClickListener(null);
        setClickable(false);
        progressBar.setVisibility(GONE);
        textView.setText(message);
    }

    /**
     * The load failed: a tap shows loading again and runs the action.
     */
    public void showRetry(final Runnable retryAction) {
        state = STATE_RETRY;
        armed = true;
        progressBar.setVisibility(GONE);
        textView.setText("加载失败，点击重试");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // the action itself reloads, so the scroll listener must not start another load
                armed = false;
                if (retryAction != null) {
                    retryAction.run();
                }
            }
        });
    }
}
