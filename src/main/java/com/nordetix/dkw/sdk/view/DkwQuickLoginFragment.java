/*
 * Offers quick login through another app. If DkwUtils.chackBoxIsInstall finds that app, the login
 * button starts its authorize activity for a result; if not, the panel switches to a download view
 * whose button opens quick_login_url from InitBean. The phone and token that come back go to
 * UserConnectManage.autoLogin while a LoadingDialog shows, and the outcome goes to the
 * DkwLoginCallback set through setDkwLoginCallback. A further button asks the parent DkwLoginView
 * to show the ordinary login screen.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.callback.DkwLoginCallback;
import com.nordetix.dkw.sdk.callback.DkwThreadCallback;
import com.nordetix.dkw.sdk.manage.UserConnectManage;
import com.nordetix.dkw.sdk.utils.DkwUtils;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;

/**
 * 快捷登录界面
 */
public class DkwQuickLoginFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ll_quick;
    private Button btn_box_login;
    private LinearLayout ll_download;
    private Button btn_box_download;
    private TextView tv_return;
    private DkwLoginCallback dkwLoginCallback;
    private TextView btn_goto_ordinary_login;

    private LoadingDialog loadingDialog;
    private static DkwLoginView mDkwLoginView;

    public static void gotoLoginActivity(DkwLoginView dkwLoginView) {
        mDkwLoginView = dkwLoginView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_activity_quick_login"), container, false);
        initView(view);
        // Created in onCreateView, so it exists before any click or activity result can show or
        // dismiss it.
        loadingDialog = new LoadingDialog(getActivity());
        return view;
    }

    public void initView(View view) {
        ll_quick = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "ll_quick"));
        btn_box_login = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_box_login"));
        ll_download = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "ll_download"));
        btn_box_download = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_box_download"));
        tv_return = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_return"));
        btn_goto_ordinary_login = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_goto_ordinary_login"));
        btn_box_login.setOnClickListener(this);
        btn_box_download.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        btn_goto_ordinary_login.setOnClickListener(this);
        // Starts on the quick panel with the download panel hidden; tv_return puts the screen back
        // in this state.
        ll_quick.setVisibility(View.VISIBLE);
        ll_download.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on every click and compared one after another, since they are
        // not compile-time constants.
        if (v.getId() == ResourceIdUtil.getViewId(getActivity(), "btn_box_login")) {
            if (DkwUtils.chackBoxIsInstall(getActivity())) {
                Intent intent = new Intent();
                // The action string opens the other app's authorize screen and passes this app's
                // package name as the packageName extra. The request code here must match the one
                // checked in onActivityResult.
                intent.setAction("com.dkw.dkwgames.GameAuthorizeActivity.game");
                intent.putExtra("packageName", getActivity().getPackageName());
                LogUtil.d("getPackageName = "+ getActivity().getPackageName());
                startActivityForResult(intent, 12031);
            } else {
                //跳转到下载地址
                ll_quick.setVisibility(View.GONE);
                ll_download.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == ResourceIdUtil.getViewId(getActivity(), "btn_box_download")) {
            // Opens the download URL from the init data in whichever app handles ACTION_VIEW for
            // it.
            Uri uri = Uri.parse(InitBean.getInstance().getData().getQuick_login_url());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getId() == ResourceIdUtil.getViewId(getActivity(), "tv_return")) {
            ll_quick.setVisibility(View.VISIBLE);
            ll_download.setVisibility(View.GONE);
        } else if (v.getId() == ResourceIdUtil.getViewId(getActivity(), "btn_goto_ordinary_login")) {
            ((DkwLoginView)getParentFragment()).showOrdinaryLoginFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is handled, whatever resultCode is. A null Intent leaves
        // the screen as it was, with no dialog and no callback.
        if (requestCode == 12031 && data != null) {
            loadingDialog.show();
            String token = data.getStringExtra("token");
            String phone = data.getStringExtra("phone");
            LogUtil.d(" dkwbox return phone = " + phone);
            autoLogin(phone, token);
        }
    }

    public void setDkwLoginCallback(DkwLoginCallback dkwLoginCallback) {
        this.dkwLoginCallback = dkwLoginCallback;
    }

    /**
     * Both phone and token must be non-empty to reach the server. Otherwise the dialog closes and
     * quickLoginSucc gets a null bean together with the phone as given.
     */
    private void autoLogin(final String phone, String token) {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token)) {
            // Sends an empty second argument and the current time in milliseconds as a string; the
            // answer arrives in onResult.
            UserConnectManage.getInstance().autoLogin(phone, "", token, String.valueOf(System.currentTimeMillis()), new DkwThreadCallback<LoginBean>() {
                @Override
                public void onResult(LoginBean bean) {
                    loadingDialog.dismiss();
                    // With no callback set, the dialog only closes: nothing is reported and no
                    // toast shows.
                    if (dkwLoginCallback != null) {
                        // Success needs a bean whose data has a non-empty access token and
                        // username; quickLoginSucc then gets the bean and the phone. In any other
                        // case it gets two nulls, and a toast shows the server's message, or a
                        // default text when bean is null.
                        if (bean != null && bean.getData() != null &&
                                !TextUtils.isEmpty(bean.getData().getAccesstoken()) &&
                                !TextUtils.isEmpty(bean.getData().getUsername())) {
                            dkwLoginCallback.quickLoginSucc(bean, phone);
                        } else {
                            dkwLoginCallback.quickLoginSucc(null, null);
                            final String msg = bean == null ? "快捷登录失败" : bean.getMessage();
                            // Shown on the main thread, so this request thread ends.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            loadingDialog.dismiss();
            if (dkwLoginCallback != null) {
                dkwLoginCallback.quickLoginSucc(null, phone);
            }
        }
    }
}
