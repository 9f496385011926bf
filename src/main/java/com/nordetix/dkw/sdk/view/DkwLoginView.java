/*
 * Shows the SDK login dialog, which holds either a quick-login or an ordinary-login child fragment
 * inside the fl_login container. gotoLoginActivity stores the caller's callback and cancel flag in
 * static fields, then adds the dialog. onCreateView reads those statics and
 * AppOnOffManage.isLoginViewReverse, and initView chooses the first child. Both children report
 * back through one DkwLoginCallback, which switches to the ordinary child through showFragment and
 * posts tab messages to mainHandler. Because the settings are static, each new gotoLoginActivity
 * call overwrites them for any instance created or restored afterwards.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.callback.DkwLoginCallback;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.manage.AppOnOffManage;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;

/**
 * 登录页面
 */
public class DkwLoginView extends DialogFragment {
    /**
     * Set from isShowUI in gotoLoginActivity. When false, the dialog cannot be cancelled by touch
     * or by the back key. The value is also passed to a newly created DkwOrdinaryLoginFragment.
     */
    private static boolean mIsShowReanName;
    private DkwQuickLoginFragment dkwQuickLoginFragment;
    private DkwOrdinaryLoginFragment dkwOrdinaryLoginFragment;

    /**
     * Set first by handleLoginViewReverse and then by every showFragment call. showFragment hides
     * this child before it shows the next one.
     */
    private Fragment mFragment;// 当前fragment

    private static NordeTixCallback loginCallback;//sdk回调
    /**
     * Copied from AppOnOffManage.isLoginViewReverse on each onCreateView, so a change there takes
     * effect the next time the view is built.
     */
    private static boolean isLoginViewReverse;//true:显示快速登陆,false显示普通登陆

    /**
     * Values of the "type" key in messages sent to mainHandler. Messages of SELETE_TAB_TYPE also
     * carry a "position" int.
     */
    private static final int SELETE_TAB_TYPE = 1001;
    private static final int HIDE_TAB_TYPE = 1002;

    private FrameLayout fl_login;

    /**
     * One instance is shared by both child fragments. Dismissing closes the whole dialog, and
     * either quick-login outcome leaves the ordinary child on show.
     */
    private DkwLoginCallback dkwLoginCallback = new DkwLoginCallback() {
        @Override
        public void dismissLoginView() {
            DkwLoginView.this.dismiss();
        }

        @Override
        public void quickLoginSucc(LoginBean loginBean, String userName) {
            if (loginBean != null) {//将快速登录的结果和用户名传给普通登录，由普通登录自动登录
                Bundle bundle = new Bundle();
                // The hide-tab message is only queued here. mainHandler handles it on the main
                // looper after this method returns.
                bundle.putInt("type", HIDE_TAB_TYPE);
                sendHandler(bundle);
                Bundle loginbundle = new Bundle();
                loginbundle.putSerializable("loginResult", loginBean);
                loginbundle.putString("userName", userName);
                // The ordinary child is shown or added first, then given a bundle keyed
                // "loginResult" and "userName" to log in with.
                showFragment(dkwOrdinaryLoginFragment, "dkwOrdinaryLoginFragment");
                dkwOrdinaryLoginFragment.autoLogin(loginbundle);
            } else {
                // Without a bean, the user falls back to the ordinary form, and the select-tab
                // message carries position 1.
                Bundle bundle = new Bundle();
                bundle.putInt("type", SELETE_TAB_TYPE);
                bundle.putInt("position", 1);
                sendHandler(bundle);//更新UI
                showFragment(dkwOrdinaryLoginFragment, "dkwOrdinaryLoginFragment");
            }

        }

        @Override
        public void loginSucc() {

            // Only the hide-tab message is posted; the current child stays on show.
            Bundle bundle = new Bundle();
            bundle.putInt("type", HIDE_TAB_TYPE);
            sendHandler(bundle);
        }
    };

