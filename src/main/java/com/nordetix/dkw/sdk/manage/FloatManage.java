/*
 * Runs a single draggable floating button over an Activity through the WindowManager.
 * initFloatView must be called first: it inflates the layout, wires the touch and click listeners,
 * and builds the window parameters without attaching the view. showFloatView attaches the view on
 * its first call and afterwards only makes it visible; hideFloatView hides it, and removeFloatView
 * detaches it. Dragging moves the window, and releasing snaps it to the nearer side edge and
 * schedules a runnable that, after two seconds, dims it and slides it two thirds off-screen. A tap
 * while the button is tucked slides it back; any other tap opens DkwFloatViewView. The flags
 * isAddFloat, isShow and isMShow, together with direction, are shared across all of these paths.
 */
package com.nordetix.dkw.sdk.manage;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.utils.DeviceUtils;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.view.DkwFloatViewView;

public class FloatManage {
    private static FloatManage floatManage;
    /**
     * Master switch checked by showFloatView; it starts true, so the button shows unless a caller
     * turns it off.
     */
    private boolean floatViewIsShow=true;
    /**是否显示消息*/
    private boolean isShowNewsView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams floatLayoutParams;
    private View floatView;
    private View news_view_left;
    private View news_view_right;
    private ImageView img_float;
    private boolean isAddFloat;
    /**
     * isAddFloat records whether floatView is attached to the WindowManager, while isShow records
     * whether it should be visible now; the delayed dim runnable needs both to be true.
     */
    private boolean isShow;
    private int direction = 1; // 0：float 移动到最右边显示，1：float移动到最左边显示
    private Activity mActivity;
    /**
     * Bound to the main looper, so the delayed dim runnable touches the views on the UI thread.
     */
    private Handler alphaHandler = new Handler(Looper.getMainLooper());
    private Runnable alphaRunnable;
    /**
     * True while the button is tucked against an edge; the click listener uses it to choose
     * between sliding back out and opening the panel.
     */
    private boolean isMShow;

    private FloatManage() {}

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * all float state lives in one object.
     */
    public static FloatManage getInstance() {
        if (floatManage == null) {
            floatManage = new FloatManage();
        }
        return floatManage;
    }

    public void initFloatView(Activity activity) {
        LogUtil.d("初始化悬浮球");
        mActivity = activity;
        // Inflated with no parent, so the root view's layout comes from the
        // WindowManager.LayoutParams set later.
        floatView = LayoutInflater.from(activity).inflate(ResourceIdUtil.getLayoutId(activity, "dkw_layout_float"), null, false);
        news_view_right = floatView.findViewById(ResourceIdUtil.getViewId(activity, "news_view_right"));
        news_view_left = floatView.findViewById(ResourceIdUtil.getViewId(activity, "news_view_left"));
        img_float = floatView.findViewById(ResourceIdUtil.getViewId(activity, "img_float"));
        // Places the right-hand news badge to the right of img_float by adding a RIGHT_OF rule at
        // runtime.
        addRuleByView(news_view_right, RelativeLayout.RIGHT_OF, ResourceIdUtil.getViewId(activity, "img_float"));
        floatView.setOnTouchListener(onTouchListener);
        floatView.setOnClickListener(onClickListener);
        hideSystemUI(floatView);
        // Only prepares the window parameters; the view is not attached until showFloatView runs.
        addFloatView();
    }

