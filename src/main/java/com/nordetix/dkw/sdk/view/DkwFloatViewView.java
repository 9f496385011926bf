/*
 * Shows a web panel docked to the bottom left or right corner over the game, and hides the
 * floating button while the panel is open. showFloatActivity records the side in a static field,
 * adds the fragment and asks FloatManage to hide the floating view. onCreate and onCreateView then
 * pick the style and the left or right layout, and initView wires the views and starts a WebView
 * on a URL built from InitBean, user info and the game alias with a signature. The page talks back
 * in two ways: through the JavaScript interface, and through custom URL schemes that the client
 * intercepts. onDestroyView destroys the WebView and asks FloatManage to show the floating view
 * again.
 */
package com.nordetix.dkw.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.dkw.sdk.bean.InitBean;
import com.nordetix.dkw.sdk.internal.DkwInternal;
import com.nordetix.dkw.sdk.manage.FloatManage;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;
import com.nordetix.dkw.sdk.manage.UserInfoManage;
import com.nordetix.dkw.sdk.utils.LogUtil;
import com.nordetix.dkw.sdk.utils.MD5Utils;
import com.nordetix.dkw.sdk.utils.ResourceIdUtil;
import com.nordetix.dkw.sdk.utils.ScreenUtils;

import java.util.List;

public class DkwFloatViewView extends DialogFragment implements View.OnClickListener {
  private WebView mWebView;
  private RelativeLayout rl_loading;
  private ImageView img_loading;
  private TextView tv_loading_text;
  private LinearLayout rl_floatView;
  private Button btn_float_hide;
  private ImageView iv_floatview_close;
  /**
   * Static and set before the fragment is created; onCreateView, onStart and getFloadUrl all read
   * it, so a panel the system re-creates uses the last side set in this process.
   */
  private static boolean mIsLeft;
  private View rootView;
  private RoundRelativeLayout rl_web_content;

