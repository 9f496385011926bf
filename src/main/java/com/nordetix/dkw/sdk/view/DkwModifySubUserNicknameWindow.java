/*
 * Shows a centred popup where the user types a new nickname for the sub-account whose id is set
 * through setsUserId. The constructor inflates the layout and builds the PopupWindow once.
 * showWindow displays it and dims the host activity, and the dismiss listener restores full
 * brightness. The button validates the text, calls UserConnectManage.subReNmae and reports success
 * through ModifyCallback.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nordetix.dkw.sdk.callback.DkwThreadCallback;
import com.nordetix.dkw.sdk.info.CallbackResult;
import com.nordetix.dkw.sdk.manage.UserConnectManage;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;

public class DkwModifySubUserNicknameWindow implements View.OnClickListener {

    private View windowView;
    private PopupWindow popupWindow;
    private Activity activity;
    private EditText et_modify_sub_nickname;
    private ModifyCallback mModifyCallback;
    private String sUserId;

    /**
     * The popup is built once here and can be shown again with showWindow. The same EditText keeps
     * its earlier text between showings.
     */
    public DkwModifySubUserNicknameWindow(final Activity activity) {
        this.activity = activity;

        windowView = LayoutInflater.from(activity).inflate(ResourceIdUtil.getLayoutId(activity, "dkw_layout_modify_sub_nickname"), null, false);
        et_modify_sub_nickname = windowView.findViewById(ResourceIdUtil.getViewId(activity, "et_modify_sub_nickname"));
        Button btn_modify_sub_nickname = windowView.findViewById(ResourceIdUtil.getViewId(activity, "btn_modify_sub_nickname"));
        btn_modify_sub_nickname.setOnClickListener(this);

        popupWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the EditText inside the popup receive keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setTouchable(true);//设置让PopupWindow具备一些交互性

        // Restores the activity alpha however the popup closes, undoing the 0.5 set in showWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * Builder-style setters return this, so calls can be chained before showWindow.
     */
    public DkwModifySubUserNicknameWindow setsUserId(String sUserId) {
        this.sUserId = sUserId;
        return this;
    }

    public DkwModifySubUserNicknameWindow setModifyCallback(ModifyCallback mModifyCallback) {
        this.mModifyCallback = mModifyCallback;
        return this;
    }

    public void showWindow() {
        if (windowView != null && popupWindow != null) {
            popupWindow.showAtLocation(windowView, Gravity.CENTER, 0, 0);

            setBackgroundAlpha(0.5f);
        }
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 while the popup shows and 1 after it is
     * dismissed.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // Checks run in order: empty text, then length, then a missing sub-account id, each with
        // its own toast. Only input that passes all three is sent.
        final String subNickname = String.valueOf(et_modify_sub_nickname.getText());

        if (TextUtils.isEmpty(subNickname)) {
            Toast.makeText(activity, "修改的昵称不可为空", Toast.LENGTH_SHORT).show();
        } else if (subNickname.length() < 2 || subNickname.length() > 10) {
            Toast.makeText(activity, "请输入2-10个字符的昵称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sUserId)) {
            Toast.makeText(activity, "无法获取小号id，请尝试重新打开窗口", Toast.LENGTH_SHORT).show();
        } else {
            UserConnectManage.getInstance().subReNmae(sUserId, subNickname, new DkwThreadCallback<CallbackResult>() {
                @Override
                public void onResult(CallbackResult result) {
                    if (result != null) {
                        // The else below belongs to the code check. Both branches run only when a
                        // ModifyCallback is set, and a null result is ignored.
                        if (mModifyCallback != null)
                            if (Integer.parseInt(result.getCode()) == 15) {
                                mModifyCallback.onResult(true, subNickname);
                                Toast.makeText(activity, "修改小号昵称成功", Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            } else {
                                Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                    }
                }
            });
        }
    }

    /**
     * Receives true and the entered nickname after a successful rename; failures do not reach it.
     */
    public interface ModifyCallback {
        void onResult(boolean isModifySuccess, String modifySubNickname);
    }
}
