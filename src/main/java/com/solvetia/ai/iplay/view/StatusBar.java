/*
 * A clock label: tick sets the HH:mm text and reschedules itself for the next minute boundary on a
 * handler bound to the creating thread. Ticking starts in the constructor, so release must be
 * called to stop the repeating callbacks.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock at the top of the home screen; updated each minute until release().
 */
public class StatusBar extends TextView {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(timeFormat.format(new Date()));
            // The delay runs to the next whole minute; for example, 12,345 ms past the minute
            // gives a delay of 47,655 ms.
            handler.postDelayed(this, 60000 - System.currentTimeMillis() % 60000);
        }
    };

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tick.run();
    }

    public void release() {
        handler.removeCallbacks(tick);
    }
}