  public static void showFloatActivity(Activity activity, boolean isLeft) {
    mIsLeft = isLeft;
    DkwFloatViewView floatActivity = new DkwFloatViewView();
    FragmentManager fm = activity.getFragmentManager();
    FragmentTransaction fragTransaction = fm.beginTransaction();
    fragTransaction.add(floatActivity, "float");
    // Unlike commit, this does not throw after the activity has saved its state, but the added
    // panel can then be lost on restore.
    fragTransaction.commitAllowingStateLoss();
    FloatManage.getInstance().hideFloatView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The landscape style applies to the dialog that is made after onCreate.
    if (!ScreenUtils.isScreenOriatationPortrait(getActivity())) {
      // In portrait the default dialog style is kept.
      setStyle(STYLE_NO_TITLE, ResourceIdUtil.getStyleId(getActivity(), "dkw_float_dialog_style"));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    if (mIsLeft) {
      rootView = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_activity_web_left"), container, false);
    } else {
      rootView = inflater.inflate(ResourceIdUtil.getLayoutId(getActivity(), "dkw_activity_web_right"), container, false);
    }

    // Immersive mode is applied only in landscape, matching the landscape-only style.
    if (!ScreenUtils.isScreenOriatationPortrait(getActivity())) {
      // 设置全屏
      hideSystemUI(rootView);
    }
    initView();
    return rootView;
  }

  private void initView() {
    rl_floatView = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "rl_web"));
    rl_web_content = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "rl_web_content"));
    rl_loading = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "rl_loading"));
    // The loading overlay stays up until onPageFinished or onReceivedError hides it.
    rl_loading.setVisibility(View.VISIBLE);
    mWebView = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "web"));
    iv_floatview_close = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "iv_floatview_close"));
    img_loading = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "img_loading"));
    tv_loading_text = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "tv_loading_text"));
    btn_float_hide = rootView.findViewById(ResourceIdUtil.getViewId(getActivity(), "btn_float_hide"));
    btn_float_hide.setOnClickListener(this);
    // Places the loading text below the loading image through a RelativeLayout.BELOW rule, so the
    // text's layout must be a RelativeLayout.
    ScreenUtils.addRuleByView(tv_loading_text, RelativeLayout.BELOW, ResourceIdUtil.getViewId(getActivity(), "img_loading"));
    img_loading.setBackground(getResources().getDrawable(ResourceIdUtil.getDrawableId(getActivity(), "dkw_loading")));
    tv_loading_text.setText("努力加载中...");
    tv_loading_text.setTextColor(getResources().getColor(ResourceIdUtil.getColorId(getActivity(), "dkw_loading_text")));
    iv_floatview_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    // This comes last because the WebView client callbacks use rl_loading, which must already be
    // found.
    initWebView();
  }

  public void hideSystemUI(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // Docks the panel to the bottom corner on the side the floating button was on, and dims what
      // is behind it by half.
      if (mIsLeft) {
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
      } else {
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
      }
      layoutParams.dimAmount = 0.5f;

      // In landscape the panel is half the width and the full height, for example 2340x1080 gives
      // 1170x1080. In portrait it is a square the width of the screen, for example 1080 gives
      // 1080x1080, and the close icon is hidden, leaving btn_float_hide and the page's own
      // controls.
      if (!ScreenUtils.isScreenOriatationPortrait(getActivity())) {
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.5);
        layoutParams.height = ScreenUtils.getScreenHight(getActivity());
      } else {
        layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
        layoutParams.height = ScreenUtils.getScreenWidth(getActivity());
        iv_floatview_close.setVisibility(View.GONE);
      }
      LogUtil.d("tag", "onStart: " + ScreenUtils.isScreenOriatationPortrait(getActivity()) + " height = " + layoutParams.height + " wdith = " + layoutParams.width);
      window.setAttributes(layoutParams);
    }
  }

  /**
   * Returns "" when no float URL is known, so the WebView is given an empty URL. Otherwise in
   * portrait the result is base + "?alias=G&userid=U&roleid=R&sign=S&float=", with float left
   * empty; in landscape float is "left" or "right".
   */
  private String getFloadUrl() {
    // A panel that the system restored in a new process may open before init has data.
    if (InitBean.getInstance().getData() == null || TextUtils.isEmpty(InitBean.getInstance().getData().getVisible_float_url())) {
      return "";
    }
    String roleId = "";
    // An unset role leaves roleid empty but still present in the query.
    if (!TextUtils.isEmpty(UserInfoManage.getInstance().getRoleId())) {
      roleId = UserInfoManage.getInstance().getRoleId();
    }
    String position = "";
    if (!ScreenUtils.isScreenOriatationPortrait(getActivity())) {
      position = mIsLeft ? "left" : "right";
    }
    return InitBean.getInstance().getData().getVisible_float_url() + "?alias=" + SdkGameConstantManage.getInstance().getGAME() + "&userid=" + UserInfoManage.getInstance().getUserName() + "&roleid=" + roleId + "&sign=" + getSign() + "&float=" + position;
  }

  private String getSign() {
    // The digest covers only the game alias and the user name plus a fixed suffix; roleid and
    // float are not signed.
    String sign = SdkGameConstantManage.getInstance().getGAME() + UserInfoManage.getInstance().getUserName() + "Mnk5eQ==";
    return MD5Utils.getMD5(sign);
  }

  private void initWebView() {
    mWebView.loadUrl(getFloadUrl());
    // WebView加载web资源
    WebSettings settings = mWebView.getSettings();
    settings.setBlockNetworkImage(false);
    settings.setLoadWithOverviewMode(true);
    settings.setGeolocationEnabled(true);
    //设置UseWideViewport和LoadWithOverviewMode既可以支持双击缩放，也可以手势缩放
    settings.setUseWideViewPort(true);
    //设置插件支持状态，调用支持flash插件的网页显示
    settings.setPluginState(WebSettings.PluginState.ON);

    //启用JavaScript
    settings.setJavaScriptEnabled(true);
    //是否引用缩放
    settings.setSupportZoom(true);
    //设置布局
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.supportMultipleWindows();
    settings.setNeedInitialFocus(true);
    settings.setBuiltInZoomControls(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setLoadsImagesAutomatically(true);
    //设置缓存模式
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    //启用应用缓存
    settings.setAppCacheEnabled(true);
    settings.setDomStorageEnabled(true);
    // 启用数据库
    settings.setDatabaseEnabled(true);
    // All three file-access paths are turned off, so file: URLs cannot be read from the page.
    settings.setAllowFileAccess(false);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);

    mWebView.canGoBack();
    mWebView.setWebChromeClient(new WebChromeClient());
    // setMixedContentMode exists only from API 21; compatibility mode lets an https page load some
    // http resources.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    mWebView.setWebChromeClient(new WebChromeClient());
    // 添加JS接口
    mWebView.addJavascriptInterface(new FloatViewWebJs(), "nordetix");
    mWebView.setWebViewClient(new WebViewClient() {
      // 拦截协议. Every Android version calls the url form: from 7.0 on the request form's default
      // hands its url on to it.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String mRequestUrl) {
        LogUtil.v("shouldOverrideUrlLoading  request.geturl = " + mRequestUrl);
        Intent intent = null;
        if (mRequestUrl.startsWith("dkwbox://box")) {
          intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          Uri mUri = Uri.parse(mRequestUrl);
          intent.setData(mUri);
          if (chackBoxIsInstall()) {
            startActivity(intent);
          } else {
            Toast.makeText(getActivity(), "未安装“大咖玩”", Toast.LENGTH_SHORT).show();
          }
          return true;
        } else if (mRequestUrl.startsWith("snssdk1128://")) {
          intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          Uri mUri = Uri.parse(mRequestUrl);
          intent.setData(mUri);
          if (chackDYIsInstall()) {
            startActivity(intent);
          } else {
            Toast.makeText(getActivity(), "未安装“抖音”", Toast.LENGTH_SHORT).show();
          }
          return true;
        } else if (mRequestUrl.startsWith("aweme://")) {
          LogUtil.v("url包含aweme: " + mRequestUrl);
          return true;
        } else if (mRequestUrl.startsWith("mqqwpa://im/chat")) {
          intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          Uri mUri = Uri.parse(mRequestUrl);
          intent.setData(mUri);
          if (chackQQIsInstall()) {
            startActivity(intent);
          }
          return true;
        }

        return super.shouldOverrideUrlLoading(view, mRequestUrl);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.v("网页加载完成 onPageFinished  url = " + url);
        // This overload is called from API 23 on and fires for failed subresources as well, so any
        // failed resource hides the overlay.
        rl_loading.setVisibility(View.GONE);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil.v("网页加载出错！！！");
        rl_loading.setVisibility(View.GONE);
      }

    });
  }

  private void destroyWebView() {
    if (mWebView != null) {
      // The WebView is detached from its parent before destroy, which the platform requires;
      // removeView does nothing if the WebView is not a direct child of rl_web.
      rl_floatView.removeView(mWebView);
      mWebView.stopLoading();
      mWebView.getSettings().setJavaScriptEnabled(false);
      mWebView.removeAllViews();
      mWebView.clearCache(true);
      mWebView.clearHistory();
      mWebView.destroy();
    }
  }

  // 供网页调用的JS接口
  private class FloatViewWebJs {
    // 浏览器打开链接
    @android.webkit.JavascriptInterface
    public void browserOpenWebUrl(String url) {
      // The resolveActivity check avoids ActivityNotFoundException when no app can handle the URL.
      Intent intent = new Intent();
      intent.setData(Uri.parse(url));//Url 就是你要打开的网址
      intent.setAction(Intent.ACTION_VIEW);
      if (intent.resolveActivity(getActivity().getPackageManager()) != null) { //存在用来打开此Url的Activity
        startActivity(intent);
      }
    }

    // 设置悬浮窗是否隐藏
    @android.webkit.JavascriptInterface
    public void hideFloatView(boolean ishide) {
      LogUtil.d("隐藏悬浮窗 ishide：" + ishide);
      // Only the FloatManage flag changes here; the panel stays open.
      if (ishide) {
        FloatManage.getInstance().setFloatViewIsShow(false);
      } else {
        FloatManage.getInstance().setFloatViewIsShow(true);
      }
    }

    // 是否安装大咖玩
    @android.webkit.JavascriptInterface
    public boolean chackBoxIsInstall() {
      // Exposes the outer class's package check so page script can ask whether the box app is
      // installed.
      return DkwFloatViewView.this.chackBoxIsInstall();
    }

    // 悬浮窗登出
    @android.webkit.JavascriptInterface
    public void floatLogout() {
      LogUtil.d("悬浮窗退出登录");
      // Logs out through DkwInternal, then dismisses, which runs onDestroyView and so restores the
      // floating view.
      DkwInternal.floatLogout();
      DkwFloatViewView.this.dismiss();
    }

    // 关闭悬浮窗
    @android.webkit.JavascriptInterface
    public void dismissFloat() {
      LogUtil.d("退出悬浮窗");
      dismiss();
    }
  }

  /**
   * 检查是否安装大咖玩
   */
  private boolean chackBoxIsInstall() {
    // Scans every installed package for one exact name. From Android 11 on, only packages visible
    // to this app are listed, so without a manifest query entry this returns false even when the
    // app is installed.
    List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
    if (packages == null) return false;
    for (int i = 0; i < packages.size(); i++) {
      String name = packages.get(i).packageName;
      if (name.equals("com.dkw.dkwgames")) {
        return true;
      }
    }
    return false;
  }

  private boolean chackQQIsInstall() {
    // Same scan as chackBoxIsInstall, for the chat app's package.
    List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
    if (packages == null) return false;
    for (int i = 0; i < packages.size(); i++) {
      String name = packages.get(i).packageName;
      if (name.equals("com.tencent.mobileqq")) {
        return true;
      }
    }
    return false;
  }

  private boolean chackDYIsInstall() {
    // Same scan, for the short-video app's package.
    List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
    if (packages == null) return false;
    for (int i = 0; i < packages.size(); i++) {
      String name = packages.get(i).packageName;
      if (name.equals("com.ss.android.ugc.aweme")) {
        return true;
      }
    }
    return false;
  }


  @Override
  public void onDestroyView() {
    // The WebView is destroyed first, then FloatManage is asked to show the floating view, and
    // only then does the fragment's view teardown run.
    destroyWebView();
    FloatManage.getInstance().showFloatView();
    super.onDestroyView();
  }

  @Override
  public void onClick(View view) {
    // The id is resolved by name at click time. Clearing the show flag before dismiss means the
    // showFloatView call in onDestroyView runs with the flag already false.
    if (view.getId() == ResourceIdUtil.getViewId(getActivity(), "btn_float_hide")) {
      FloatManage.getInstance().setFloatViewIsShow(false);
      dismiss();
    }
  }
}
