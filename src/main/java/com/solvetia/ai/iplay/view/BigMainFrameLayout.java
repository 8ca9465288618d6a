package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A large poster tile (poster and title) of the VOD pages; its size comes from the page layout.
 */
public class BigMainFrameLayout extends HorMainFrameLayout {

    public BigMainFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
