/*
 * A WebView that draws its content turned a quarter turn. In portrait the canvas is moved right by
 * the view height and rotated 90° clockwise; in landscape it is moved down by the width and
 * rotated 90° counter-clockwise. The constructors pass their arguments through and keep the
 * Context, which onDraw needs for the orientation check.
 */
package com.nordetix.dkw.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.nordetix.dkw.sdk.utils.ScreenUtils;

/**
 * 自定义webview
 */
public class DkwWebView extends WebView {

    private Context context;

    public DkwWebView(Context context) {
        super(context);
        this.context = context;
    }

    public DkwWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DkwWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public DkwWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.context = context;
    }

    public DkwWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 1080 × 1920 portrait view, translate(1920, 0) then rotate(90) draws content point
        // (x, y) at (1920 − y, x). In landscape, a 1920 × 1080 view uses translate(0, 1920) then
        // rotate(-90), which draws (x, y) at (y, 1920 − x).
        if (ScreenUtils.isScreenOriatationPortrait(context)) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }
        // From Android 9 on, a clip may only narrow (REPLACE throws), so the rotated rect is
        // intersected with the clip that the view already has.
        canvas.clipRect(0F, 0F, getWidth(), getHeight());
        super.onDraw(canvas);
    }
}
