/*
 * Draws a stroked rectangle in the focus colour around whichever view holds focus, in coordinates
 * relative to this view. It receives changes only once added as a global focus listener on a
 * ViewTreeObserver. Each change records the new view and calls refreshFocus, which either snaps
 * the frame to the target or animates it there over 150 ms. onDraw paints whatever frame the
 * animator last set.
 */
package com.solvetia.ai.iplay.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solvetia.ai.iplay.R;

/**
 * A frame drawn over the content around the focused view; it follows focus changes.
 */
public class FocusLayout extends View implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final Paint paint = new Paint();
    private final Rect frame = new Rect();
    private final Rect from = new Rect();
    private final Rect to = new Rect();
    private View focusedView;
    private boolean useAnime = true;
    private ValueAnimator animator;

    public FocusLayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp in pixels, for example 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.home_focused));
        // The overlay never takes focus itself, so it does not pull focus away from the content.
        setFocusable(false);
    }

    public void setUseAnime(boolean useAnime) {
        this.useAnime = useAnime;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        focusedView = newFocus;
        refreshFocus();
    }

    public void refreshFocus() {
        if (animator != null) {
            // Cancels a still-running animation, so two animators never write frame at once.
            animator.cancel();
        }
        // A null focused view, or one that is not shown, clears the frame so nothing is drawn.
        if (focusedView == null || !focusedView.isShown()) {
            frame.setEmpty();
            invalidate();
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        focusedView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Both positions are window coordinates, so the difference is the target's offset inside
        // this view; a target at (300,200) and this view at (0,50) give left 300 and top 150.
        int left = target[0] - self[0];
        int top = target[1] - self[1];
        to.set(left, top, left + focusedView.getWidth(), top + focusedView.getHeight());
        // An empty frame has nothing to animate from, so the first focus snaps into place.
        if (!useAnime || frame.isEmpty()) {
            frame.set(to);
            invalidate();
            return;
        }
        from.set(frame);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Each edge moves by the fraction f; for example, a left edge going from 100 to
                // 300 is at 200 when f is 0.5.
                frame.set((int) (from.left + (to.left - from.left) * f), (int) (from.top + (to.top - from.top) * f),
                        (int) (from.right + (to.right - from.right) * f), (int) (from.bottom + (to.bottom - from.bottom) * f));
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty frame, as after setEmpty, draws nothing.
        if (!frame.isEmpty()) {
            canvas.drawRect(frame, paint);
        }
    }
}
