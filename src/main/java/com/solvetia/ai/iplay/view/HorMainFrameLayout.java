/*
 * Inflates a play-history item layout into this frame, finds its poster image and title views, and
 * fills them from a DramaInfo or from separate setters. The views are looked up only in
 * onFinishInflate, so every setter needs that call to have run first.
 */
package com.solvetia.ai.iplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.utils.ImageLoader;
import com.solvetia.ai.iplay.view.roundimage.EasyRoundImageView;

public class HorMainFrameLayout extends FrameLayout {
    private EasyRoundImageView posterImage;
    private TextView titleView;
    private View inflatedView;
    private DramaInfo dramaInfo;
    public HorMainFrameLayout(Context context) {
        this(context, null);
        // Code-built instances get no inflation callback, so this constructor calls it itself;
        // otherwise posterImage and titleView stay null.
        onFinishInflate();
    }
    public HorMainFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Attaching to this frame makes the inflated views its children, which findViewById in
        // onFinishInflate relies on.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.item_play_history, this, true);
    }

    public DramaInfo getDramaInfo() {
        return dramaInfo;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs when this view is created from XML, and from the one-argument constructor for an
        // instance built in code.
        posterImage = findViewById(R.id.lay_dramaImage);
        titleView = findViewById(R.id.txt_itemDramaName);
    }

    public void setDramaInfo(DramaInfo dramaInfo) {
        // A null DramaInfo changes nothing, so the previous info, title and image stay in place.
        if (dramaInfo!=null) {
            this.dramaInfo = dramaInfo;
            titleView.setText(dramaInfo.getDname());
            ImageLoader.getInstance().loadImage(this.posterImage, dramaInfo.getImage(), 50);
        }
    }
    public void setImageResource(int resId) {
        posterImage.setImageResource(resId);
    }
    public void setImageUrl(String url) {
        ImageLoader.getInstance().loadImage(this.posterImage, url, 50);
    }
    public void setTitleText(String title) {
        titleView.setText(title);
    }
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }
    public void setTitleTextSize(float textSize) {
        titleView.setTextSize(textSize);
    }
}
