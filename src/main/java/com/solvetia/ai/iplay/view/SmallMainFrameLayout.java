package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A small poster tile (poster and title) of the VOD pages; its size comes from the page layout.
 */
public class SmallMainFrameLayout extends HorMainFrameLayout {

    public SmallMainFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
