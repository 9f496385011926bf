/*
 * Binds named child widgets of an inflated login view to public fields, then stacks or chains them
 * with RelativeLayout BELOW and RIGHT_OF rules. The constructor stores the context and root view
 * and calls initView right away. initView resolves each widget id at runtime from its resource
 * name through ResourceIdUtil. It then runs one set...LayoutUI method per panel, and each of those
 * adds rules through ScreenUtils. Callers read and drive the public fields directly once
 * construction returns.
 */
package com.nordetix.dkw.sdk.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;

/**
 * Holds references only and keeps no listeners or screen state; which panel is visible is left to
 * whoever uses the fields.
 */
public class LoginUIModel {
    /**
     * Used only to turn resource names into ids, so it must be non-null before initView runs.
     */
    private Context mContext;
    /**
     * Root that every lookup searches; a name with no matching child leaves its field null,
     * because findViewById returns null when nothing matches.
     */
    private View loginView;

    /**
     * initView runs inside the constructor, so all looked-up fields are assigned by the time the
     * object is usable; the constructor has no other setup path.
     */
    public LoginUIModel(Context context, View view){
        this.mContext=context;
        this.loginView=view;
        initView();
    }

    // 加载界面
    public ImageView img_loading;
    public TextView tv_loading_text;
    public Button btn_connect_error;
    public RelativeLayout rl_loading;

    // 网页界面
    public LinearLayout rl_web;
    public WebView wv;
    public Button btn_wv_ok;

    // 登录layout
    public RelativeLayout cl_login;

    public EditText et_username, et_password;
    public LinearLayout ll_goto_phone_regist, ll_goto_quick_login,ll_username,ll_password;
    public Button btn_login;
    public ImageView img_qq_login,
            img_wx_login,
            img_show_user_list,
            img_show_password;
    public ListView lv_users;
    public TextView tv_wx_number, tv_forget_password;

    // 快速注册layout
    public RelativeLayout cl_phone_regist;

    public EditText et_regist_phone,
            et_regist_verification_code,
            et_regist_password;
    public LinearLayout ll_regist_phone,ll_regist_verification_code,ll_regist_password;
    public Button btn_phone_regist,
            btn_get_verification_code,
            btn_regist_return_login;
    // 用户注册信息 《用户协议》    《隐私政策》
    public TextView tv_user_agreement_text,tv_and,tv_user_agreement,tv_privacy_policy;
    public CheckBox cb_read;// 选中使用协议


    // 忘记密码
    public RelativeLayout cl_forget_password;
    public EditText et_forget_password_phone,
            et_forget_password_verification_code,
            et_new_password;
    public LinearLayout ll_forget_phone,ll_forget_verification_code,ll_new_password;
    public Button btn_forget_password,
            btn_forget_password_verification_code,
            btn_return_login;

    // 与客服联系
    public Button btn_contact_kefu;
    public RelativeLayout cl_kefu;
    public Button btn_kefu_return;
    public TextView tv_contact_kefu_text,tv_contact_kefu,tv_kefu_phone_text,tv_kefu_phone;


    // 子用户列表
    public RelativeLayout cl_sub_user;
    public ListView lv_sub_user;
    public Button btn_return_to_login;
    public TextView tv_sub_user_explain;
    public View mSubUserListFootView;

    // 添加子用户
    public RelativeLayout cl_add_sub_user;
    public EditText et_add_sub_user;
    public Button btn_add_sub_user;

    // 返回子用户列表
    public Button btn_return_sub_users;
    public LinearLayout ll_sub_user_explain;
    public Button btn_return;
    public TextView tv_add_sub_text;
    public TextView tv_add_or_del;
    public ImageView iv_add_or_del;
    public LinearLayout ll_sub_foot;


    //  实名认证
    public RelativeLayout cl_real_name;
    public EditText et_real_name,et_card_id;
    public Button btn_real_name;
    public Button btn_skip_real_name;
    public Button btn_real_name_return_to_login;
    public TextView tv_rean_name,tv_rean_name_text01,tv_rean_name_text02;
    public LinearLayout ll_real_name,ll_card_id;

