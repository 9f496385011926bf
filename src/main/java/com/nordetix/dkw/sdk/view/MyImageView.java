/*
 * Draws its image clipped to rounded corners when a radius is set, and can load an image from a
 * URL on a background thread. loadBitmap either decodes a cached file named by the MD5 of the URL,
 * or downloads the bytes over HTTP, writes them to that file when caching is on, and decodes them.
 * setImageURL then posts the decoded bitmap back to the view's UI thread.
 */
package com.nordetix.dkw.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 圆角、可加载网络图片的ImageView
 */
public class MyImageView extends ImageView {
    /**
     * 为true时先读缓存目录里的图片，下载的图片也存入缓存目录
     */
    public boolean isUseCache;
    /**
     * Corner radius in pixels; 0 or less draws without any clipping.
     */
    private int radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // path and rect are reused fields, so drawing a frame allocates no new objects.
        if (radius > 0) {
            path.reset();
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    /**
     * 在子线程加载图片，加载完成后在主线程显示
     */
    public void setImageURL(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, because Android does not allow network access on the
                // main thread.
                final Bitmap bitmap = loadBitmap(url);
                // A failed load leaves the current image unchanged.
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap loadBitmap(String url) {
        // Hashing the URL gives a 32-character hex file name whatever characters the URL contains,
        // and the same URL always maps to the same file.
        File cacheFile = new File(getContext().getCacheDir(), MD5Utils.getMD5(url));
        if (isUseCache && cacheFile.exists()) {
            return BitmapFactory.decodeFile(cacheFile.getPath());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any final status other than 200 returns null, so nothing is written to the cache.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            connection.disconnect();
            byte[] bytes = out.toByteArray();
            // The raw downloaded bytes are stored, so a later cached read decodes exactly the same
            // data.
            if (isUseCache) {
                FileOutputStream fos = new FileOutputStream(cacheFile);
                fos.write(bytes);
                fos.close();
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            LogUtil.e("图片加载失败：" + url + " " + e);
            return null;
        }
    }
}
