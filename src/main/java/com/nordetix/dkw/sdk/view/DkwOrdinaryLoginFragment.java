/*
 * Drives the account-login dialog: one layout holds several panels (password login, phone
 * registration, forgotten password, customer service, real-name check, sub-account list,
 * sub-account add or rename, help text, web page), and only one is visible at a time. A click
 * validates the input and starts a request through UserConnectManage. Each reply is packed into a
 * Bundle whose "type" string picks the result method on the main-looper MainHandler. Those methods
 * update the panels, the stored login data and the SDK callbacks. A logged-in main account must
 * then pick a sub-account, and that sub-account login is what reaches the game through
 * loginCallback. A shared Timer drives the verification-code countdown, and a delayed Runnable
 * hides the loading overlay if a request takes too long.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.adapter.SubUserAdapter;
import com.nordetix.dkw.sdk.adapter.UserNamesAdapter;
import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.bean.RegisterBean;
import com.nordetix.dkw.sdk.bean.SubLoginBean;
import com.nordetix.dkw.sdk.bean.SubRegistBean;
import com.nordetix.dkw.sdk.bean.VeriCodeBean;
import com.nordetix.dkw.sdk.callback.DkwLoginCallback;
import com.nordetix.dkw.sdk.callback.NordeTixCallback;
import com.nordetix.dkw.sdk.callback.DkwThreadCallback;
import com.nordetix.dkw.sdk.db.BoxUserInfo;
import com.nordetix.dkw.sdk.db.NordeTixSqliteUtils;
import com.nordetix.dkw.sdk.info.CallbackResult;
import com.nordetix.dkw.sdk.info.ErrorInfo;
import com.nordetix.dkw.sdk.info.RealNameInfo;
import com.nordetix.dkw.sdk.info.UserInfo;
import com.nordetix.dkw.sdk.internal.DkwInternal;
import com.nordetix.dkw.sdk.internal.NordeTixSetting;
import com.nordetix.dkw.sdk.manage.AppOnOffManage;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.SdkConnectManage;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.manage.UserConnectManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.GifUtil;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.SpUtils;
import com.nordetix.dkw.sdk.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives every button click itself through onClick, which tells the buttons apart by their view
 * id.
 */