    /**
     * Lookups must all come before the set...LayoutUI calls, because those methods dereference the
     * fields assigned here. Calling it again repeats every lookup and adds every rule a second
     * time.
     */
    public void initView() {
        // 加载界面
        img_loading=findViewByName("img_loading");
        tv_loading_text=findViewByName("tv_loading_text");
        btn_connect_error=findViewByName("btn_connect_error");
        rl_loading=findViewByName("rl_loading");

        // 网页界面
        rl_web=findViewByName("rl_web");
        wv=findViewByName("wv");
        btn_wv_ok=findViewByName("btn_wv_ok");

        // 登录layout
        cl_login=findViewByName("cl_login");

        // Login row widgets; ll_username and ll_password are the anchors that setLoginLayoutUI
        // chains from.
        et_username=findViewByName("et_username");
        et_password=findViewByName("et_password");
        btn_login=findViewByName("btn_login");

        tv_forget_password=findViewByName("tv_forget_password");
        tv_wx_number=findViewByName("tv_wx_number");
        img_show_user_list=findViewByName("img_show_user_list");
        lv_users=findViewByName("lv_users");

        img_qq_login=findViewByName("img_qq_login");
        img_wx_login=findViewByName("img_wx_login");

        ll_goto_phone_regist=findViewByName("ll_goto_phone_regist");
        ll_goto_quick_login=findViewByName("ll_goto_quick_login");

        img_show_password=findViewByName("img_show_password");
        ll_password=findViewByName("ll_password");
        ll_username=findViewByName("ll_username");

        // 快速注册layout
        cl_phone_regist=findViewByName("cl_phone_regist");

        // Registration inputs; setRegisterLayoutUI later lays them out as three stacked rows
        // followed by the agreement row.
        et_regist_phone=findViewByName("et_regist_phone");
        et_regist_verification_code=findViewByName("et_regist_verification_code");
        btn_get_verification_code=findViewByName("btn_get_verification_code");
        et_regist_password=findViewByName("et_regist_password");
        btn_phone_regist=findViewByName("btn_phone_regist");
        tv_user_agreement=findViewByName("tv_user_agreement");
        tv_privacy_policy=findViewByName("tv_privacy_policy");
        btn_regist_return_login=findViewByName("btn_regist_return_login");

        ll_regist_phone=findViewByName("ll_regist_phone");
        ll_regist_verification_code=findViewByName("ll_regist_verification_code");
        ll_regist_password=findViewByName("ll_regist_password");

        tv_user_agreement_text=findViewByName("tv_user_agreement_text");
        tv_and=findViewByName("tv_and");
        cb_read=findViewByName("cb_read");

        // 忘记密码
        ll_forget_phone=findViewByName("ll_forget_phone");
        ll_forget_verification_code=findViewByName("ll_forget_verification_code");
        ll_new_password=findViewByName("ll_new_password");
        btn_return_login=findViewByName("btn_return_login");

        cl_forget_password=findViewByName("cl_forget_password");
        et_forget_password_phone=findViewByName("et_forget_password_phone");
        et_forget_password_verification_code=findViewByName("et_forget_password_verification_code");
        et_new_password=findViewByName("et_new_password");
        btn_forget_password=findViewByName("btn_forget_password");
        btn_forget_password_verification_code=findViewByName("btn_forget_password_verification_code");

        // 与客服联系
        btn_contact_kefu=findViewByName("btn_contact_kefu");
        cl_kefu=findViewByName("cl_kefu");
        btn_kefu_return=findViewByName("btn_kefu_return");
        tv_contact_kefu_text=findViewByName("tv_contact_kefu_text");
        tv_contact_kefu=findViewByName("tv_contact_kefu");
        tv_kefu_phone_text=findViewByName("tv_kefu_phone_text");
        tv_kefu_phone=findViewByName("tv_kefu_phone");

        // 子用户列表
        cl_sub_user=findViewByName("cl_sub_user");
        lv_sub_user=findViewByName("lv_sub_user");
        btn_return_to_login=findViewByName("btn_return_to_login");
        tv_sub_user_explain=findViewByName("tv_sub_user_explain");

        // 添加子用户
        cl_add_sub_user=findViewByName("cl_add_sub_user");
        et_add_sub_user=findViewByName("et_add_sub_user");
        btn_add_sub_user=findViewByName("btn_add_sub_user");

        btn_return_sub_users=findViewByName("btn_return_sub_users");
        ll_sub_user_explain=findViewByName("ll_sub_user_explain");
        btn_return=findViewByName("btn_return");
        tv_add_sub_text=findViewByName("tv_add_sub_text");

        tv_add_or_del=findViewByName("tv_add_or_del");
        iv_add_or_del=findViewByName("iv_add_or_del");
        ll_sub_foot=findViewByName("ll_sub_foot");

        // 实名认证
        cl_real_name=findViewByName("cl_real_name");
        et_real_name=findViewByName("et_real_name");
        et_card_id=findViewByName("et_card_id");

        btn_real_name=findViewByName("btn_real_name");
        btn_skip_real_name=findViewByName("btn_skip_real_name");
        btn_real_name_return_to_login=findViewByName("btn_real_name_return_to_login");

        tv_rean_name=findViewByName("tv_rean_name");
        tv_rean_name_text01=findViewByName("tv_rean_name_text01");
        tv_rean_name_text02=findViewByName("tv_rean_name_text02");
        ll_real_name=findViewByName("ll_real_name");
        ll_card_id=findViewByName("ll_card_id");

        // Each of these methods adds rules to a separate set of views, so the order of the six
        // calls does not change which rule lands on which view.
        setLoginLayoutUI();
        setAddSubUserLayoutUI();
        setForgetPasswordLayoutUI();
        setKefuLayoutUI();
        setRealNameLayoutUI();
        setRegisterLayoutUI();

        // The loading text goes under the spinner image; this rule sits here because the loading
        // panel has no set method of its own.
        ScreenUtils.addRuleByView(tv_loading_text,RelativeLayout.BELOW,getViewId("img_loading"));


    }

