/*
 * Scrolls the text with a linear Scroller. startScroll queues a delayed task that starts one pass.
 * computeScroll, called while drawing, queues the next pass in repeat mode once the previous pass
 * has finished. paused stops new passes, and pending marks a queued task so computeScroll does not
 * queue a second one.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line text that scrolls from the right edge to the left. Scroll mode 100 repeats the
 * scroll; any other mode scrolls once.
 */
public class MarqueeTextView extends TextView {

    private static final int MODE_REPEAT = 100;
    private Scroller scroller;
    private int scrollMode = MODE_REPEAT;
    /**
     * Milliseconds for one full pass whatever the text length, so longer text moves faster.
     */
    private int rndDuration = 10000;
    /**
     * Milliseconds to wait after startScroll before the first pass.
     */
    private int firstDelay = 1000;
    private boolean paused = true;
    private boolean pending = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
            int textWidth = (int) getPaint().measureText(getText().toString());
            // The scroll offset runs from minus the view width to the text width; a 400 px view
            // with 600 px of text moves 1000 px over rndDuration.
            scroller.startScroll(-getWidth(), 0, textWidth + getWidth(), 0, rndDuration);
            invalidate();
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setHorizontallyScrolling(true);
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    public void startScroll() {
        paused = false;
        // Removing first keeps only one queued task when startScroll is called repeatedly.
        removeCallbacks(scrollTask);
        pending = true;
        postDelayed(scrollTask, firstDelay);
    }

    public void stopScroll() {
        paused = true;
        removeCallbacks(scrollTask);
        scroller.abortAnimation();
        // Returns the text to its resting offset, so it shows from its start.
        scrollTo(0, 0);
    }

    public void setScrollMode(int mode) {
        scrollMode = mode;
    }

    public void setRndDuration(int duration) {
        rndDuration = duration;
    }

    public void setScrollFirstDelay(int delay) {
        firstDelay = delay;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // getDuration() is 0 until a pass has been started, so a fresh, idle scroller does not
        // start a pass before firstDelay.
        if (!paused && scroller.isFinished() && scroller.getDuration() > 0 && scrollMode == MODE_REPEAT
                && !pending) {
            pending = true;
            post(scrollTask);
        }
    }
}
