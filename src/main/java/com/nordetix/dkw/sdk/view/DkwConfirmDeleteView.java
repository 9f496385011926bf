/*
 * Shows a confirmation dialog that names a sub account. The confirm button calls the caller's
 * ModifyCallback with this dialog and then dismisses it; the cancel button only dismisses.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;

/**
 * 删除小号确认框
 */
public class DkwConfirmDeleteView extends DialogFragment implements View.OnClickListener {
    private LoginBean.DataBean.MainSubBean mSubBean;
    private ModifyCallback mModifyCallback;

    /**
     * Has to be called before the dialog view is created, because onCreateView reads mSubBean.
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state.
     */
    public void show(Activity activity, LoginBean.DataBean.MainSubBean subBean, ModifyCallback modifyCallback) {
        mSubBean = subBean;
        mModifyCallback = modifyCallback;
        activity.getFragmentManager().beginTransaction().add(this, "confirmDelete").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the view is returned, because window features have to be requested before
        // content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_layout_confirm_delete"), container, false);
        TextView tv_confirm_delete = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_confirm_delete"));
        tv_confirm_delete.setText("确定删除小号“" + mSubBean.getNickName() + "”吗？");
        view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_confirm")).setOnClickListener(this);
        view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_cancel")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by name on each click; confirm with a null callback still
        // dismisses the dialog.
        if (v.getId() == ResourceIdUtil.getViewId(getActivity(), "btn_confirm") && mModifyCallback != null) {
            mModifyCallback.onConfirm(this);
        }
        dismiss();
    }

    public interface ModifyCallback {
        void onConfirm(DialogFragment dialogFragment);
    }
}
