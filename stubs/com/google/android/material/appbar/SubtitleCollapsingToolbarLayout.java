// Stand-in for SubtitleCollapsingToolbarLayout (a third-party toolbar with a subtitle, not available here): shows the subtitle on the inner Toolbar.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private CharSequence subtitle;
    private Typeface collapsedSubtitleTypeface;
    private Typeface expandedSubtitleTypeface;

    public SubtitleCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Toolbar) {
                ((Toolbar) getChildAt(i)).setSubtitle(subtitle);
            }
        }
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * Only stores the typeface and never applies it, while the library class uses it to draw the
     * subtitle itself.
     */
    public void setCollapsedSubtitleTypeface(Typeface typeface) {
        this.collapsedSubtitleTypeface = typeface;
    }

    public void setExpandedSubtitleTypeface(Typeface typeface) {
        this.expandedSubtitleTypeface = typeface;
    }
}