public class DkwOrdinaryLoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Values of the "type" key in result Bundles; MainHandler switches on them, so each must stay
     * unique and match what the sender puts in.
     */
    private static final String HANDLER_SUB_DELETE_NICKNAME = "sub_user_delete_nickname";
    private static final String HANDLER_SUB_MODIFY_NICKNAME = "sub_user_modify_nickname";
    private static final String HANDLER_REAN_NAME = "rean_name";
    private static final String HANDLER_SUB_USER_REGIST = "sub_user_regist";
    private static final String HANDLER_SUB_USER_LOGIN = "sub_user_login";
    private static final String HANDLER_FORGET_PASSWORD = "forget_password";
    private static final String HANDLER_VERIFICATION_CODE = "verification_code";
    private static final String HANDLER_LOGIN = "login";
    private static final String HANDLER_REGISTER = "register";

    /**
     * View references copied from LoginUIModel in initView; all are set before any listener or
     * lifecycle method uses them.
     */
    private TextView tv_loading_text, tv_wx_number, tv_user_agreement, tv_privacy_policy, tv_forget_password,
            tv_kefu_phone_text, tv_contact_kefu_text, tv_add_sub_text, tv_add_or_del, tv_sub_user_explain;
    private CheckBox cb_read;
    private EditText et_username, et_password, et_regist_phone, et_new_password, et_forget_password_verification_code,
            et_regist_password, et_forget_password_phone, et_regist_verification_code, et_card_id, et_real_name,
            et_add_sub_user;
    private ImageView img_loading, img_show_password, img_show_user_list, iv_add_or_del, img_wx_login, img_qq_login;
    private Button btn_connect_error, btn_login, btn_real_name_return_to_login, btn_phone_regist, btn_regist_return_login,
            btn_get_verification_code, btn_contact_kefu, btn_kefu_return, btn_forget_password_verification_code, btn_forget_password,
            btn_return_login, btn_return_to_login, btn_add_sub_user, btn_real_name, btn_skip_real_name,
            btn_return_sub_users, btn_wv_ok, btn_return;
    private RelativeLayout rl_loading, cl_add_sub_user, cl_sub_user, cl_kefu, cl_phone_regist, cl_forget_password, cl_login, cl_real_name;
    private LinearLayout rl_web, ll_goto_quick_login, ll_goto_phone_regist, ll_sub_foot, ll_sub_user_explain;
    private ListView lv_sub_user, lv_users;
    private WebView wv;

    /**
     * Host callback for successful login and for closing the dialog; it may be null, so every use
     * is guarded.
     */
    private DkwLoginCallback dkwLoginCallback;

    /**
     * isReadText mirrors the agreement checkbox and is required by register; isAddSub selects
     * whether the add/rename panel adds or renames; mIsShowReanName opens the fragment straight on
     * the real-name panel.
     */
    private boolean isShowUserList, isReadText, isShowPassword, mIsShowReanName, isAddSub;
    /**
     * When false, the next showLayoutView skips clearViewData once and then sets it back to true,
     * so pre-filled or restored input survives a single panel switch.
     */
    private boolean isCleanText = true;
    /**
     * Last panel passed to showLayoutView; onStart shows it again instead of the login panel.
     */
    private View thisShowView;
    /**
     * Seconds left in the verification-code countdown, decremented by TimerHandler once per tick.
     */
    private int timerTime;
    /**
     * Sub-account id and list position captured when the rename icon is tapped, used later by the
     * confirm button of the add/rename panel.
     */
    private String mModitysUserId;
    private int mModifyPosition;
    /**
     * Last successful main-account login; its sub-account list is the one shown, and it is
     * extended or edited in place as sub-accounts are added or renamed.
     */
    private LoginBean mLoginBean;
    /**
     * Non-null only while a countdown runs; startVerifyCodeTimer checks it and
     * closeVerifyCodeTimer resets it.
     */
    private Timer verifyCodeTimer;
    private TimerTask verifyCodeTimerTask;
    /**
     * Posts the 60-second loading timeout held in loadErrorRunnable, so it can be removed again
     * when a reply arrives.
     */
    private Handler loadHandler;
    /**
     * Turns network replies into UI work on the main thread.
     */
    private MainHandler mainHandler;
    /**
     * Turns countdown ticks from the Timer thread into button updates on the main thread.
     */
    private TimerHandler timerHandler;
    private Runnable loadErrorRunnable;
    private UserNamesAdapter userNamesAdapter;
    private SubUserAdapter subUserAdapter;
    /**
     * Static, so it is shared by every instance; it is taken from DkwGameSdk the first time a view
     * is created and reports final login results and failures to the game.
     */
    private static NordeTixCallback loginCallback;

    /**
     * The handlers are built here and not in onCreateView, because autoLogin and the request
     * callbacks may use mainHandler before any view exists.
     */
    public DkwOrdinaryLoginFragment() {
        loadHandler = new Handler(Looper.getMainLooper());
        mainHandler = new MainHandler(Looper.getMainLooper());
        timerHandler = new TimerHandler(this);
    }

    /**
     * With true, onStart opens the real-name panel and hides its return and skip buttons, and a
     * successful check closes the dialog instead of showing sub-accounts.
     */
    public DkwOrdinaryLoginFragment(boolean isShowReanName) {
        this();
        mIsShowReanName = isShowReanName;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name at run time, and the same lookup is used for
        // every id, string, color and drawable below.
        View view = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_activity_login"), container, false);
        initView(view);
        // Filled only once, so a callback already set by an earlier instance is kept.
        if (loginCallback == null) {
            loginCallback = DkwGameSdk.getInstance().getZySdkCallback();
        }
        return view;
    }

    /**
     * Runs each time the fragment becomes visible again, so the panel choice below has to respect
     * a panel that was already on screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("==============onStart=================");
        // Runs before the panel choice: autoLogin may clear mIsShowReanName, and the login result
        // it queues is handled only after onStart returns, so loginResult's panel switch wins.
        autoLogin(getArguments());
        GifUtil.with(getActivity()).load(ResourceIdUtil.getDrawableId(getActivity(), "loading")
        ).into(img_loading);
        // Real-name-only mode hides the two buttons that would let the user leave the check.
        if (mIsShowReanName) {
            showLayoutView(cl_real_name);
            btn_real_name_return_to_login.setVisibility(View.GONE);
            btn_skip_real_name.setVisibility(View.GONE);
        } else {
            if (thisShowView == null) {
                showLayoutView(cl_login);
            }
        }
        // Showing the remembered panel again must not wipe what the user typed, so clearing is
        // switched off for this one call.
        if (thisShowView != null) {
            isCleanText = false;
            showLayoutView(thisShowView);
        }
    }

    /**
     * 参数中带有登录结果和用户名时，直接交给登录结果处理
     */
    public void autoLogin(Bundle bundle) {
        // Arguments may carry a login result that was already fetched; it is routed through
        // mainHandler with the same keys login uses, so it goes through the normal loginResult
        // path.
        if (bundle != null) {
            LoginBean loginBean = (LoginBean) bundle.getSerializable("loginResult");
            String userName = bundle.getString("userName");
            if (loginBean != null && userName != null) {
                Message msg = mainHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putSerializable("loginResult", loginBean);
                b.putString("userName", userName);
                b.putString("type", HANDLER_LOGIN);
                msg.setData(b);
                mainHandler.sendMessage(msg);
                // A finished login goes on to the real-name or sub-account panel through
                // loginResult, so the real-name-only start is cancelled.
                mIsShowReanName = false;
            }
        }
    }

    @Override
    public void onResume() {
        LogUtil.d("==============onResume=================");
        super.onResume();
    }

    /**
     * Copies the views found by LoginUIModel into fields, then sets up the optional quick-login
     * entry, the saved user names, the click listeners and the sub-account list, in that order.
     */
    public void initView(View view) {
        LoginUIModel loginUIModel = new LoginUIModel(getActivity(), view);
        img_loading = loginUIModel.img_loading;
        tv_loading_text = loginUIModel.tv_loading_text;
        btn_connect_error = loginUIModel.btn_connect_error;
        rl_loading = loginUIModel.rl_loading;
        rl_web = loginUIModel.rl_web;
        wv = loginUIModel.wv;
        btn_wv_ok = loginUIModel.btn_wv_ok;
        cl_login = loginUIModel.cl_login;
        et_username = loginUIModel.et_username;
        et_password = loginUIModel.et_password;
        btn_login = loginUIModel.btn_login;
        tv_forget_password = loginUIModel.tv_forget_password;
        img_show_user_list = loginUIModel.img_show_user_list;
        lv_users = loginUIModel.lv_users;
        img_qq_login = loginUIModel.img_qq_login;
        img_wx_login = loginUIModel.img_wx_login;
        ll_goto_phone_regist = loginUIModel.ll_goto_phone_regist;
        ll_goto_quick_login = loginUIModel.ll_goto_quick_login;
        tv_wx_number = loginUIModel.tv_wx_number;
        img_show_password = loginUIModel.img_show_password;
        cl_phone_regist = loginUIModel.cl_phone_regist;
        et_regist_phone = loginUIModel.et_regist_phone;
        et_regist_verification_code = loginUIModel.et_regist_verification_code;
        btn_get_verification_code = loginUIModel.btn_get_verification_code;
        et_regist_password = loginUIModel.et_regist_password;
        btn_phone_regist = loginUIModel.btn_phone_regist;
        tv_user_agreement = loginUIModel.tv_user_agreement;
        tv_privacy_policy = loginUIModel.tv_privacy_policy;
        btn_regist_return_login = loginUIModel.btn_regist_return_login;
        cb_read = loginUIModel.cb_read;
        btn_return_login = loginUIModel.btn_return_login;
        cl_forget_password = loginUIModel.cl_forget_password;
        et_forget_password_phone = loginUIModel.et_forget_password_phone;
        et_forget_password_verification_code = loginUIModel.et_forget_password_verification_code;
        btn_forget_password_verification_code = loginUIModel.btn_forget_password_verification_code;
        et_new_password = loginUIModel.et_new_password;
        btn_forget_password = loginUIModel.btn_forget_password;
        btn_contact_kefu = loginUIModel.btn_contact_kefu;
        cl_kefu = loginUIModel.cl_kefu;
        btn_kefu_return = loginUIModel.btn_kefu_return;
        tv_kefu_phone_text = loginUIModel.tv_kefu_phone_text;
        tv_contact_kefu_text = loginUIModel.tv_contact_kefu_text;
        cl_sub_user = loginUIModel.cl_sub_user;
        lv_sub_user = loginUIModel.lv_sub_user;
        tv_add_or_del = loginUIModel.tv_add_or_del;
        iv_add_or_del = loginUIModel.iv_add_or_del;
        ll_sub_foot = loginUIModel.ll_sub_foot;
        btn_return_to_login = loginUIModel.btn_return_to_login;
        tv_sub_user_explain = loginUIModel.tv_sub_user_explain;
        cl_add_sub_user = loginUIModel.cl_add_sub_user;
        et_add_sub_user = loginUIModel.et_add_sub_user;
        btn_add_sub_user = loginUIModel.btn_add_sub_user;
        btn_return_sub_users = loginUIModel.btn_return_sub_users;
        ll_sub_user_explain = loginUIModel.ll_sub_user_explain;
        btn_return = loginUIModel.btn_return;
        tv_add_sub_text = loginUIModel.tv_add_sub_text;
        cl_real_name = loginUIModel.cl_real_name;
        et_real_name = loginUIModel.et_real_name;
        et_card_id = loginUIModel.et_card_id;
        btn_real_name = loginUIModel.btn_real_name;
        btn_skip_real_name = loginUIModel.btn_skip_real_name;
        btn_real_name_return_to_login = loginUIModel.btn_real_name_return_to_login;

        // Runs after the fields are assigned, because every init step below reads them.
        initBusinessLogicView();

        initUserNameList();

        initViewOnClickListener();

        initSubUsersList();

    }

    /**
     * AppOnOffManage.isHideQuickLogin is read only when the view is built, so a later change takes
     * effect on the next view.
     */
    private void initBusinessLogicView() {
        if (AppOnOffManage.isHideQuickLogin) {
            ll_goto_quick_login.setVisibility(View.GONE);
        } else {
            ll_goto_quick_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the username dropdown from the local database and pre-fills the first saved name;
     * clearViewData never clears et_username, so that name survives panel switches.
     */
    public void initUserNameList() {
        ArrayList<String> userNames = NordeTixSqliteUtils.getInstance().getUserNames();
        if (userNames != null && userNames.size() > 0) {
            userNamesAdapter = new UserNamesAdapter(getActivity());
            userNamesAdapter.setUserNames(userNames);
            lv_users.setAdapter(userNamesAdapter);
            lv_users.setOnItemClickListener(userNameOnClickListener);
            // Shows the first name in the stored list; login saves every name it uses through
            // saveUserName.
            et_username.setText(userNames.get(0));
        } else {
            // 没有保存的用户名时，用盒子保存的账号和密码填入输入框
            HashMap<String, String> userInfo = BoxUserInfo.getUserInfo(getActivity());
            if (userInfo != null) {
                // Without this, the first showLayoutView in onStart would call clearViewData and
                // erase the password filled in below.
                isCleanText = false;
                et_username.setText(userInfo.get("phone"));
                et_password.setText(userInfo.get("password"));
            }
        }
    }

    /**
     * The adapter starts empty; loginResult gives it the sub-account list after a main-account
     * login.
     */
    public void initSubUsersList() {
        subUserAdapter = new SubUserAdapter(getActivity());
        lv_sub_user.setAdapter(subUserAdapter);
        lv_sub_user.setOnItemClickListener(sUserOnClickListener);
        // The adapter reports which icon in a row was tapped, identified by view id, together with
        // that row's position and sub-account.
        subUserAdapter.setModifyCallback(new SubUserAdapter.ModifyCallback() {
            @Override
            public void onResult(int viewId, int position, LoginBean.DataBean.MainSubBean subBean) {
                // Rename: keeps the position and id for modifySubNickname and puts the shared
                // add/rename panel into rename mode with rename labels.
                if (viewId == ResourceIdUtil.getViewId(getActivity(), "img_modify_nickname")) {
                    initAddSubUserView();
                    mModifyPosition = position;
                    mModitysUserId = subBean.getSUserId();
                    isAddSub = false;
                    showLayoutView(cl_add_sub_user);
                } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "tv_delete_sub_user")) {
                    new DkwConfirmDeleteView().show(getActivity(), subBean, new DkwConfirmDeleteView.ModifyCallback() {
                        @Override
                        public void onConfirm(DialogFragment dialogFragment) {
                            deleteSubName(subBean.getSUserId());
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches the add/rename panel's title and button to the rename wording; the add branch in
     * onClick sets them back to the add wording.
     */
    private void initAddSubUserView() {
        tv_add_sub_text.setText(getString(ResourceIdUtil.getStringId(getActivity(), "dkw_modify_sub_user_nickname")));
        btn_add_sub_user.setText(getString(ResourceIdUtil.getStringId(getActivity(), "dkw_ok")));
    }

    /**
     * Sets the sub-account footer's label, color and icon; onClick compares the label text to
     * decide whether the footer adds or toggles delete mode, so the label doubles as the footer's
     * state.
     */
    private void setSubNameBottomBtn(boolean isDelete) {
        if (isDelete) {
            tv_add_or_del.setTextColor(getResources().getColor(ResourceIdUtil.getColorId(getActivity(), "dkw_delete_red")));
            tv_add_or_del.setText(ResourceIdUtil.getStringId(getActivity(), "dkw_del_sub_user"));
            iv_add_or_del.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_icon_remove"));
        } else {
            tv_add_or_del.setTextColor(getResources().getColor(ResourceIdUtil.getColorId(getActivity(), "dkw_blue")));
            tv_add_or_del.setText(ResourceIdUtil.getStringId(getActivity(), "dkw_add_sub_user"));
            iv_add_or_del.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_icon_add"));
        }
    }

    /**
     * Every button routes to onClick; the two text fields also get the focus listener, and the
     * checkbox keeps isReadText in step with its checked state.
     */
    public void initViewOnClickListener() {
        btn_login.setOnClickListener(this);
        ll_goto_quick_login.setOnClickListener(this);
        ll_goto_phone_regist.setOnClickListener(this);
        tv_wx_number.setOnClickListener(this);
        btn_contact_kefu.setOnClickListener(this);
        btn_forget_password.setOnClickListener(this);
        btn_forget_password_verification_code.setOnClickListener(this);
        btn_get_verification_code.setOnClickListener(this);
        btn_kefu_return.setOnClickListener(this);
        btn_phone_regist.setOnClickListener(this);
        btn_return_login.setOnClickListener(this);
        btn_regist_return_login.setOnClickListener(this);
        btn_add_sub_user.setOnClickListener(this);
        btn_return_to_login.setOnClickListener(this);
        btn_return_sub_users.setOnClickListener(this);
        btn_real_name.setOnClickListener(this);
        btn_skip_real_name.setOnClickListener(this);
        btn_real_name_return_to_login.setOnClickListener(this);
        btn_return.setOnClickListener(this);
        btn_wv_ok.setOnClickListener(this);
        btn_connect_error.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        tv_privacy_policy.setOnClickListener(this);
        tv_sub_user_explain.setOnClickListener(this);
        img_qq_login.setOnClickListener(this);
        img_wx_login.setOnClickListener(this);
        img_show_user_list.setOnClickListener(this);
        img_show_password.setOnClickListener(this);
        et_username.setOnFocusChangeListener(onFocusChangeListener);
        et_password.setOnFocusChangeListener(onFocusChangeListener);
        cb_read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isReadText = isChecked;
            }
        });
        ll_sub_foot.setOnClickListener(this);


    }

    /**
     * Each branch compares the clicked id with an id looked up by resource name at run time, so
     * this is an if-chain and not a switch on constants. The quick-login entry casts the parent
     * fragment to DkwLoginView and asks it to show the quick-login fragment.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_login")) {
            // The keyboard is hidden after the request starts, so the loading overlay is not
            // covered by it.
            login(String.valueOf(et_username.getText()), String.valueOf(et_password.getText()));
            hideSoftKeyboard(getActivity());
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "ll_goto_phone_regist")) {
            showLayoutView(cl_phone_regist);
            // The code button is reset to its default label each time the registration panel opens
            // from the login panel.
            btn_get_verification_code.setFocusable(true);
            btn_get_verification_code.setText(getResources().getString(ResourceIdUtil.getStringId(getActivity(), "dkw_get_verification_code")));
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_contact_kefu")) {
            // The customer-service text from init data uses "|" as a line break, e.g. "a|b" is
            // shown as two lines.
            String tips = InitBean.getInstance().getData().getCustomerTips().replace("|", "\n");
            tv_contact_kefu_text.setText(tips);
            showLayoutView(cl_kefu);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_forget_password_verification_code")) {
            String forgetPhone = String.valueOf(et_forget_password_phone.getText());
            if (TextUtils.isEmpty(forgetPhone)) {
                toast("手机号不可为空，请重新输入");
            } else if (!isPhone(forgetPhone)) {
                toast("请输入正确的手机号");
            } else {
                // Same request as registration, but the "forgetPassword" type makes the countdown
                // drive this panel's button and sends an empty business type.
                getRegisterVerificationCode(forgetPhone, "forgetPassword");
            }
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_forget_password")) {
            forgetPassword();
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_kefu_return")) {
            // Returning from customer service goes to the forgotten-password panel, not to the
            // login panel.
            showLayoutView(cl_forget_password);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_get_verification_code")) {
            String phone = String.valueOf(et_regist_phone.getText());
            if (TextUtils.isEmpty(phone)) {
                toast("手机号不可为空，请重新输入");
            } else if (!isPhone(phone)) {
                toast("请输入正确的手机号");
            } else {
                getRegisterVerificationCode(phone, "regist");
            }
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_phone_regist")) {
            register();
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_return_login")
                ||
                viewId == ResourceIdUtil.getViewId(getActivity(), "btn_regist_return_login") || viewId == ResourceIdUtil.getViewId(getActivity(), "btn_return_to_login")
                ||
                viewId == ResourceIdUtil.getViewId(getActivity(), "btn_real_name_return_to_login")) {
            // Every way back to the login panel also stops a running countdown, so the code
            // buttons are free again next time.
            showLayoutView(cl_login);
            closeVerifyCodeTimer();

        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "ll_sub_foot")) {
            // The footer label, set by setSubNameBottomBtn, picks the action: the add wording
            // opens the add panel, the delete wording toggles the adapter's delete display.
            if (tv_add_or_del != null && getString(ResourceIdUtil.getStringId(getActivity(), "dkw_add_sub_user")).equals(tv_add_or_del.getText())) {
                tv_add_sub_text.setText(getString(ResourceIdUtil.getStringId(getActivity(), "dkw_add_sub_user")));
                btn_add_sub_user.setText(getString(ResourceIdUtil.getStringId(getActivity(), "dkw_add_sub_user")));
                isAddSub = true;
                showLayoutView(cl_add_sub_user);
            } else if (tv_add_or_del != null && getString(ResourceIdUtil.getStringId(getActivity(), "dkw_del_sub_user")).equals(tv_add_or_del.getText())) {
                if (subUserAdapter == null) {
                    return;
                }
                // Flips between showing and hiding the rows' delete controls; while they are
                // shown, sUserOnClickListener ignores taps on rows.
                subUserAdapter.setDeleteDisplay(!subUserAdapter.getDeleteDisplay());
            }
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_add_sub_user")) {
            // isAddSub is true only when the add panel was opened from the footer; the rename icon
            // sets it to false.
            if (isAddSub) {
                if (mLoginBean != null) {
                    addSubUser(mLoginBean.getData().getUsername());
                }
            } else {
                modifySubNickname(mModifyPosition, mModitysUserId);
            }
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_return_sub_users") ||
                viewId == ResourceIdUtil.getViewId(getActivity(), "btn_skip_real_name") || viewId == ResourceIdUtil.getViewId(getActivity(), "btn_return")) {
            // The sub-account panel is the target of leaving the add/rename panel, skipping the
            // real-name check, and leaving the help text.
            showLayoutView(cl_sub_user);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_real_name")) {
            userRealName();
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_wv_ok")) {
            // Closing the web page goes back to registration, where the agreement and privacy
            // links are.
            showLayoutView(cl_phone_regist);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "tv_forget_password")) {
            showLayoutView(cl_forget_password);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "ll_goto_quick_login")) {
            ((DkwLoginView) getParentFragment()).showQuickLoginFragment();
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "tv_wx_number")) {
            clickCopyWx();
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "btn_connect_error")) {
            // Hides only the overlay; a pending timeout Runnable stays posted.
            rl_loading.setVisibility(View.GONE);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "tv_user_agreement")) {
            showWebView("http://sdk.example/mgame_sdk_api/index.php?m=h5&a=agreement");
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "tv_privacy_policy")) {
            showWebView("http://sdk.example/mgame_sdk_api/index.php?m=h5&a=policy");
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "tv_sub_user_explain")) {
            showLayoutView(ll_sub_user_explain);
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "img_show_user_list")) {
            // Flips the dropdown state first, then sets the list visibility and arrow icon to
            // match it.
            isShowUserList = !isShowUserList;
            if (isShowUserList) {
                lv_users.setVisibility(View.VISIBLE);
                img_show_user_list.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_up"));
            } else {
                lv_users.setVisibility(View.GONE);
                img_show_user_list.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_down"));
            }
        } else if (viewId == ResourceIdUtil.getViewId(getActivity(), "img_show_password")) {
            // The flag still holds the old state here: when it is true the password is masked
            // again, otherwise it is shown in plain text.
            if (isShowPassword) {
                img_show_password.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_close_eye"));
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                img_show_password.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_open_eye"));
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Flipped last, so the branch above reads the state from before the click.
            isShowPassword = !isShowPassword;
        }
    }

    /**
     * Copies the part of the assistant text after the full-width colon, e.g. "X：Y" copies "Y"; an
     * exception, such as no colon at all, is caught before the success toast, so no toast is
     * shown.
     */
    private void clickCopyWx() {
        String wechat = InitBean.getInstance().getData().getAssistant_wechat();
        if (!TextUtils.isEmpty(wechat)) {
            try {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", wechat.split("：")[1]);
                cm.setPrimaryClip(clipData);
                if (cm.hasPrimaryClip()) {
                    cm.getPrimaryClip().getItemAt(0).getText();
                }
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * true shows the overlay and posts a 60-second timeout that hides it and shows a network error
     * toast; false hides it and removes that timeout. Every result method calls it with false
     * first.
     */
    private void showHideLoading(boolean show) {
        if (show) {
            rl_loading.setVisibility(View.VISIBLE);
            loadErrorRunnable = new Runnable() {
                @Override
                public void run() {
                    showHideLoading(false);
                    toast("网络加载错误，请重试");
                }
            };
            // 60000 ms gives a request up to 60 seconds before the overlay is taken down.
            loadHandler.postDelayed(loadErrorRunnable, 60000);
        } else {
            rl_loading.setVisibility(View.GONE);
            if (loadHandler != null && loadErrorRunnable != null) {
                loadHandler.removeCallbacks(loadErrorRunnable);
            }
        }
    }

    /**
     * Hides all ten panels and the loading overlay, then shows layoutView, so exactly one panel is
     * visible afterwards; it also records the panel for onStart.
     */
    private void showLayoutView(View layoutView) {
        thisShowView = layoutView;
        rl_loading.setVisibility(View.GONE);
        cl_login.setVisibility(View.GONE);
        cl_forget_password.setVisibility(View.GONE);
        cl_kefu.setVisibility(View.GONE);
        cl_phone_regist.setVisibility(View.GONE);
        cl_sub_user.setVisibility(View.GONE);
        cl_add_sub_user.setVisibility(View.GONE);
        cl_real_name.setVisibility(View.GONE);
        ll_sub_user_explain.setVisibility(View.GONE);
        rl_web.setVisibility(View.GONE);
        // Clears typed input on every switch unless a caller turned isCleanText off just before;
        // the flag is set back right after, so the skip lasts one call only.
        if (isCleanText) {
            clearViewData();
        }
        isCleanText = true;

        // The assistant text is refreshed each time the login panel is shown, because init data
        // may arrive after the fragment is created.
        if (cl_login == layoutView) {
            // A dialog that the system restored in a new process may show before init has data.
            if (InitBean.getInstance().getData() == null || TextUtils.isEmpty(InitBean.getInstance().getData().getAssistant_wechat())) {
                tv_wx_number.setVisibility(View.GONE);
            } else {
                tv_wx_number.setVisibility(View.VISIBLE);
                // The appended suffix is what getClickableSpan colors gray.
                tv_wx_number.setText(getClickableSpan(InitBean.getInstance().getData().getAssistant_wechat() + "（点击复制）"));
            }
        }
        layoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Colors the last 6 characters, which is the length of the suffix appended in showLayoutView;
     * e.g. "abc" plus the suffix gives 9 characters, colored from index 3 to 9.
     */
    private SpannableString getClickableSpan(String clickTextString) {
        SpannableString ss = new SpannableString(clickTextString);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceIdUtil.getColorId(getActivity(), "dkw_gray_99"))), clickTextString.length() - 6, clickTextString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Clears all input except the username and resets both code buttons to enabled with the
     * default label; the countdown itself is stopped only by closeVerifyCodeTimer.
     */
    private void clearViewData() {
        et_password.setText("");
        et_card_id.setText("");
        et_real_name.setText("");
        et_add_sub_user.setText("");
        et_forget_password_phone.setText("");
        et_forget_password_verification_code.setText("");
        et_new_password.setText("");
        et_regist_password.setText("");
        et_regist_phone.setText("");
        et_regist_verification_code.setText("");
        btn_get_verification_code.setEnabled(true);
        btn_get_verification_code.setText(getResources().getString(ResourceIdUtil.getStringId(getActivity(), "dkw_get_verification_code")));

        btn_forget_password_verification_code.setEnabled(true);
        btn_forget_password_verification_code.setText(getResources().getString(ResourceIdUtil.getStringId(getActivity(), "dkw_get_verification_code")));
    }

    /**
     * Four-digit year from the device clock; realNameResult subtracts the birth year from it to
     * get an age.
     */
    public static String getYear() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Starts the request only when both fields are non-empty; the username goes into the reply
     * Bundle, so loginResult can save the name the user typed.
     */
    private void login(String userName, String password) {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            showHideLoading(true);
            // The callback may arrive on any thread; it only packs the reply and hands it to
            // mainHandler.
            UserConnectManage.getInstance().login(userName, password, new DkwThreadCallback<LoginBean>() {
                @Override
                public void onResult(LoginBean loginBean) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("loginResult", loginBean);
                    b.putString("userName", userName);
                    b.putString("type", HANDLER_LOGIN);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        } else {
            toast("用户名或密码不可为空");
        }
    }

    /**
     * Checks run in order, empty phone, empty code, empty password, phone format, agreement, and
     * only the first failure is shown.
     */
    private void register() {
        final String phone = String.valueOf(et_regist_phone.getText());
        final String password = String.valueOf(et_regist_password.getText());
        String verification_code = String.valueOf(et_regist_verification_code.getText());
        // Phone and password travel with the reply, so registResult can log in with them once
        // registration succeeds.
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不可以为空");
        } else if (TextUtils.isEmpty(verification_code)) {
            toast("验证码不可以为空");
        } else if (TextUtils.isEmpty(password)) {
            toast("登录密码不可以为空");
        } else if (!isPhone(phone)) {
            toast("请输入正确手机号码");
        } else if (!isReadText) {
            toast("请先阅读《用户协议》和《隐私政策》");
        } else {
            showHideLoading(true);
            UserConnectManage.getInstance().register(phone, password, verification_code, new DkwThreadCallback<RegisterBean>() {
                @Override
                public void onResult(RegisterBean registerResult) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("registResult", registerResult);
                    b.putString("phone", phone);
                    b.putString("password", password);
                    b.putString("type", HANDLER_REGISTER);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Starts the countdown before the request returns, so the button is disabled at once; a reply
     * whose code isn't 20 stops it again in MainHandler.
     */
    private void getRegisterVerificationCode(String phone, final String type) {
        if (TextUtils.isEmpty(phone)) {
            toast("手机号码不可为空");
        } else if (!isPhone(phone)) {
            toast("请输入正确手机号码");
        } else {
            // Registration sends "regist" as the business type; the forgotten-password flow sends
            // an empty type but still passes "forgetPassword" to the timer to pick the button.
            String bizType = "forgetPassword".equals(type) ? "" : type;
            startVerifyCodeTimer(type);
            UserConnectManage.getInstance().getRegisterVerifictionCode(phone, bizType, new DkwThreadCallback<VeriCodeBean>() {
                @Override
                public void onResult(VeriCodeBean data) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("verifyCodeResult", data);
                    b.putString("startTimerType", type);
                    b.putString("type", HANDLER_VERIFICATION_CODE);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * A null sub-account only shows a toast; otherwise the nickname and id go into the reply
     * Bundle for building the UserInfo.
     */
    private void subUserLogin(LoginBean.DataBean.MainSubBean mainSubBean) {
        if (mainSubBean == null) {
            toast("请选择需要进入游戏的小号");
        } else {
            showHideLoading(true);
            UserConnectManage.getInstance().subUserLogin(mainSubBean.getSUserId(), new DkwThreadCallback<SubLoginBean>() {
                @Override
                public void onResult(SubLoginBean subLoginBean) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("sUserLogin", subLoginBean);
                    b.putString("sNickName", mainSubBean.getNickName());
                    b.putString("sUserId", mainSubBean.getSUserId());
                    b.putString("type", HANDLER_SUB_USER_LOGIN);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 添加小号
     */
    private void addSubUser(String username) {
        // The nickname is trimmed, must be 2 to 10 characters long, and must not match an existing
        // sub-account nickname; a duplicate also empties the field.
        final String addSubNickName = String.valueOf(et_add_sub_user.getText()).trim();
        if (TextUtils.isEmpty(addSubNickName)) {
            toast("不可添加昵称为空的小号，请重新输入");
        } else if (addSubNickName.length() < 2 || addSubNickName.length() > 10) {
            toast("请输入2-10个字符的昵称");
        } else {
            // mLoginBean is non-null here, because onClick calls this method only after checking
            // it.
            for (LoginBean.DataBean.MainSubBean mainSubBean : mLoginBean.getData().getMain_sub()) {
                if (addSubNickName.equals(mainSubBean.getNickName())) {
                    toast("不可以添加已有的小号昵称，请重新输入");
                    et_add_sub_user.setText("");
                    return;
                }
            }

            showHideLoading(true);
            // The trimmed nickname travels with the reply, so addSubUserResult can add the new row
            // without reloading the list.
            UserConnectManage.getInstance().subUserRegist(username, addSubNickName, new DkwThreadCallback<SubRegistBean>() {
                @Override
                public void onResult(SubRegistBean subRegistBean) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("addSubUser", subRegistBean);
                    b.putString("sNickName", addSubNickName);
                    b.putString("type", HANDLER_SUB_USER_REGIST);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * The length check is on the text as typed; the id comes from the rename icon's row, and an
     * empty id shows a toast asking to reopen the window.
     */
    private void modifySubNickname(final int position, String sUserId) {
        final String newNickname = String.valueOf(et_add_sub_user.getText());
        if (TextUtils.isEmpty(newNickname)) {
            toast("修改的昵称不可为空");
        } else if (newNickname.length() < 2 || newNickname.length() > 10) {
            toast("请输入2-10个字符的昵称");
        } else if (TextUtils.isEmpty(sUserId)) {
            toast("无法获取小号id，请尝试重新打开窗口");
        } else {
            // No loading overlay is shown for this request, and a null reply sends no message, so
            // nothing changes on screen in that case.
            UserConnectManage.getInstance().subReNmae(sUserId, newNickname, new DkwThreadCallback<CallbackResult>() {
                @Override
                public void onResult(CallbackResult modifyResult) {
                    if (modifyResult != null) {
                        Message msg = mainHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("type", HANDLER_SUB_MODIFY_NICKNAME);
                        b.putSerializable("modifyResult", modifyResult);
                        b.putString("newNickname", newNickname);
                        b.putInt("modifyPosition", position);
                        msg.setData(b);
                        mainHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * The user id is the main-account name that loginResult stored in UserInfoManage.
     */
    private void userRealName() {
        final String cardId = String.valueOf(et_card_id.getText());
        String realName = String.valueOf(et_real_name.getText());
        final String userId = UserInfoManage.getInstance().getUserName();
        if (TextUtils.isEmpty(realName)) {
            toast("姓名不可以为空");
        } else if (TextUtils.isEmpty(cardId)) {
            toast("身份证号码不可以为空");
        } else if (!isCradId(cardId)) {
            toast("请输入正确身份证号码");
        } else if (realName.length() < 2 || realName.length() > 4) {
            toast("请输入正确姓名");
        } else {
            showHideLoading(true);
            UserConnectManage.getInstance().userRealName(userId, cardId, realName, new DkwThreadCallback<CallbackResult>() {
                @Override
                public void onResult(CallbackResult result) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("reanNameResult", result);
                    b.putString("cardId", cardId);
                    b.putString("type", HANDLER_REAN_NAME);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Needs a valid phone, the code and a new password; the result is handled directly in
     * MainHandler, which returns to the login panel on code 15.
     */
    private void forgetPassword() {
        final String phone = String.valueOf(et_forget_password_phone.getText());
        String verificationCode = String.valueOf(et_forget_password_verification_code.getText());
        String newPassword = String.valueOf(et_new_password.getText());
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
        } else if (!isPhone(phone)) {
            toast("请输入正确手机号");
        } else if (TextUtils.isEmpty(verificationCode)) {
            toast("请输入验证码");
        } else if (TextUtils.isEmpty(newPassword)) {
            toast("请输入新密码");
        } else {
            showHideLoading(true);
            UserConnectManage.getInstance().forgetPassword(phone, verificationCode, newPassword, new DkwThreadCallback<CallbackResult>() {
                @Override
                public void onResult(CallbackResult data) {
                    Message msg = mainHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putSerializable("forgetPassword", data);
                    b.putString("type", HANDLER_FORGET_PASSWORD);
                    msg.setData(b);
                    mainHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Called only from the delete confirmation dialog; the sub-account id goes into the reply
     * Bundle, so the handler can remove that row from the adapter.
     */
    private void deleteSubName(String subId) {
        final String userId = UserInfoManage.getInstance().getUserName();
        showHideLoading(true);
        UserConnectManage.getInstance().deleteSubName(subId, userId, new DkwThreadCallback<CallbackResult>() {
            @Override
            public void onResult(CallbackResult result) {
                Message msg = mainHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putSerializable("deleteSubName", result);
                b.putString("sUserId", subId);
                b.putString("type", HANDLER_SUB_DELETE_NICKNAME);
                msg.setData(b);
                mainHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Only the checks below lead on to the stored login: a null result fails through
     * loginCallback, the first code group only shows the message, the second also deletes stored
     * login data and goes back to the login panel.
     */
    private void loginResult(LoginBean result, String userName) {
        showHideLoading(false);
        if (result == null) {
            loginCallback.onFail(ErrorInfo.LOGIN_ERROR_CODE, "登录错误");
            return;
        }
        if (1003 == result.getCode() ||
                1004 == result.getCode() ||
                1009 == result.getCode() ||
                1010 == result.getCode() ||
                5001 == result.getCode()) {
            toast(result.getMessage());
            return;
        }
        if (5002 == result.getCode() || 1006 == result.getCode() || 1008 == result.getCode()) {
            toast(result.getMessage());
            NordeTixSqliteUtils.getInstance().deleteUserInfo();
            showLayoutView(cl_login);
            return;
        }

        // && binds tighter than ||, so this fails when the code is neither 1 nor 5, or when the
        // token is empty; e.g. code 5 with an empty token fails.
        if (1 != result.getCode() && 5 != result.getCode() || TextUtils.isEmpty(result.getData().getAccesstoken())) {
            toast(result.getMessage());
            LogUtil.d("登录失败 code = " + result.getCode() + "  msg = " + result.getMessage());
            loginCallback.onFail(ErrorInfo.LOGIN_ERROR_CODE, result.getCode() + result.getMessage());
            return;
        }
        LogUtil.d(result.getData().toString());

        // Stored before the panel switch, because the sub-account click, add and rename steps read
        // this object.
        this.mLoginBean = result;
        List<LoginBean.DataBean.MainSubBean> main_sub = result.getData().getMain_sub();
        if (subUserAdapter != null) {
            subUserAdapter.setSubBeanList(main_sub);
        }

        // Five or more sub-accounts put the footer into delete mode; e.g. 4 give the add button, 5
        // give delete.
        setSubNameBottomBtn(main_sub.size() >= 5);


        // The typed name goes into the dropdown list; the server username and token are stored
        // alongside it.
        NordeTixSqliteUtils.getInstance().saveUserName(userName);
        NordeTixSqliteUtils.getInstance().saveUserLoginInfo(result.getData().getUsername(), result.getData().getAccesstoken(), String.valueOf(result.getData().getLogintime()), userName);

        RealNameInfo realNameInfo = new RealNameInfo();
        realNameInfo.setAge(result.getData().getAge());

        // With the real-name setting on, an autonym value of 0 sends the user to the real-name
        // panel; any other value goes straight to the sub-accounts.
        if (NordeTixSetting.getInstance().isOpenReanName()) {
            if (result.getData().getAutonym() == 0) {
                realNameInfo.setReanName(false);
                showLayoutView(cl_real_name);
            } else {
                realNameInfo.setReanName(true);
                showLayoutView(cl_sub_user);
            }
        } else {
            showLayoutView(cl_sub_user);
        }

        // The host is told about the main-account login even if the real-name check is still open.
        if (dkwLoginCallback != null) {
            dkwLoginCallback.loginSucc();
        }

        // The same real-name state and age go to DkwInternal and UserInfoManage; realNameResult
        // updates both again after a successful check.
        DkwInternal.setRealNameInfo(realNameInfo);
        UserInfoManage.getInstance().setReanName(realNameInfo.isReanName());
        UserInfoManage.getInstance().setAge(realNameInfo.getAge());
        UserInfoManage.getInstance().setAccessToken(result.getData().getAccesstoken());
        UserInfoManage.getInstance().setUserName(result.getData().getUsername());
        // An isRead value of 0 tells FloatManage to show the news view.
        FloatManage.getInstance().setShowNewsView(result.getData().getIsRead() == 0);
    }

    /**
     * A null result fails through loginCallback; the listed codes only show the message; with
     * phone and password present, code 2 with a token logs in with the same credentials; without
     * them the login panel is shown.
     */
    private void registResult(RegisterBean result, String phone, String password) {
        showHideLoading(false);
        if (result == null) {
            loginCallback.onFail(ErrorInfo.REGIST_ERROR_CODE, "注册错误");
            return;
        }
        if (2004 == result.getCode() || 2005 == result.getCode() ||
                2006 == result.getCode() || 2008 == result.getCode() || 2009 == result.getCode() || 2019 == result.getCode()) {
            toast(result.getMessage());
        } else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            // A successful registration is followed by a normal login, so the stored data and
            // panels come from loginResult.
            if (2 == result.getCode() && !TextUtils.isEmpty(result.getData().getAccesstoken())) {
                login(phone, password);
                closeVerifyCodeTimer();
            } else {
                toast(result.getMessage());
                loginCallback.onFail(ErrorInfo.REGIST_ERROR_CODE, result.getCode() + result.getMessage());
            }
        } else {
            showLayoutView(cl_login);
        }
    }

    /**
     * A null result does nothing beyond hiding the overlay; code 3006 counts as success, any other
     * code fails through loginCallback and shows the message.
     */
    private void realNameResult(CallbackResult result, String cardId) {
        showHideLoading(false);
        if (result != null) {
            if (Integer.parseInt(result.getCode()) == 3006) {
                toast("实名认证成功");
                // 身份证号第7-10位是出生年份; a 15-digit card holds only its last two digits there (19xx)
                int targetYear = cardId == null ? 999999
                        : cardId.length() == 15 ? 1900 + Integer.parseInt(cardId.substring(6, 8))
                        : Integer.parseInt(cardId.substring(6, 10));
                // Age is the current year minus the birth year read from the card; e.g. a birth
                // year of 1990 gives the current year minus 1990.
                int currentYear = Integer.parseInt(getYear());
                RealNameInfo realNameInfo = new RealNameInfo();
                realNameInfo.setReanName(true);
                realNameInfo.setAge(currentYear - targetYear);
                DkwInternal.setRealNameInfo(realNameInfo);
                UserInfoManage.getInstance().setReanName(realNameInfo.isReanName());
                UserInfoManage.getInstance().setAge(realNameInfo.getAge());
                // In real-name-only mode success closes the dialog, but only when a host callback
                // exists; without one it falls through to the sub-account panel.
                if (mIsShowReanName) {
                    if (dkwLoginCallback != null) {
                        dkwLoginCallback.dismissLoginView();
                        return;
                    }
                }
                showLayoutView(cl_sub_user);
            } else {
                loginCallback.onFail(ErrorInfo.REAL_NAME_ERROR_CODE, result.getMsg());
                toast(result.getMsg());
            }
        }
    }

    /**
     * Code 15 with a non-empty sign completes the login; anything else, including a null result,
     * fails through loginCallback.
     */
    private void subUserLoginResult(SubLoginBean subLoginBean, String sUserName, String mainSubId) {
        showHideLoading(false);
        if (subLoginBean == null) {
            loginCallback.onFail(ErrorInfo.SUB_LOGIN_ERROR_CODE, "小号登录错误");
        } else if (15 == subLoginBean.getCode() && !TextUtils.isEmpty(subLoginBean.getData().getSign())) {
            UserInfo userInfo = new UserInfo();
            userInfo.setLogintime(subLoginBean.getData().getLogintime());
            userInfo.setServerKey(SdkGameConstantManage.getInstance().getSERVER_KEY());
            // Sex comes from the main-account login kept in mLoginBean, and the server key from
            // SdkGameConstantManage.
            userInfo.setSex(mLoginBean.getData().getSex());
            userInfo.setsNickName(sUserName);
            userInfo.setsUserId(mainSubId);
            userInfo.setSign(subLoginBean.getData().getSign());

            // Marked as logged in before reporting, so UserInfoManage is already up to date when
            // the game's callback runs.
            UserInfoManage.getInstance().setLogin(true);

            // The heartbeat is reported with the main account's token and name and the "login"
            // tag.
            if (mLoginBean != null) {
                SdkConnectManage.getInstance().heartbeatReporting(mLoginBean.getData().getAccesstoken(),
                        mLoginBean.getData().getUsername(), "login");
            }

            if (loginCallback != null) {
                UserInfoManage.getInstance().setsUserName(mainSubId);
                loginCallback.onLoginResult(userInfo);
                if (dkwLoginCallback != null) {
                    dkwLoginCallback.dismissLoginView();
                }
                // Notices open after the dialog closes if init data has any, and the stored
                // no-more-notice time is 0 or TimeUtils.isNow rejects it.
                long nomoreNoticeTime = SpUtils.getNomoreNoticeTime(getActivity());
                int noticeCount = 0;
                List<InitBean.DataBean.NoticeBean> notice_list = InitBean.getInstance().getData().getNotice_list();
                if (notice_list != null && notice_list.size() > 0) {
                    noticeCount = notice_list.size();
                }
                if (nomoreNoticeTime == 0 || !TimeUtils.isNow(nomoreNoticeTime)) {
                    if (noticeCount > 0) {
                        DkwNoticesView.start(getActivity());
                    }
                }
            }
        } else {
            toast(subLoginBean.getMessage());
            loginCallback.onFail(ErrorInfo.SUB_LOGIN_ERROR_CODE, subLoginBean.getCode() + subLoginBean.getMessage());
        }
    }

    /**
     * Code 15 with a returned id counts as success: the row is added to mLoginBean's list, the
     * adapter gets that list, and the footer mode is re-checked.
     */
    private void addSubUserResult(SubRegistBean subRegistBean, String subName) {
        showHideLoading(false);
        if (subRegistBean == null) {
            toast("小号添加失败，请尝试重新添加");
        } else if (15 == subRegistBean.getCode() && !TextUtils.isEmpty(subRegistBean.getData().getSUserId())) {
            LoginBean.DataBean.MainSubBean newSub = new LoginBean.DataBean.MainSubBean();
            newSub.setSUserId(subRegistBean.getData().getSUserId());
            newSub.setNickName(subName);
            // Both must exist; the panel switch below runs either way.
            if (mLoginBean != null && subUserAdapter != null) {
                mLoginBean.getData().getMain_sub().add(newSub);
                subUserAdapter.setSubBeanList(mLoginBean.getData().getMain_sub());
                setSubNameBottomBtn(mLoginBean.getData().getMain_sub().size() >= 5);
            }
            showLayoutView(cl_sub_user);
        } else {
            toast(subRegistBean.getMessage());
        }
    }

    /**
     * Re-checks the footer mode against the adapter's row count after a successful delete; e.g.
     * going from 5 rows to 4 brings back the add button.
     */
    private void delSubUserResult(boolean success) {
        if (subUserAdapter != null && success) {
            setSubNameBottomBtn(subUserAdapter.getCount() >= 5);
        }
    }

    /**
     * Bound to the main looper in the constructor, so every result method below runs on the UI
     * thread.
     */
    class MainHandler extends Handler {

        MainHandler(Looper looper) {
            super(looper);
        }

        /**
         * Reads the "type" key and the keys that sender used; a message without a type is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String type = bundle.getString("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            switch (type) {
                case HANDLER_LOGIN:
                    String userName = bundle.getString("userName");
                    LoginBean loginBean = (LoginBean) bundle.getSerializable("loginResult");
                    loginResult(loginBean, userName);
                    break;
                case HANDLER_REGISTER:
                    String phone = bundle.getString("phone");
                    String password = bundle.getString("password");
                    RegisterBean registResult = (RegisterBean) bundle.getSerializable("registResult");
                    registResult(registResult, phone, password);
                    break;
                case HANDLER_VERIFICATION_CODE:
                    VeriCodeBean verifyCodeResult = (VeriCodeBean) bundle.getSerializable("verifyCodeResult");
                    String startTimerType = bundle.getString("startTimerType");
                    if (verifyCodeResult != null) {
                        toast(verifyCodeResult.getMessage());
                        // Any code other than 20 re-enables the button the countdown was driving,
                        // labels it for a retry, and stops the timer; code 20 lets the countdown
                        // continue.
                        if (20 != verifyCodeResult.getCode()) {
                            Button btn = null;
                            if ("regist".equals(startTimerType)) {
                                btn = btn_get_verification_code;
                            } else if ("forgetPassword".equals(startTimerType)) {
                                btn = btn_forget_password_verification_code;
                            }
                            btn.setEnabled(true);
                            btn.setText("重新获取");
                            closeVerifyCodeTimer();
                        }
                    }
                    break;
                case HANDLER_FORGET_PASSWORD:
                    showHideLoading(false);
                    CallbackResult forgetPassword = (CallbackResult) bundle.getSerializable("forgetPassword");
                    if (forgetPassword != null) {
                        // Code 15 returns to the login panel and stops the countdown; the server
                        // message is shown in every non-null case.
                        if (15 == Integer.parseInt(forgetPassword.getCode())) {
                            showLayoutView(cl_login);
                            closeVerifyCodeTimer();
                        }
                        toast(forgetPassword.getMsg());
                    }
                    break;
                case HANDLER_REAN_NAME:
                    CallbackResult reanNameResult = (CallbackResult) bundle.getSerializable("reanNameResult");
                    String cardId = bundle.getString("cardId");
                    realNameResult(reanNameResult, cardId);
                    break;
                case HANDLER_SUB_USER_LOGIN:
                    String sNickName = bundle.getString("sNickName");
                    String sUserId = bundle.getString("sUserId");
                    SubLoginBean sLoginBean = (SubLoginBean) bundle.getSerializable("sUserLogin");
                    subUserLoginResult(sLoginBean, sNickName, sUserId);
                    break;
                case HANDLER_SUB_USER_REGIST:
                    String subName = bundle.getString("sNickName");
                    SubRegistBean addSubUser = (SubRegistBean) bundle.getSerializable("addSubUser");
                    addSubUserResult(addSubUser, subName);
                    break;
                case HANDLER_SUB_MODIFY_NICKNAME:
                    CallbackResult modifyResult = (CallbackResult) bundle.getSerializable("modifyResult");
                    final int modifyPosition = bundle.getInt("modifyPosition");
                    String newNickname = bundle.getString("newNickname");
                    if (modifyResult != null) {
                        // On code 15 the nickname is changed in place in mLoginBean's list, and
                        // the adapter gets that list again.
                        if (Integer.parseInt(modifyResult.getCode()) == 15) {
                            LogUtil.d("modify position : " + modifyPosition);
                            toast("修改小号昵称成功");
                            if (subUserAdapter != null && mLoginBean != null) {
                                List<LoginBean.DataBean.MainSubBean> main_sub = mLoginBean.getData().getMain_sub();
                                // A position outside the current list, e.g. after a delete
                                // shortened it, leaves the list unchanged.
                                if (modifyPosition < main_sub.size()) {
                                    LoginBean.DataBean.MainSubBean mainSubBean = main_sub.get(modifyPosition);
                                    mainSubBean.setNickName(newNickname);
                                    main_sub.set(modifyPosition, mainSubBean);
                                }
                                LogUtil.d("新的小号列表 " + main_sub.toString());
                                subUserAdapter.setSubBeanList(main_sub);
                            }
                            showLayoutView(cl_sub_user);
                        } else {
                            toast(modifyResult.getMsg());
                        }
                    }

                    break;
                case HANDLER_SUB_DELETE_NICKNAME:
                    showHideLoading(false);
                    CallbackResult deleteSubName = (CallbackResult) bundle.getSerializable("deleteSubName");
                    String subId = bundle.getString("sUserId");
                    if (deleteSubName != null) {
                        // Only code 1902 removes the row; the message is shown and the footer is
                        // re-checked either way.
                        boolean isSuccess = Integer.parseInt(deleteSubName.getCode()) == 1902;
                        if (isSuccess) {
                            subUserAdapter.removeListItemById(subId);
                        }
                        toast(deleteSubName.getMsg());
                        delSubUserResult(isSuccess);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so it gets the fragment through a field; it reads and decrements the fragment's
     * timerTime directly.
     */
    private static class TimerHandler extends Handler {
        private DkwOrdinaryLoginFragment mDkwLoginView;

        TimerHandler(DkwOrdinaryLoginFragment loginView) {
            super(Looper.getMainLooper());
            mDkwLoginView = loginView;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String type = bundle.getString("type");
                Button btn = null;
                if ("regist".equals(type)) {
                    btn = mDkwLoginView.btn_get_verification_code;
                } else if ("forgetPassword".equals(type)) {
                    btn = mDkwLoginView.btn_forget_password_verification_code;
                }
                // With timerTime starting at 120, the ticks show 120s down to 1s, and the next
                // tick, at 0, re-enables the button and stops the timer, about 120 seconds in all.
                if (mDkwLoginView.timerTime > 0) {
                    btn.setEnabled(false);
                    btn.setText(mDkwLoginView.timerTime + "s");
                    mDkwLoginView.timerTime--;
                } else {
                    btn.setEnabled(true);
                    btn.setText("重新获取");
                    mDkwLoginView.closeVerifyCodeTimer();
                }
            }
        }
    }

    /**
     * Starts a 120-second countdown whose first tick runs at once and then every 1000 ms; the type
     * picks which code button the ticks update.
     */
    private void startVerifyCodeTimer(final String type) {
        if (verifyCodeTimer == null) {
            timerTime = 120;
            verifyCodeTimer = new Timer();
            verifyCodeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    Message msg = timerHandler.obtainMessage();
                    msg.setData(bundle);
                    timerHandler.sendMessage(msg);
                }
            };
            // A request made while the countdown runs keeps the countdown that is running.
            verifyCodeTimer.schedule(verifyCodeTimerTask, 0, 1000);
        }
    }

    /**
     * Cancels both the Timer and the task and clears the fields, so the next startVerifyCodeTimer
     * creates a fresh timer and resets timerTime.
     */
    private void closeVerifyCodeTimer() {
        if (verifyCodeTimer != null && verifyCodeTimerTask != null) {
            verifyCodeTimer.cancel();
            verifyCodeTimerTask.cancel();
            verifyCodeTimer = null;
            verifyCodeTimerTask = null;
        }
    }

    /**
     * A number must be exactly 11 characters long and match the regex stored in string resources.
     */
    private boolean isPhone(String phone) {
        String regex = getString(ResourceIdUtil.getStringId(getActivity(), "dkw_is_phone_regex"));
        if (phone.length() == 11 && phone.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the length is checked: 15 or 18 characters pass.
     */
    private boolean isCradId(String cradID) {
        LogUtil.d(cradID);
        if (cradID.length() == 15 || cradID.length() == 18) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity context) {
        // Without a focused view there is no window token, so nothing is done.
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The URL is loaded first and the settings applied after; the client only logs each requested
     * URL and keeps the default handling.
     */
    private void showWebView(String url) {
        wv.loadUrl(url);
        WebSettings webSettings = wv.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtil.d("request url = " + request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        showLayoutView(rl_web);
    }

    /**
     * Resets the dropdown arrow and list to the collapsed state when the username or password
     * field gains focus while the flag says the list is closed.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !isShowUserList) {
                lv_users.setVisibility(View.GONE);
                img_show_user_list.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_down"));
                isShowUserList = false;
            }
        }
    };

    /**
     * Puts the tapped saved name into the username field and closes the dropdown.
     */
    private AdapterView.OnItemClickListener userNameOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (userNamesAdapter != null) {
                et_username.setText(userNamesAdapter.getItem(position) + "");
                lv_users.setVisibility(View.GONE);
                img_show_user_list.setImageResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_down"));
                isShowUserList = false;
            }
        }
    };

    /**
     * Logs in the tapped sub-account from mLoginBean's list; the position maps straight into that
     * list, so it has to match the adapter's order.
     */
    private AdapterView.OnItemClickListener sUserOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mLoginBean == null) {
                return;
            }
            // Taps only toggle nothing while delete display is on; delete controls in the row
            // handle those taps.
            if (!subUserAdapter.getDeleteDisplay()) {
                LoginBean.DataBean.MainSubBean sub = mLoginBean.getData().getMain_sub().get(position);
                subUserLogin(sub);
            }
        }
    };

    /**
     * Stops loading, turns off JavaScript, clears cache and history, then destroys the WebView.
     */
    private void destroyWebView() {
        if (wv != null) {
            wv.stopLoading();
            wv.getSettings().setJavaScriptEnabled(false);
            wv.removeAllViews();
            wv.clearCache(true);
            wv.clearHistory();
            wv.destroy();
        }
    }


    /**
     * Short toast on the current activity; all validation and server messages go through here.
     */
    private void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set by the host; login success and dismissal go to this callback.
     */
    public void setDkwLoginCallback(DkwLoginCallback dkwLoginCallback) {
        this.dkwLoginCallback = dkwLoginCallback;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("=================onPause====================");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("=================onStop====================");
    }

    /**
     * Destroys the WebView and stops the countdown before the view goes away, so no more ticks
     * reach its buttons.
     */
    @Override
    public void onDestroyView() {
        destroyWebView();
        closeVerifyCodeTimer();
        LogUtil.d("================onDestroyView==============");
        super.onDestroyView();
    }

}
