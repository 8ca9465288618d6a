/*
 * Draws a grey full ring, a white arc and centred percentage text for current out of max.
 * setProgress animates current towards target one unit every 10 ms through the step runnable
 * posted on this view. setCurrent cancels that and jumps; stop only cancels.
 */
package ev.player.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows the buffer percentage; setProgress moves the ring towards the new value one
 * step at a time, setCurrent jumps there, stop ends the movement.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int target;
    private int current;
    /**
     * Each run moves one unit, redraws and reposts itself until current equals target; going from
     * 40 to 45 takes five runs, about 50 ms.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            current += current < target ? 1 : -1;
            invalidate();
            if (current != target) {
                postDelayed(this, 10);
            }
        }
    };

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress, int max) {
        this.max = max;
        target = progress;
        // Cancels any pending step first so only one chain runs; otherwise two chains would each
        // move current per tick.
        removeCallbacks(step);
        if (current != target) {
            post(step);
        }
    }

    public void setCurrent(int current) {
        removeCallbacks(step);
        this.current = current;
        target = current;
        invalidate();
    }

    public void stop() {
        removeCallbacks(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // The sweep is proportional and starts at the top: current 25 of max 100 gives 90 degrees.
        // A max of zero or less draws no arc instead of dividing by zero.
        canvas.drawArc(oval, -90, max > 0 ? 360f * current / max : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(stroke * 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(current + "%", getWidth() / 2f, (getHeight() + stroke * 2) / 2f, paint);
    }
}
