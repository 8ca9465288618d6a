/*
 * Clips drawing to a rounded rectangle of the view's current size, rebuilding the path on each
 * draw so that size changes are followed.
 */
package com.solvetia.ai.iplay.view.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to rounded corners.
 */
public class EasyRoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public EasyRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, for example 12 px at density 1.5.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
