/*
 * A loading dialog with an animated image that closes itself after a timeout. show displays it
 * only while the owning activity isn't finishing and schedules dismiss after time milliseconds,
 * 15000 unless the constructor sets another value. dismiss cancels that pending task, so an early
 * close leaves nothing queued. onCreate builds the transparent, non-cancelable content, and
 * onStart sizes the window from the screen each time the dialog starts.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.dkw.sdk.utils.GifUtil;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;

/**
 * 加载数据的时候显示的弹框
 */
public class LoadingDialog extends Dialog {

    /**
     * Delay in milliseconds before the automatic dismiss; the two-argument constructor replaces
     * it.
     */
    private long time=15000;

    private Activity mActivity;
    /**
     * These views stay null until onCreate runs, which happens on the first show.
     */
    public ImageView img_loading;
    public TextView tv_loading_text;
    public Button btn_connect_error;
    public RelativeLayout rl_loading;
    private Handler handler;


    public LoadingDialog(Activity activity) {
        super(activity);
        mActivity=activity;
    }

    public LoadingDialog(Activity context, long time) {
        super(context);
        this.time = time;
        mActivity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdUtil.getLayoutId(mActivity, "dkw_layout_loading"));
        img_loading = findViewById(ResourceIdUtil.getViewId(mActivity, "img_loading"));
        tv_loading_text = findViewById(ResourceIdUtil.getViewId(mActivity, "tv_loading_text"));
        btn_connect_error = findViewById(ResourceIdUtil.getViewId(mActivity, "btn_connect_error"));
        rl_loading = findViewById(ResourceIdUtil.getViewId(mActivity, "rl_loading"));
        GifUtil.with(mActivity).load(ResourceIdUtil.getDrawableId(mActivity, "loading")).into(img_loading);
        ScreenUtils.addRuleByView(tv_loading_text, RelativeLayout.BELOW, ResourceIdUtil.getViewId(mActivity, "img_loading"));
        getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches can't close it; only dismiss can, whether called
        // directly or by the timeout.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.CENTER;

            if (ScreenUtils.isScreenOriatationPortrait(mActivity)) {
                // Portrait uses 80% of the screen width by 50% of the height, and landscape uses
                // 45% by 90%. For a 1080 × 1920 portrait screen that gives 864 × 960 pixels; the
                // int cast drops any fraction.
                lp.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.8);
                lp.height = (int) (ScreenUtils.getScreenHight(mActivity) * 0.5);
            } else {
                lp.height = (int) (ScreenUtils.getScreenHight(mActivity) * 0.9);
                lp.width = (int) (ScreenUtils.getScreenWidth(mActivity) * 0.45);
            }

            LogUtil.d("tag", "onStart: "+ScreenUtils.isScreenOriatationPortrait(mActivity)+" height = "+lp.height+" wdith = "+lp.width);
            // Writing the attributes back applies the new size and centre gravity.
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void show() {
        // A finishing activity skips the show, and any Throwable thrown while showing is caught
        // and dropped. Either way no timeout task is scheduled.
        try {
            if (!mActivity.isFinishing()){
                super.show();
                // The Handler uses the calling thread's Looper, and its task calls this class's
                // dismiss, which also clears the handler.
                handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },time);
            }
        }catch (Throwable t){

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler!=null){
            // Removing all callbacks drops the pending timeout. Setting the field to null makes a
            // later dismiss skip this block.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }
}
