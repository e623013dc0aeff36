/*
 * A TextView that applies the app-wide text appearance and typeface from PoetryApp, and rewrites
 * any text it is given so that each line starts with a capital letter.
 */
package com.torbelia.poetry.util.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torbelia.poetry.PoetryApp;

public class TextView extends AppCompatTextView {

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Skips PoetryApp styling in the layout editor preview.
        if (!isInEditMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setTextAppearance(PoetryApp.TEXT_APPEARANCE);
            } else {
                setTextAppearance(context, PoetryApp.TEXT_APPEARANCE);
            }
            setTypeface(PoetryApp.TYPE_FACE);
        }
    }

    /**
     * Capitalises each line and ends every line with a newline, so "ab\ncd" becomes "Ab\nCd\n".
     * Blank lines stay blank, but trailing empty lines are dropped by split. Spans are lost
     * because the text becomes a String. Null text shows "Null". If an exception occurs, the text
     * built so far is shown.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {

        StringBuilder sb = new StringBuilder();

        try {
            String[] parts = String.valueOf(text).split("\n");
            for (String part : parts) {
                if (part.equals("")) {
                    sb.append("\n");
                } else {
                    sb.append(part.substring(0, 1).toUpperCase() + part.substring(1) + "\n");
                }
            }
        } catch (Exception ignored) {
        }

        super.setText(sb.toString(), type);
    }

}
