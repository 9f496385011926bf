/*
 * Background service that periodically reports the signed-in user as online. onCreate prepares a
 * Timer and its task, and onStartCommand schedules the task once using the configured interval.
 * closeTimer stops both, called either from onDestroy or from the task itself when the remain
 * setting says to stop.
 */
package com.nordetix.dkw.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.nordetix.dkw.sdk.internal.NordeTixSetting;
import com.nordetix.dkw.sdk.manage.SdkConnectManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * describe: 心跳服务，用于定时心跳
 */
public class HeartbeatService extends Service {

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set after the first schedule. A TimerTask can be scheduled only once, so this keeps later
     * start commands from scheduling it again.
     */
    private boolean isScheduled;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("----------------启动HeartbeatService----------------");
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // remain drives each tick: -1 stops the timer for good, 0 skips this tick but
                // keeps the timer running, and any other value sends an alive report.
                int remain = NordeTixSetting.getInstance().getRemain();

                LogUtil.d("HeartbeatService running, remain: " + remain);
                if (remain == -1) {
                    closeTimer();
                } else if (remain == 0) {

                } else {
                    String token = UserInfoManage.getInstance().getAccessToken();
                    String userName = UserInfoManage.getInstance().getUserName();
                    // No report is sent until both an access token and a user name are present, so
                    // ticks before login do nothing.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userName)) {
                        SdkConnectManage.getInstance().heartbeatReporting(token, userName, "alive");
                    }
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int heartbeatFrequency = NordeTixSetting.getInstance().getHeartbeatFrequency();// 多少秒
        // The interval in seconds is converted to milliseconds and used for both the first delay
        // and the period. For example, 30 gives a first report after 30 000 ms and then one every
        // 30 000 ms. A value of 0 or less leaves the task unscheduled.
        long scheduleTime = heartbeatFrequency * 1000;
        // A later start of the running service keeps the task that the first start scheduled.
        if (timer != null && scheduleTime > 0 && !isScheduled) {
            timer.schedule(timerTask, scheduleTime, scheduleTime);
            isScheduled = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels and drops the timer and task. Afterwards timer is null, so no later start command
     * can reschedule within this service instance.
     */
    private void closeTimer() {
        if (timer != null && timerTask != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d("----------------关闭HeartbeatService------------------");

        super.onDestroy();
        closeTimer();
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