    // 根据名称获取子view
    private <T extends View> T findViewByName(String name) {
        // T is inferred from the assignment target. A name that resolves to a widget of another
        // type therefore fails with a ClassCastException at the assignment in initView, not inside
        // this method.
        return loginView.findViewById(getViewId(name));
    }

    /**
     * Rules need the anchor's id rather than the view object, which is why the set methods call
     * this directly instead of findViewByName.
     */
    private int getViewId(String name){
        return ResourceIdUtil.getViewId(mContext,name);
    }

    // 登录界面的模型
    public void setLoginLayoutUI(){
        // lv_users and ll_password both anchor to ll_username, so they share the same top edge.
        // The chain then runs ll_password, tv_forget_password, btn_login, tv_wx_number, each one
        // below the previous.
        ScreenUtils.addRuleByView(lv_users, RelativeLayout.BELOW,getViewId("ll_username"));
        ScreenUtils.addRuleByView(ll_password, RelativeLayout.BELOW,getViewId("ll_username"));
        ScreenUtils.addRuleByView(tv_forget_password, RelativeLayout.BELOW,getViewId("ll_password"));
        ScreenUtils.addRuleByView(btn_login, RelativeLayout.BELOW,getViewId("tv_forget_password"));
        ScreenUtils.addRuleByView(tv_wx_number, RelativeLayout.BELOW,getViewId("btn_login"));
    }

    // 添加子用户
    public void setAddSubUserLayoutUI(){

        // Vertical chain tv_add_sub_text, et_add_sub_user, btn_add_sub_user; the text view gets no
        // rule here, so its place comes from the layout resource.
        ScreenUtils.addRuleByView(et_add_sub_user,RelativeLayout.BELOW,getViewId("tv_add_sub_text"));
        ScreenUtils.addRuleByView(btn_add_sub_user,RelativeLayout.BELOW,getViewId("et_add_sub_user"));

    }

    // 忘记密码
    public void setForgetPasswordLayoutUI(){

        // ll_forget_phone is not moved, so it stays the top of the chain: phone, code, new
        // password, then btn_forget_password under the last row.
        ScreenUtils.addRuleByView(ll_forget_verification_code,RelativeLayout.BELOW,getViewId("ll_forget_phone"));
        ScreenUtils.addRuleByView(ll_new_password,RelativeLayout.BELOW,getViewId("ll_forget_verification_code"));

        ScreenUtils.addRuleByView(btn_forget_password,RelativeLayout.BELOW,getViewId("ll_new_password"));

    }


