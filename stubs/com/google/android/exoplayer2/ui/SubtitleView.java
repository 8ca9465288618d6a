// Stand-in for ExoPlayer 2's SubtitleView. The stand-in player reads no subtitle files, so there
// are no cues to draw and the caption style has nothing to apply to.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

public final class SubtitleView extends View {

    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
    }
}
