// Stand-in for ExoPlayer 2's SubtitleView: holds the caption style. The stand-in player reads no
// subtitle files, so there are no cues to draw.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

public final class SubtitleView extends View {
    private CaptionStyleCompat style;

    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }
}
