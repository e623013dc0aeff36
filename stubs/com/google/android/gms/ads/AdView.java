// Stand-in for the Google Mobile Ads SDK banner view (an ad service, not available here): shows a thin grey "Ad" label once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private TextView label;
    private boolean paused;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs); // ad attributes (size, unit id) are ignored
    }

    public void loadAd(AdRequest request) {
        if (label == null) {
            label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.GRAY);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        removeAllViews();
        label = null;
    }
}
