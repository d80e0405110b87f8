package com.solrenor.brother.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;

/**
 * A small dialog box: an optional title, a message or a custom view, and up to two buttons
 * (negative on the left, positive on the right). A button given a null listener just closes the
 * dialog; a button with a listener leaves closing to that listener.
 */
public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private FrameLayout contentLayout;
    private View buttonLine;
    private View buttonsLayout;
    private View buttonDivider;
    private Button negativeButton;
    private Button positiveButton;
    private boolean hasNegative;
    private boolean hasPositive;

    public ConfirmDialog(Context context) {
        super(context, R.style.WidgetDialog);
        setContentView(R.layout.widget_confirm_dialog);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        contentLayout = (FrameLayout) findViewById(R.id.confirm_dialog_content);
        buttonLine = findViewById(R.id.confirm_dialog_line);
        buttonsLayout = findViewById(R.id.confirm_dialog_buttons);
        buttonDivider = findViewById(R.id.confirm_dialog_button_line);
        negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
        positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setContentColor(int color) {
        messageView.setTextColor(color);
    }

    /**
     * Puts a custom view (a picker, an edit box...) between the message and the buttons.
     */
    public void setView(View view) {
        contentLayout.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        hasPositive = true;
        bindButton(positiveButton, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        hasNegative = true;
        bindButton(negativeButton, text, listener);
    }

    private void bindButton(Button button, CharSequence text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Lays the box out from what was set: empty title or message rows and unset buttons are
     * hidden. show() runs this too, so calling it first is optional.
     */
    public void build() {
        titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
        messageView.setVisibility(TextUtils.isEmpty(messageView.getText()) ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(contentLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);
        boolean anyButton = hasNegative || hasPositive;
        buttonsLayout.setVisibility(anyButton ? View.VISIBLE : View.GONE);
        buttonLine.setVisibility(anyButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        build();
        super.show();
        // The box takes 85% of the screen width, whatever the window theme would give it.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        getWindow().setLayout((int) (screenWidth * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener == null ? null : new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
