/*
 * A horizontal bar that builds its two children in code: a title text and a StatusBar clock after
 * it. The clock starts ticking when it is constructed, so the bar's owner should call release when
 * the bar goes away.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;

/**
 * A page title with the clock beside it; release() stops the clock.
 */
public class TitleBar extends LinearLayout {
    private final TextView titleView;
    private final StatusBar clock;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(28);
        titleView.setTextColor(getResources().getColor(R.color.text));
        // Width 0 with weight 1 makes the title fill the space the clock leaves, which keeps the
        // clock at the right end.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clock = new StatusBar(context, null);
        clock.setTextSize(22);
        clock.setTextColor(getResources().getColor(R.color.text));
        addView(clock);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void release() {
        clock.release();
    }
}
