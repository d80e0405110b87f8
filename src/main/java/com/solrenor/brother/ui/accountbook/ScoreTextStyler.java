/*
 * Formats a score TextView in place: a positive value is rewritten with a leading plus sign, and
 * the text colour reflects the sign.
 */
package com.solrenor.brother.ui.accountbook;

import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util2.NumberParser;

public class ScoreTextStyler {
    public static void applyScoreStyle(TextView textView) {
        int cursorPositionBeforeFormat = textView.getSelectionStart();
        String oldScoreString = textView.getText().toString();
        int scoreValue = NumberParser.parseInt(oldScoreString);

        if (scoreValue > 0) {
            // Text is replaced only for positive values. Negative and zero values keep the user's
            // text and change colour only.
            textView.setText("+" + scoreValue);

            textView.setTextColor(textView.getResources().getColor(R.color.color_ff3300));

            String newScoreString = textView.getText().toString();
            // The cursor moves by the length change. For example, "5" with the cursor at 1 becomes
            // "+5" with the cursor at 2. Input that is already "+5" keeps its cursor.
            int offset = newScoreString.length() - oldScoreString.length();
            int newCursorPosition = cursorPositionBeforeFormat + offset;

            // The result is clamped to 0 through the new length. A missing selection reported as
            // -1 therefore cannot produce an invalid position.
            if (newCursorPosition < 0) {
                newCursorPosition = 0;
            }
            if (newCursorPosition > newScoreString.length()) {
                newCursorPosition = newScoreString.length();
            }
            // Only an EditText has a cursor to restore. A plain TextView only gets the text and
            // colour change.
            if (textView instanceof EditText) {
                ((EditText) textView).setSelection(newCursorPosition);
            }
        } else if (scoreValue < 0) {
            textView.setTextColor(textView.getResources().getColor(R.color.color_009900));
        } else {
            textView.setTextColor(textView.getResources().getColor(R.color.color_666666));
        }
    }
}
