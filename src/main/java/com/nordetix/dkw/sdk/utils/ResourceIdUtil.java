/*
 * Looks up resource ids at runtime by name and type in the context's own package, so layouts,
 * views and other resources are found without generated R fields. Each public method only fixes
 * the type string passed on to getIdentifier. An unknown name gives 0, and callers have to expect
 * that.
 */
package com.nordetix.dkw.sdk.utils;

import android.content.Context;

/**
 * 按名称在运行时查找资源id，找不到时返回0
 */
public class ResourceIdUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    private static int getId(Context context, String name, String type) {
        // The context's package name decides where lookups happen, so resources must exist under
        // that package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