    /**
     * Takes a pooled Message from mainHandler and queues it, so no Message is allocated per call.
     */
    private void sendHandler(Bundle bundle) {
        Message message = mainHandler.obtainMessage();
        message.setData(bundle);
        mainHandler.sendMessage(message);
    }

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread in
     * the order they were sent.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int type = bundle.getInt("type");
            if (type == SELETE_TAB_TYPE) {
                bundle.getInt("position");
            }
        }
    };

    /**
     * 登陆组件启动页面的入口
     *
     * @param activity 活动实例
     * @param callback 登录回调
     * @param isShowUI 为false时登录框不可取消
     */
    public static void gotoLoginActivity(Activity activity, NordeTixCallback callback, boolean isShowUI, Bundle bundle) {
        // Stored statically before the dialog exists, because the add is committed asynchronously
        // and onCreateView reads them later.
        loginCallback = callback;
        mIsShowReanName = isShowUI;
        DkwLoginView loginView = new DkwLoginView();
        if (bundle != null) {
            // The optional bundle becomes the dialog's arguments, which handleLoginViewReverse can
            // forward to the ordinary child.
            loginView.setArguments(bundle);
        }
        // Added with no container view, so the DialogFragment shows as a dialog under the tag
        // "login".
        activity.getFragmentManager().beginTransaction().add(loginView, "login").commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style applies to the dialog that is made after onCreate.
        setStyle(STYLE_NO_TITLE, ResourceIdUtil.getStyleId(getActivity(), "dkw_dialog_style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("==============onCreateView=================");
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (!mIsShowReanName) {
            getDialog().setCancelable(false);//设置点击外部不可消失
            getDialog().setCanceledOnTouchOutside(false);//设置点击外边界无效
            // Returning true for the back key consumes it, so back does not close the dialog;
            // every other key passes through.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        isLoginViewReverse = AppOnOffManage.isLoginViewReverse;
        View inflate = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_login"), container, false);
        hideSystemUI(inflate);
        initView(inflate);//初始化view
        return inflate;
    }

    public void hideSystemUI(View view) {
        // IMMERSIVE_STICKY needs KitKat (API 19). On older versions the view keeps the default
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }


    }

    /**
     * 初始化view
     *
     * @param view
     */
    public void initView(View view) {
        fl_login = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "fl_login"));
        // Children that the system restored with this dialog are kept; the others are created
        // here. Both share one callback.
        dkwQuickLoginFragment = (DkwQuickLoginFragment) getChildFragmentManager().findFragmentByTag("dkwQuickLoginFragment");
        if (dkwQuickLoginFragment == null) {
            dkwQuickLoginFragment = new DkwQuickLoginFragment();
        }
        dkwOrdinaryLoginFragment = (DkwOrdinaryLoginFragment) getChildFragmentManager().findFragmentByTag("dkwOrdinaryLoginFragment");
        if (dkwOrdinaryLoginFragment == null) {
            dkwOrdinaryLoginFragment = new DkwOrdinaryLoginFragment(mIsShowReanName);
        }

        // Set on both children, whether restored or new, because the callback object belongs to
        // this dialog instance.
        dkwQuickLoginFragment.setDkwLoginCallback(dkwLoginCallback);
        dkwOrdinaryLoginFragment.setDkwLoginCallback(dkwLoginCallback);

        handleLoginViewReverse();
    }

    private void handleLoginViewReverse() {
        // Restored children are already added, and the one that was on show stays so.
        if (dkwQuickLoginFragment.isAdded() || dkwOrdinaryLoginFragment.isAdded()) {
            // The quick child is current only if it is added and visible. Every other case,
            // including both added with quick hidden, selects the ordinary child.
            mFragment = dkwQuickLoginFragment.isAdded() && !dkwQuickLoginFragment.isHidden() ? dkwQuickLoginFragment : dkwOrdinaryLoginFragment;
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Only the first child is added here; showFragment adds the other one the first time it is
        // needed.
        if (isLoginViewReverse) {
            fragmentTransaction.add(ResourceIdUtil.getViewId(getActivity(), "fl_login"), dkwQuickLoginFragment, "dkwQuickLoginFragment").commit();
            mFragment = dkwQuickLoginFragment;
        } else {
            // The ordinary child gets the dialog arguments only when they exist or mIsShowReanName
            // is true, and it gets them before the add is committed.
            if (getArguments() != null || mIsShowReanName) {
                dkwOrdinaryLoginFragment.setArguments(getArguments());
            }
            fragmentTransaction.add(ResourceIdUtil.getViewId(getActivity(), "fl_login"), dkwOrdinaryLoginFragment, "dkwOrdinaryLoginFragment").commit();
            mFragment = dkwOrdinaryLoginFragment;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("==============onStart=================");
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParam = window.getAttributes();
            layoutParam.gravity = Gravity.CENTER;
            // Example: a portrait 1080 by 1920 screen gives 864 by 960. A landscape 1920 by 1080
            // screen gives 864 wide and 972 high, or the full 1080 high for the exact,
            // case-sensitive brands "Redmi" and "Xiaomi". The int cast drops any fraction.
            if (ScreenUtils.isScreenOriatationPortrait(getActivity())) {
                layoutParam.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8);
                layoutParam.height = (int) (ScreenUtils.getScreenHight(getActivity()) * 0.50);
            } else {

                if (!android.os.Build.BRAND.equals("Redmi") && !android.os.Build.BRAND.equals("Xiaomi")) {
                    layoutParam.height = (int) (ScreenUtils.getScreenHight(getActivity()) * 0.9);
                } else {
                    layoutParam.height = ScreenUtils.getScreenHight(getActivity());
                }
                layoutParam.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.45);
            }
            LogUtil.d("tag", "onStart: " + ScreenUtils.isScreenOriatationPortrait(getActivity()) + " height = " + layoutParam.height + " wdith = " + layoutParam.width);
            window.setAttributes(layoutParam);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops any queued tab messages so that none is handled after the view is gone.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    /**
     * Hides the current child, then either shows the target if it is already added or adds it to
     * fl_login. The tag lets initView find the child after a restore. mFragment is updated even
     * when fragment is null.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            LogUtil.d("当前显示fragment是否已添加：" + fragment.isAdded());
            if (fragment.isAdded()) {
                LogUtil.v("显示fragment");
                transaction.hide(mFragment).show(fragment).commit();
            } else {
                LogUtil.d("添加fragment  " + tag);
                transaction.hide(mFragment).add(ResourceIdUtil.getViewId(getActivity(), "fl_login"), fragment, tag).commit();
            }
        }
        mFragment = fragment;
    }

    /**
     * Switches to the quick form. Like showOrdinaryLoginFragment, it keeps the hidden form added
     * so it can be reused later.
     */
    public void showQuickLoginFragment() {
        showFragment(dkwQuickLoginFragment, "dkwQuickLoginFragment");
    }

    public void showOrdinaryLoginFragment() {
        showFragment(dkwOrdinaryLoginFragment, "dkwOrdinaryLoginFragment");
    }

}
