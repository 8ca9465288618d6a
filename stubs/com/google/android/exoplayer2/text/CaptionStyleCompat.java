// Stand-in for ExoPlayer 2's CaptionStyleCompat: the colours and edge of the subtitle text. The
// stand-in SubtitleView draws no cues, so the style keeps none of them.
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, Typeface typeface) {
    }
}