    public void hideSystemUI(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 设置是否显示消息
     * @param isShowNewsView
     */
    public void setShowNewsView(boolean isShowNewsView) {
        this.isShowNewsView = isShowNewsView;
    }

    /**
     * 是否显示整个float
     */
    public void setFloatViewIsShow(boolean show) {
        this.floatViewIsShow=show;
    }

    private void addFloatView() {
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        floatLayoutParams = new WindowManager.LayoutParams();
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Window type depends on the API level: 23 uses TYPE_TOAST, 26 and above use
        // TYPE_APPLICATION, and any other level, including 24 and 25, uses TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the activity; FLAG_LAYOUT_NO_LIMITS lets x put
        // the button partly off-screen, which the tuck animation needs.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With CENTER_VERTICAL gravity, y is an offset from the vertical centre, so -200 starts
        // the button 200 px above the middle of the screen.
        floatLayoutParams.y = -200;
        direction = 1;
        // Cleared so that the next showFloatView calls addView rather than only changing
        // visibility.
        isAddFloat = false;
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches that arrive before addFloatView has run are ignored.
            if (mWindowManager == null || floatLayoutParams == null || floatView == null)
                return false;
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Any touch restores the full icon, replacing the half-hidden edge image.
            img_float.setImageResource(ResourceIdUtil.getDrawableId(mActivity, "dkw_float_view"));
            switch (event.getAction()) {
                // Cancels any pending dim so it cannot fire during a drag, and restores full
                // opacity.
                case MotionEvent.ACTION_DOWN://按下
                    // 先移除
                    if (alphaRunnable != null) {
                        alphaHandler.removeCallbacks(alphaRunnable);
                        alphaRunnable = null;
                    }
                    floatLayoutParams.alpha = 1f;
                    break;
                case MotionEvent.ACTION_MOVE://移动
                    // Centres the button horizontally under the finger; y becomes a
                    // centre-relative offset, e.g. rawY 1000 on a 1920 px screen gives y = 40.
                    floatLayoutParams.x = x - floatView.getWidth() / 2;
                    floatLayoutParams.y = y - DeviceUtils.getHeightPixels() / 2;
                    break;
                case MotionEvent.ACTION_UP://抬起
                    // Snaps to the nearer edge: on a 1080 px wide screen, releasing at x = 600
                    // (more than 540) moves x to 1080 minus the view width and sets direction 0,
                    // so the badge shows on the left.
                    if (x <= DeviceUtils.getWidthPixels() / 2) {
                        floatLayoutParams.x = 0;
                        floatLayoutParams.y = y - DeviceUtils.getHeightPixels() / 2;
                        if (isShowNewsView) {
                            news_view_right.setVisibility(View.VISIBLE);
                            news_view_left.setVisibility(View.GONE);
                        }
                        direction = 1;
                    } else {
                        floatLayoutParams.x = DeviceUtils.getWidthPixels() - floatView.getWidth();
                        floatLayoutParams.y = y - DeviceUtils.getHeightPixels() / 2;
                        if (isShowNewsView) {
                            news_view_right.setVisibility(View.GONE);
                            news_view_left.setVisibility(View.VISIBLE);
                        }
                        direction = 0;
                    }
                    // Schedules the dim and tuck toward the edge just chosen.
                    delayedSetFloatViewAplah(direction);
                    break;
            }
            mWindowManager.updateViewLayout(floatView, floatLayoutParams);
            // Returning false lets the click listener still receive taps.
            return false;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When tucked, slide back out; otherwise cancel the pending dim and open the panel on
            // the side given by x compared with half the screen width.
            if (isMShow) {
                moveFloatViewAnimation(direction,true);
            } else {
                alphaHandler.removeCallbacks(alphaRunnable);
                isShowNewsView=false;
                boolean isLeft = floatLayoutParams.x > DeviceUtils.getWidthPixels() / 2 ? false : true;
                DkwFloatViewView.showFloatActivity(mActivity, isLeft);
            }
        }
    };

