/*
 * Shows notices from InitBean in a dialog that ignores outside touches and the back key; within
 * this class, only iv_close dismisses it. start adds a fresh dialog, and onCreateView binds the
 * views. initData then loads the notice list, shows up to three tab labels and renders the first
 * notice. A tab click sets currTagIndex, after which refreshTag restyles the tabs and
 * refreshContent sets the title and HTML body. On destroy, a checked cb_read saves the current
 * time through SpUtils before the lists and the static activity are released.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;
import com.nordetix.dkw.sdk.utils.SizeUtils;
import com.nordetix.dkw.sdk.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class DkwNoticesView extends DialogFragment implements View.OnClickListener {

    /**
     * Set in start and cleared in onDestroy. Being static, it is shared by every instance.
     */
    private static Activity rootActivity;

    /**
     * Starts empty, so a failed load leaves a zero-size list and initData sets nothing.
     */
    List<InitBean.DataBean.NoticeBean> noticeBeanList = new ArrayList<>();

    private TextView tv_notice_title;
    private TextView tv_notice_content;
    private NestedScrollView sv;
    private CheckBox cb_read;
    private ImageView iv_close;
    private TextView tv_tag_1;
    private TextView tv_tag_2;
    private TextView tv_tag_3;
    private List<TextView> tags;

    public static void start(Activity activity) {
        rootActivity = activity;
        DkwNoticesView noticesView = new DkwNoticesView();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. In that case the dialog is not restored later.
        activity.getFragmentManager().beginTransaction().add(noticesView, "noticeList").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, and back is consumed below, so the close icon is the way out.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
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

        View view = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_activity_notices"), container, false);
        tv_notice_title = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_notice_title"));
        tv_notice_content = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_notice_content"));
        sv = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "sv"));
        cb_read = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "cb_read"));
        iv_close = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "iv_close"));

        tv_tag_1 = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_tag_1"));
        tv_tag_2 = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_tag_2"));
        tv_tag_3 = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_tag_3"));

        iv_close.setOnClickListener(this);
        tv_tag_1.setOnClickListener(this);
        tv_tag_2.setOnClickListener(this);
        tv_tag_3.setOnClickListener(this);

        initData();

        return view;
    }

    private void initData() {

        // Order matters: index i in tags matches notice i and the value of currTagIndex.
        tags = new ArrayList<>();
        tags.add(tv_tag_1);
        tags.add(tv_tag_2);
        tags.add(tv_tag_3);

        // Any exception while reading the init data is swallowed, and the empty list is kept.
        try {
            InitBean.DataBean init_bean = InitBean.getInstance().getData();
            noticeBeanList = init_bean.getNotice_list();
        } catch (Exception e) {

        }

        // With no notices, no tab visibility, title or content is set here.
        if (noticeBeanList.size() > 0) {

            // One notice needs no tabs, and two or three show that many. Above three, visibility
            // is left as the layout has it, and only the first three notices can be chosen.
            switch (noticeBeanList.size()) {
                case 1:
                    tv_tag_1.setVisibility(View.GONE);
                    tv_tag_2.setVisibility(View.GONE);
                    tv_tag_3.setVisibility(View.GONE);
                    break;
                case 2:
                    tv_tag_1.setVisibility(View.VISIBLE);
                    tv_tag_2.setVisibility(View.VISIBLE);
                    tv_tag_3.setVisibility(View.GONE);
                    break;
                case 3:
                    tv_tag_1.setVisibility(View.VISIBLE);
                    tv_tag_2.setVisibility(View.VISIBLE);
                    tv_tag_3.setVisibility(View.VISIBLE);
                    break;
            }

            refreshTag();
            refreshContent();

        }
    }

    /**
     * Starts at 0 so the first notice is shown; after that only tab clicks change it.
     */
    private int currTagIndex = 0;//当前显示的公告标签


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParam = window.getAttributes();
            layoutParam.gravity = Gravity.CENTER;

            // Example: a portrait 1080 by 1920 screen gives 864 by 1209 (1209.6 cut by the int
            // cast). A landscape 1920 by 1080 screen gives 864 by 972.
            if (ScreenUtils.isScreenOriatationPortrait(getActivity())) {
                layoutParam.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.8);
                layoutParam.height = (int) (ScreenUtils.getScreenHight(getActivity()) * 0.63);
            } else {
                layoutParam.height = (int) (ScreenUtils.getScreenHight(getActivity()) * 0.9);
                layoutParam.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.45);
            }
            window.setAttributes(layoutParam);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // Ids are looked up by name through ResourceIdUtil, so they are not constants a switch
        // could use. Each tab click sets its index, then refreshes both the tabs and the content.
        if (view.getId() == ResourceIdUtil.getViewId(getActivity(), "iv_close")) {
            dismiss();
        } else if (view.getId() == ResourceIdUtil.getViewId(getActivity(), "tv_tag_1")) {
            currTagIndex = 0;
            refreshTag();
            refreshContent();
        } else if (view.getId() == ResourceIdUtil.getViewId(getActivity(), "tv_tag_2")) {
            currTagIndex = 1;
            refreshTag();
            refreshContent();
        } else if (view.getId() == ResourceIdUtil.getViewId(getActivity(), "tv_tag_3")) {
            currTagIndex = 2;
            refreshTag();
            refreshContent();
        }
    }

    private void refreshTag() {
        // The selected tab gets white text and 15dp top padding, the others blue text and 8dp, so
        // the selected label sits lower.
        int dp_6 = SizeUtils.dp2px(6);
        int dp_8 = SizeUtils.dp2px(8);
        int dp_15 = SizeUtils.dp2px(15);
        int dp_4 = SizeUtils.dp2px(4);
        for (int i = 0; i < tags.size(); i++) {
            if (currTagIndex == i) {
                tags.get(i).setTextColor(getResources().getColor(ResourceIdUtil.getColorId(getActivity(), "dkw_white")));
                tags.get(i).setBackgroundResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_bg_notice_tag_selected"));
                tags.get(i).setPadding(dp_6, dp_15, dp_6, dp_4);
            } else {
                tags.get(i).setTextColor(getResources().getColor(ResourceIdUtil.getColorId(getActivity(), "dkw_notice_blue")));
                tags.get(i).setBackgroundResource(ResourceIdUtil.getDrawableId(getActivity(), "dkw_bg_notice_tag_unselect"));

                tags.get(i).setPadding(dp_6, dp_8, dp_6, dp_4);
            }
        }
    }

    private void refreshContent() {
        tv_notice_title.setText(noticeBeanList.get(currTagIndex).getTitle());
        // The body is set inside post, after the current layout pass. Scrolling to the top before
        // and after setting it keeps a tab switch from opening partway down the new text.
        sv.post(new Runnable() {
            @Override
            public void run() {
                //滚动到顶部
                sv.fullScroll(ScrollView.FOCUS_UP);
                // FROM_HTML_MODE_COMPACT exists from API 24 (N); older versions use the
                // one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_notice_content.setText(Html.fromHtml(noticeBeanList.get(currTagIndex).getContent(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tv_notice_content.setText(Html.fromHtml(noticeBeanList.get(currTagIndex).getContent()));
                }
                sv.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    public void onDestroy() {
        // When cb_read is checked, the close time is saved before the fragment is destroyed. The
        // lists and the activity are let go after super.onDestroy.
        if (cb_read.isChecked()) {
            SpUtils.saveNomoreNoticeTime(getActivity(), System.currentTimeMillis());
        }
        super.onDestroy();
        tags = null;
        noticeBeanList = null;
        rootActivity = null;
    }
}
