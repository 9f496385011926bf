/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It logs each crash
 * through LogUtil, then passes the exception on to whichever default handler was set before init
 * ran.
 */
package com.nordetix.dkw.sdk.manage;

import android.content.Context;
import android.util.Log;

import com.nordetix.dkw.sdk.utils.LogUtil;

/**
 * 全局未捕获异常处理：记录崩溃日志后交给原来的处理器
 */
public class ExceptionHander implements Thread.UncaughtExceptionHandler {
    private static ExceptionHander exceptionHander;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private ExceptionHander() {
    }

    /**
     * Created lazily under the class lock, so every caller gets the same instance.
     */
    public static synchronized ExceptionHander getInstance() {
        if (exceptionHander == null) {
            exceptionHander = new ExceptionHander();
        }
        return exceptionHander;
    }

    public void init(Context context) {
        // Read before the next line replaces it, so the earlier handler can still be called
        // afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Written only when AppOnOffManage.isShowLog is true, because LogUtil.e checks that flag.
        LogUtil.e("程序崩溃 thread = " + thread.getName() + "\n" + Log.getStackTraceString(throwable));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
