/*
 * Shows an exit confirmation dialog, centred over the calling activity. gotoExitActivity stores
 * the caller's callback in a static field and adds a new instance through a fragment transaction.
 * The lifecycle then runs in order: onCreate sets the style, onCreateView inflates the layout by
 * resource name, switches to immersive mode and wires the buttons, and onStart sizes the window.
 * Cancel reports false and dismisses the dialog. OK first tears the SDK down through DkwInternal,
 * then reports true. An optional picture, filled from the InitBean close-jump data, opens a deep
 * link or a web address when tapped.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.callback.DkwExitCallback;
import com.nordetix.dkw.sdk.internal.DkwInternal;
import com.nordetix.dkw.sdk.utils.DkwUtils;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;

public class DkwExitView extends DialogFragment {
  /**
   * Static, so every instance shares it and each gotoExitActivity call replaces it; it lasts only
   * as long as the process does.
   */
  private static DkwExitCallback exitCallback;

  public static void gotoExitActivity(Activity activity, DkwExitCallback callback) {
    exitCallback = callback;
    DkwExitView exitActivity = new DkwExitView();
    FragmentManager fm = activity.getFragmentManager();
    FragmentTransaction fragTransaction = fm.beginTransaction();
    // Plain commit throws IllegalStateException if the activity has already saved its state, so
    // this must be called while the activity is active.
    fragTransaction.add(exitActivity, "exit");
    fragTransaction.commit();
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
    // This works only because the dialog's content view is set after onCreateView returns; calling
    // requestFeature after that point throws.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_layout_exit"), container, false);
    // 设置全屏
    hideSystemUI(view);
    initView(view);
    return view;
  }

  public void hideSystemUI(View view) {
    // The immersive sticky flag exists from API 19, so on older versions the system bars stay
    // visible.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
  }

  public void initView(View view) {
    // Ids are looked up by name through ResourceIdUtil, so the layout must define views named
    // exactly btn_cancel, btn_ok and iv_close_pic.
    Button btnExitCancel = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_cancel"));
    Button btnExitOk = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_ok"));
    MyImageView mMyImageView = view.findViewById(ResourceIdUtil.getViewId(getActivity(), "iv_close_pic"));

    // Any exception from the InitBean chain, such as data that init has not filled yet, hides the
    // picture so the dialog still works; if the failure comes before the listener is set, the
    // picture has no click action.
    try {
      InitBean.DataBean.CloseJumpBean mCloseJumpBean = InitBean.getInstance().getData().getClose_jump();
      if (!TextUtils.isEmpty(mCloseJumpBean.getClose_pic())) {
        // getDimension returns pixels for the dp_8 resource, which the cast truncates to an int
        // radius.
        mMyImageView.setRadius((int) getResources().getDimension(ResourceIdUtil.getDimenId(getActivity(), "dp_8")));
        mMyImageView.setVisibility(View.VISIBLE);
        mMyImageView.isUseCache = true;
        mMyImageView.setImageURL(mCloseJumpBean.getClose_pic());
      } else {
        mMyImageView.setVisibility(View.GONE);
      }

      mMyImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only type "1" acts; any other type makes the tap do nothing. With the box app present
          // it views jump_game_alias as a URI; otherwise it shows a toast and opens jump_address
          // instead.
          if ("1".equals(mCloseJumpBean.getType())) {
            if (DkwUtils.chackBoxIsInstall(getActivity())) {
              Intent intent = new Intent();
              intent.setAction("android.intent.action.VIEW");
              Uri mUri = Uri.parse(mCloseJumpBean.getJump_game_alias());
              intent.setData(mUri);
              startActivity(intent);
            } else {
              Toast.makeText(getActivity(), "未安装“达咖玩”", Toast.LENGTH_SHORT).show();
              Uri mWebUri = Uri.parse(mCloseJumpBean.getJump_address());
              Intent mWebIntent = new Intent("android.intent.action.VIEW", mWebUri);
              startActivity(mWebIntent);
            }
          }
        }
      });
    } catch (Exception e) {
      mMyImageView.setVisibility(View.GONE);
    }

    btnExitCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A dialog that the system restored after the process was gone has no callback to tell.
        if (exitCallback != null) {
          exitCallback.onExitResult(false);
        }
        dismiss();
      }
    });

    btnExitOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The SDK is destroyed before the callback runs, so the receiver already sees the
        // torn-down state.
        DkwInternal.onDestorySdk();
        if (exitCallback != null) {
          exitCallback.onExitResult(true);
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    LogUtil.d("==============onStart=================");
    // Sizing happens here because the dialog's window exists and has been shown by onStart. Width
    // is 90% of the screen in portrait and 50% in landscape, for example 1080 gives 972 and 2340
    // gives 1170; height keeps the style's value.
    Window window = getDialog().getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      layoutParams.gravity = Gravity.CENTER;
      if (ScreenUtils.isScreenOriatationPortrait(getActivity())) {
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.9);
      } else {
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.5);
      }
      LogUtil.d("tag", "onStart: " + ScreenUtils.isScreenOriatationPortrait(getActivity()) + " height = " + layoutParams.height + " wdith = " + layoutParams.width);
      window.setAttributes(layoutParams);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
}