    // 与客服联系
    public void setKefuLayoutUI(){

        // Two rows: contact label and value on the first row, phone label and value on the second.
        // tv_kefu_phone gets both RIGHT_OF its label and BELOW the first label, so it sits beside
        // the phone label rather than at the left edge.
        ScreenUtils.addRuleByView(tv_contact_kefu,RelativeLayout.RIGHT_OF,getViewId("tv_contact_kefu_text"));
        ScreenUtils.addRuleByView(tv_kefu_phone_text,RelativeLayout.BELOW,getViewId("tv_contact_kefu_text"));
        ScreenUtils.addRuleByView(tv_kefu_phone,RelativeLayout.RIGHT_OF,getViewId("tv_kefu_phone_text"));
        ScreenUtils.addRuleByView(tv_kefu_phone,RelativeLayout.BELOW,getViewId("tv_contact_kefu_text"));
    }


    // 快速注册布局
    public void setRegisterLayoutUI(){
        // Phone, code and password rows are stacked in that order; every view in the agreement row
        // below is anchored under ll_regist_password.
        ScreenUtils.addRuleByView(ll_regist_verification_code, RelativeLayout.BELOW,getViewId("ll_regist_phone"));
        ScreenUtils.addRuleByView(ll_regist_password, RelativeLayout.BELOW,getViewId("ll_regist_verification_code"));
        // cb_read starts the agreement row at the left; the four text views follow it to the right
        // in order: text, agreement, and, privacy.
        ScreenUtils.addRuleByView(cb_read, RelativeLayout.BELOW,getViewId("ll_regist_password"));

        ScreenUtils.addRuleByView(tv_user_agreement_text, RelativeLayout.BELOW,getViewId("ll_regist_password"));
        // Each agreement-row view gets both a BELOW rule and a RIGHT_OF rule. Dropping either one
        // would move it to the panel's top or left edge.
        ScreenUtils.addRuleByView(tv_user_agreement_text, RelativeLayout.RIGHT_OF,getViewId("cb_read"));

        ScreenUtils.addRuleByView(tv_user_agreement, RelativeLayout.RIGHT_OF,getViewId("tv_user_agreement_text"));
        ScreenUtils.addRuleByView(tv_user_agreement, RelativeLayout.BELOW,getViewId("ll_regist_password"));

        ScreenUtils.addRuleByView(tv_and, RelativeLayout.BELOW,getViewId("ll_regist_password"));
        ScreenUtils.addRuleByView(tv_and, RelativeLayout.RIGHT_OF,getViewId("tv_user_agreement"));

        ScreenUtils.addRuleByView(tv_privacy_policy, RelativeLayout.BELOW,getViewId("ll_regist_password"));
        ScreenUtils.addRuleByView(tv_privacy_policy, RelativeLayout.RIGHT_OF,getViewId("tv_and"));

        // The button anchors to the checkbox alone, so a wrapped or taller agreement text row can
        // overlap it.
        ScreenUtils.addRuleByView(btn_phone_regist, RelativeLayout.BELOW,getViewId("cb_read"));
    }


    // 实名认证
    public void setRealNameLayoutUI(){

        // Vertical chain title, two text lines, name row, card row, then btn_real_name. The skip
        // and return buttons get no rule here and keep their resource positions.
        ScreenUtils.addRuleByView(tv_rean_name_text01, RelativeLayout.BELOW,getViewId("tv_rean_name"));
        ScreenUtils.addRuleByView(tv_rean_name_text02, RelativeLayout.BELOW,getViewId("tv_rean_name_text01"));

        ScreenUtils.addRuleByView(ll_real_name, RelativeLayout.BELOW,getViewId("tv_rean_name_text02"));
        ScreenUtils.addRuleByView(ll_card_id, RelativeLayout.BELOW,getViewId("ll_real_name"));

        ScreenUtils.addRuleByView(btn_real_name, RelativeLayout.BELOW,getViewId("ll_card_id"));
    }
}