    /**
     * The runnable does nothing if the button was hidden or removed during the two-second wait; an
     * IllegalArgumentException from updateViewLayout is swallowed.
     */
    private void delayedSetFloatViewAplah(final int direction) {
        alphaRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAddFloat || !isShow) return;
                    floatLayoutParams.alpha = 0.5f;
                    if (mWindowManager != null && floatView != null){
                        mWindowManager.updateViewLayout(floatView, floatLayoutParams);
                    }
                    moveFloatViewAnimation(direction,false);
                } catch (IllegalArgumentException e){}
            }
        };
        alphaHandler.postDelayed(alphaRunnable,2000 );
    }

    public void showFloatView() {
        // A visible_float of 0 from the init data suppresses the button; when that data is null,
        // the button is still shown.
        if (InitBean.getInstance().getData() != null && InitBean.getInstance().getData().getVisible_float() == 0) return;

        if (!floatViewIsShow) {
            return;
        }

            if (floatView != null && mWindowManager != null && floatLayoutParams != null) {
            isShow = true;
            // With news disabled, both badges are hidden, whichever side the button is on.
            if (! isShowNewsView){
                news_view_right.setVisibility(View.GONE);
                news_view_left.setVisibility(View.GONE);
            }
            // Only the first show attaches the view; later shows just toggle visibility, because
            // adding an attached view again fails.
            if (!isAddFloat) {
                mWindowManager.addView(floatView, floatLayoutParams);
                isAddFloat = true;
            } else {
                floatView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the view attached; clearing isShow makes any pending dim runnable return early.
     */
    public void hideFloatView() {
        if (floatView != null) {
            isShow = false;
            floatView.setVisibility(View.GONE);
        }
    }

    public void removeFloatView() {
        // Removal is skipped once the activity is destroyed; otherwise both flags are reset so the
        // next show adds the view again.
        if (mWindowManager != null && isAddFloat && !mActivity.isDestroyed()) {
            isShow = false;
            isAddFloat = false;
            mWindowManager.removeView(floatView);
        }
    }

    /**
     * Casts the existing params, so the view must sit inside a RelativeLayout; an id of 0 adds a
     * verb-only rule.
     */
    public RelativeLayout.LayoutParams addRuleByView(View view, int verb, int id) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (id != 0) {
            lp.addRule(verb, id);
        } else {
            lp.addRule(verb);
        }
        view.setLayoutParams(lp);
        return lp;
    }

    /**
     * The isShow parameter shadows the field; isMShow becomes its opposite, so a hide marks the
     * button as tucked.
     */
    private void moveFloatViewAnimation(int direction ,final boolean isShow){
        isMShow = !isShow;
        final int startX;
        final int endX;
        int currentX = floatLayoutParams.x;
        // Moves the button by two thirds of its width: hiding with direction 1, x = 0 and width 90
        // animates 0 to -60; showing starts two thirds beyond the current x and ends at it.
        if (isShow) {
            if (direction == 0) {
                startX = currentX + floatView.getWidth() * 2 / 3;
                endX = currentX;
            } else {
                startX = currentX - floatView.getWidth() * 2 / 3;
                endX = currentX;
            }
        } else {
            if (direction == 0) {
                startX = currentX;
                endX = currentX + floatView.getWidth() * 2 / 3;
            } else {
                startX = currentX;
                endX = currentX - floatView.getWidth() * 2 / 3;
            }
        }
        LogUtil.d("direction = " + direction + "  startX = " + startX + "  endX = " + endX + "  isShow = " + isShow + "  floatView.getWidth() = " + floatView.getWidth() + "   floatView.getWidth() * 2 / 3 = " + floatView.getWidth() * 2 / 3);
        ValueAnimator va = ValueAnimator.ofInt(startX,endX);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                floatLayoutParams.x = value;
                mWindowManager.updateViewLayout(floatView,floatLayoutParams);
                // When a hide animation reaches its end, the icon swaps to the half-hidden image
                // for that side.
                if (!isShow) {
                    if ( (direction == 0 && value >= endX) || (direction == 1 && value <= endX)) {
                        if (direction == 0 && value >= endX) {
                            img_float.setImageResource(ResourceIdUtil.getDrawableId(mActivity, "dkw_float_hide_view_right"));
                        } else if (direction == 1 && value <= endX) {
                            img_float.setImageResource(ResourceIdUtil.getDrawableId(mActivity, "dkw_float_hide_view_left"));
                        }
                    }
                }
            }
        });
        va.start();
        // Showing switches to the full icon as soon as the animation starts.
        if (isShow) img_float.setImageResource(ResourceIdUtil.getDrawableId(mActivity, "dkw_float_view"));
    }
}
