// Stand-in for the SmileRating widget (a third-party rating view, not available here): five tappable labels, level 1 to 5.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private static final String[] LABELS = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int NORMAL_COLOR = Color.GRAY;
    private static final int SELECTED_COLOR = Color.rgb(0xF5, 0x7C, 0x00);

    private OnRatingSelectedListener listener;
    private int selectedLevel; // 0 = none
    private boolean showLine = true;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            final int level = i + 1;
            // Plain text labels take the place of the smiley faces that the library draws.
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(NORMAL_COLOR);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(level);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setShowLine(boolean showLine) {
        // The flag is stored but never read, so nothing changes on screen either way, unlike the
        // library, where setShowLine shows or hides the line under the smileys.
        this.showLine = showLine;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int level) {
        boolean reselected = level == selectedLevel;
        selectedLevel = level;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = i + 1 == level;
            child.setSelected(selected);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                text.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
                text.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        OnRatingSelectedListener l = listener;
        if (l != null) {
            l.onRatingSelected(level, reselected);
        }
    }
}
