/*
 * Sets a drawable resource on an ImageView and starts it if the resulting drawable is animatable.
 */
package com.nordetix.dkw.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 加载动画图片：with(context).load(resId).into(imageView)
 */
public class GifUtil {
    private final Context context;
    private int resId;

    private GifUtil(Context context) {
        this.context = context;
    }

    public static GifUtil with(Context context) {
        return new GifUtil(context);
    }

    public GifUtil load(int resId) {
        // Returns this so that into can be chained; if load is never called, resId is 0.
        this.resId = resId;
        return this;
    }

    public void into(ImageView imageView) {
        imageView.setImageResource(resId);
        Drawable drawable = imageView.getDrawable();
        // A drawable that does not animate is simply shown as a still image.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
