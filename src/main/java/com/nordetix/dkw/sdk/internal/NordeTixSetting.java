/*
 * Singleton that holds the state set after SDK init: the init, heartbeat and real-name switches,
 * the latest heartbeat code, message, frequency and remaining play time, and the heartbeat service
 * intent and anti-addiction toast timer. setRemain turns each new remaining-time value into a
 * warning toast. For remain -1 with an unverified or under-18 user, it instead starts a timer that
 * shows a toast on its first tick and calls DkwInternal.logout on its fourth. Toasts from
 * background threads go through a main-looper Handler. closeToastTimer cancels the timer and
 * empties that handler's queue, and DkwInternal calls it on logout and destroy.
 */
package com.nordetix.dkw.sdk.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.service.HeartbeatService;
import com.nordetix.dkw.sdk.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NordeTixSetting {

    private int remain;//当前剩余游戏时间（秒）
    private int heartbeatFrequency;//心跳间隔频率
    private String heartbeatMsg;

    public int getHeartbeatCode() {
        return heartbeatCode;
    }

    public String getHeartbeatMsg() {
        return heartbeatMsg;
    }

    private int heartbeatCode;

    public void setHeartbeatCode(int heartbeatCode) {
        this.heartbeatCode = heartbeatCode;
    }

    public void setHeartbeatMsg(String heartbeatMsg) {
        this.heartbeatMsg = heartbeatMsg;
    }

    public int getHeartbeatFrequency() {
        return heartbeatFrequency;
    }

    public void setHeartbeatFrequency(int heartbeatFrequency) {
        this.heartbeatFrequency = heartbeatFrequency;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        // The value is stored before the login check, so getRemain is current even when no toast
        // follows. With heartbeatFrequency 60, remain 300 down to 240 gives type 0, 239 down to 0
        // gives type 1, and -1 gives type 2 only for unverified or under-18 users. Negative values
        // other than -1 also give type 1, and values above 300 give no toast.
        this.remain = remain;
        if (!UserInfoManage.getInstance().isLogin()) {
            return;
        }
        if (remain <= 300 && remain >= 300 - heartbeatFrequency) {
            showToast(0);
        } else if (remain == -1) {
            if (!UserInfoManage.getInstance().isReanName() || UserInfoManage.getInstance().getAge() < 18) {
                showToast(2);
            }
        } else if (remain < 300 - heartbeatFrequency) {
            showToast(1);
        }
        if (SdkGameConstantManage.getInstance().isIS_DEBUG()) {
            showToastOnMain("心跳：用户当前剩余时间为" + remain + "秒", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Bound to the main looper so the timer thread and the heartbeat's request thread can show a
     * toast through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(DkwGameSdk.applicationContext, "您今天游戏的时间已用完，即将下线！", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * toastTimer is non-null only between showTimerToast and closeToastTimer. toastCount counts
     * the ticks of the current timer.
     */
    private Timer toastTimer;
    private TimerTask toastTimerTask;
    private int toastCount = 0;

    private boolean isInitSuccess;//是否初始化成功
    private boolean isOpenHeartbeat;//是否开启心跳
    private boolean isOpenReanName;//是否开启实名

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        isInitSuccess = initSuccess;
    }

    public boolean isOpenHeartbeat() {
        return isOpenHeartbeat;
    }

    public void setOpenHeartbeat(boolean openHeartbeat) {
        isOpenHeartbeat = openHeartbeat;
    }

    public boolean isOpenReanName() {
        return isOpenReanName;
    }

    public void setOpenReanName(boolean openReanName) {
        isOpenReanName = openReanName;
    }

    /**
     * serviceIsStart is never set back to false. After the first start, every later start stops
     * the earlier service through the old intent before starting again with a new one.
     */
    public void startHearbeatService() {
        if (serviceIsStart){
            closeHearbeatService();
        }
        serviceIsStart = true;
        serviceIntent = new Intent(DkwGameSdk.applicationContext, HeartbeatService.class);
        DkwGameSdk.applicationContext.startService(serviceIntent);
    }

    private boolean serviceIsStart;

    /**
     * Uses the last stored intent and does nothing before any start. The intent is kept, so
     * repeated calls call stopService again.
     */
    public void closeHearbeatService() {
        if (serviceIntent!=null){
            DkwGameSdk.applicationContext.stopService(serviceIntent);
        }
    }

    private Intent serviceIntent;

    private NordeTixSetting() {

    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static NordeTixSetting nordeTixSetting = new NordeTixSetting();

    public static NordeTixSetting getInstance() {
        return nordeTixSetting;
    }

    private void showToast(int type) {//0:5分钟左右 1:小于5分钟 2:防沉迷
        if (type == 0) {
            showToastOnMain("您游戏游玩剩余时间只剩下5分钟了，请尽快下线", Toast.LENGTH_LONG);
        } else if (type == 1) {
            showToastOnMain("您游戏游玩剩余时间小于5分钟了，请尽快下线", Toast.LENGTH_LONG);
        } else if (type == 2) {
            showTimerToast();
        }
    }

    private void showToastOnMain(final String text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DkwGameSdk.applicationContext, text, duration).show();
            }
        });
    }

    private void showTimerToast() {
        // Cancelling first means repeated remain -1 heartbeats restart the count instead of
        // stacking timers.
        closeToastTimer();
        toastCount = 0;
        toastTimer = new Timer();
        toastTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Covers logouts made elsewhere: the next tick sees no login and stops the timer.
                if (!UserInfoManage.getInstance().isLogin()) {
                    closeToastTimer();
                    return;
                }
                toastCount++;
                LogUtil.d("防沉迷弹窗调用次数：" + toastCount);
                if (toastCount == 1) {
                    Log.i("lwc", "提示");
                    handler.sendEmptyMessage(0);
                } else if (toastCount == 4) {
                    Log.i("lwc", "登出");
                    DkwInternal.logout();
                }
            }
        };
        // Runs at once and then every 3600 ms. Tick 1 sends the message that the handler shows as
        // the time-used-up toast, and ticks 2 and 3 do nothing. Tick 4, about 10.8 s after start,
        // logs out, and logout cancels this timer through closeToastTimer.
        toastTimer.schedule(toastTimerTask, 0, 3600);
    }

    public void closeToastTimer() {
        if (toastTimer != null) {
            LogUtil.d("关闭防沉迷定时器");
            toastTimer.cancel();
            toastTimerTask.cancel();
            toastTimer = null;
            toastTimerTask = null;
        }
        // This runs even without a timer, and it also drops any showToastOnMain toasts that are
        // posted but not yet shown.
        handler.removeCallbacksAndMessages(null);
    }

}
