/*
 * Starts a Glide load into the view itself, with a placeholder and without animation, and rounds
 * the corners only for a positive radius. The shorter loadImage overloads fill in radius 0 and the
 * default placeholder drawable.
 */
package com.evlelor.video.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.evlelor.video.R;
import com.evlelor.video.image.ShapeBitmapTransformation;

/**
 * An ImageView that loads its picture through Glide, with rounded corners when a radius is given.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        loadImage(url, 0);
    }

    public void loadImage(String url, int radius) {
        loadImage(url, radius, R.drawable.def_load_icon_bg);
    }

    public void loadImage(String url, int radius, int placeholderResId) {
        DrawableRequestBuilder<String> request = Glide.with(getContext()).load(url).placeholder(placeholderResId).dontAnimate();
        // A radius of 0 or less skips the transformation, so loadImage(url) gives square corners.
        if (radius > 0) {
            request = request.bitmapTransform(new ShapeBitmapTransformation(getContext(), (byte) 1, radius));
        }
        request.into(this);
    }
}
