package com.solrenor.brother.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;

/**
 * An on-screen number pad for password entry: keys 1 to 9, then ".", 0 and delete. Each key
 * press goes to the NumberPwdKeyboardListener.
 */
public class NumberPwdKeyboardView extends LinearLayout {

    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {".", "0", "删除"}
    };

    private TextView dotKey;
    private NumberPwdKeyboardListener keyboardListener;

    public NumberPwdKeyboardView(Context context) {
        this(context, null);
    }

    public NumberPwdKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
        int gap = Math.max(1, (int) getResources().getDisplayMetrics().density);
        int keyHeight = (int) (52 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < KEYS.length; r++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight);
            rowParams.topMargin = gap;
            addView(row, rowParams);
            for (int c = 0; c < KEYS[r].length; c++) {
                TextView key = createKey(KEYS[r][c], r == KEYS.length - 1 && c == 2);
                LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                if (c > 0) {
                    keyParams.leftMargin = gap;
                }
                row.addView(key, keyParams);
                if (".".equals(KEYS[r][c])) {
                    dotKey = key;
                }
            }
        }
    }

    private TextView createKey(final String label, final boolean isDelete) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, isDelete ? 16 : 22);
        key.setTextColor(getResources().getColor(R.color.color_333333));
        key.setBackgroundColor(getResources().getColor(R.color.white));
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListener == null) {
                    return;
                }
                if (isDelete) {
                    keyboardListener.onDelete();
                } else {
                    keyboardListener.onNumberInput(label);
                }
            }
        });
        return key;
    }

    public void setIOnKeyboardListener(NumberPwdKeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * Slides the pad up into view.
     */
    public void show() {
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_up_anim));
    }

    /**
     * Blanks the "." key for inputs that take digits only; the key keeps its place.
     */
    public void hideDotKey() {
        dotKey.setText("");
        dotKey.setEnabled(false);
    }

    public interface NumberPwdKeyboardListener {
        void onDelete();

        void onNumberInput(String number);
    }
}
