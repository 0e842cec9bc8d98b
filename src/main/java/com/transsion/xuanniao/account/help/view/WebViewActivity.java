/*
 * Opens a web page: system apps hand the URL to an external viewer, while other apps show it in
 * this activity's own WebView. The activity's WebView has zoom, JavaScript and DOM storage
 * enabled, and its progress and console output go to WebViewChromeClient. On every resume it
 * checks connectivity. If the device is offline, it overlays a no-network page and shows a dialog
 * with the URL; if it is online, it removes both. Back presses walk the page history first.
 * onDestroy detaches and destroys the WebView.
 */
package com.transsion.xuanniao.account.help.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;

import app.webview.NoWifiRetryListener;
import app.webview.PolicyWebViewClient;
import app.webview.WebViewCallbackImpl;

import app.login.handlers.ConfirmClickListener;
import app.login.handlers.NoNetDialog;
import app.login.handlers.UrlClickListener;
import app.login.handlers.UrlLongClickListener;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 网页加载activity
 */
public class WebViewActivity extends BaseActivity {
    /**
     * 跳转到网页
     *
     * @param context
     * @param titleId 网页标题id
     * @param url     地址
     */
    public static void launchWebView(Context context, int titleId, String url) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // An app counts as a system app if it runs as the system uid or carries the system
            // flag; only non-system apps get the in-app WebView.
            boolean isSysApp = (info.uid == Process.SYSTEM_UID) || ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (isSysApp) {
                // System apps send the URL to whatever activity handles ACTION_VIEW, so the title
                // id is not used.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", titleId);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as no activity able to handle the intent, is logged and nothing is
            // opened.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }


    public String url;
    public WebView webView;
    public ProgressBar progressBar;
    public NoWifiPage noWifiPage;
    public NoNetDialog noNetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_web_view);
        url = getIntent().getStringExtra("url");
        progressBar = findViewById(R.id.progress_bar);
        // A value of -1 marks a missing title extra, in which case the action bar keeps its
        // default title.
        int titleId = getIntent().getIntExtra("title", -1);
        if (titleId != -1) {
            getActionBar().setTitle(getString(titleId));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // 设置webView 显示宽度
        settings.setUseWideViewPort(true);
        //设置webView加载页面自适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        settings.setDisplayZoomControls(false);
        // Cached content is used whenever it exists, even if stale, and the network is contacted
        // only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // HTTPS pages may not load HTTP sub-resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new PolicyWebViewClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // A null or empty URL leaves the WebView blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 判断当前网络是否可用
        boolean hasNet = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // On API 23 and later, the device counts as online if the active network has a
                // Wi-Fi, cellular, VPN or Ethernet transport. This checks only the transport type,
                // not whether the internet is actually reachable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            hasNet = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        // On older APIs, the legacy active NetworkInfo's connected flag decides
                        // instead.
                        hasNet = info.isConnected();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while querying connectivity is treated as offline.
                hasNet = false;
            }
        }
        if (!hasNet) {
            // The overlay page and its retry listener are created once and reused across resumes.
            if (noWifiPage == null) {
                noWifiPage = new NoWifiPage(this);
                noWifiPage.setReload(new NoWifiRetryListener(this));
            }
            // The showing flag prevents the same page from being added to the content view twice.
            if (!noWifiPage.showing) {
                ((ViewGroup) findViewById(android.R.id.content)).addView(noWifiPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                noWifiPage.showing = true;
            }
            if (noNetDialog == null) {
                noNetDialog = new NoNetDialog(this, new WebViewCallbackImpl(this));
            }
            // If the dialog is already visible, this block is skipped, so the analytics event
            // fires once per appearance rather than on every resume.
            if(noNetDialog.promptDialog == null || !noNetDialog.promptDialog.isShowing()){
                Intent intent = getIntent();
                // The isFAQ extra picks which no-network analytics event to record; it defaults to
                // the non-FAQ event.
                boolean isFaq = intent.getBooleanExtra("isFAQ", false);
                if (isFaq) {
                    AthenaImpl.getInstance(this).hcNetworkInvalidShow();
                } else {
                    AthenaImpl.getInstance(this).pcNetworkInvalidShow();
                }
                if (noNetDialog.promptDialog == null) {
                    // On first use, the builder creates and shows the dialog, which can only be
                    // closed with its positive button.
                    noNetDialog.promptDialog = new PromptDialog.Builder(noNetDialog.activity, R.style.dialog_soft_input)
                            .setView(R.layout.xn_privacy_no_net_dialog)
                            .setTitle(noNetDialog.activity.getString(R.string.xn_no_net))
                            .setPositiveButton(noNetDialog.activity.getString(R.string.xn_got_it), new ConfirmClickListener(noNetDialog))
                            .setCanceledOnTouchOutside(false).show();
                    ((TextView) noNetDialog.promptDialog.findViewById(R.id.note))
                            .setText(noNetDialog.activity.getFormattedText(R.string.xn_privacy_no_net, ""));
                    // The dialog shows the page URL, and click and long-click listeners are
                    // attached to that URL text.
                    TextView urlView = noNetDialog.promptDialog.findViewById(R.id.urlTextView);
                    urlView.setText(url);
                    urlView.setOnClickListener(new UrlClickListener(noNetDialog, url));
                    urlView.setOnLongClickListener(new UrlLongClickListener(noNetDialog, url));
                } else if (!noNetDialog.promptDialog.isShowing()) {
                    // Later appearances reuse the dialog that was already built.
                    noNetDialog.promptDialog.show();
                }
            }

        } else {
            // When the network is back, the overlay is removed and the dialog is dismissed.
            if (noWifiPage != null && noWifiPage.showing) {
                ((ViewGroup) findViewById(android.R.id.content)).removeView(noWifiPage);
                noWifiPage.showing = false;
            }
            if(null != noNetDialog && noNetDialog.promptDialog != null){
                noNetDialog.promptDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK，同时网页可以后退
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity; the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        if (noNetDialog != null && noNetDialog.promptDialog != null) {
            noNetDialog.promptDialog.dismiss();
        }
        if (webView != null) {
            // 先从父布局移除，再销毁
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            // Stops any loading and clears child views before destroy, and all of this happens
            // before super.onDestroy.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
