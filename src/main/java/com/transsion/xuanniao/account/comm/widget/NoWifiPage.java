/*
 * Shows an offline page whose reload button checks connectivity and, when a network is up, takes
 * the page off screen and reloads the web view. Every constructor inflates the layout and wires
 * the button, so the page works however it is created. The click goes through reloadListener,
 * which is cast to NoWifiRetryListener to reach its WebViewActivity. That activity supplies the
 * context for the connectivity check, the page instance to remove, the content view and the url.
 * The showing flag tells whether the page sits in the content view; the click handler reads and
 * clears it.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

import app.webview.NoWifiRetryListener;

public class NoWifiPage  extends FrameLayout {

    public boolean showing;

    public NoWifiPage(@NonNull Context context) {
        super(context);
        initViews();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ReloadListener reloadListener;

    /**
     * With no listener set, taps on the reload button do nothing.
     */
    public void setReload(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_no_wifi_page, this, true);
        findViewById(R.id.reLoading).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reloadListener != null){
                    NoWifiRetryListener retryListener = (NoWifiRetryListener) reloadListener;
                    // Check whether any usable network is available before reloading
                    boolean connected = false;
                    Context context = retryListener.activity;
                    ConnectivityManager manager;
                    // The service is taken from the application context. A null activity or a null
                    // service leaves connected false, so nothing is reloaded.
                    if (context != null && (manager = (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
                        try {
                            // From API 23 the active Network's capabilities are used, and any of
                            // the Wi-Fi, cellular, VPN or Ethernet transports counts as connected.
                            // It is not checked that the network actually reaches the internet.
                            // Older releases fall back to NetworkInfo.isConnected.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Network network = manager.getActiveNetwork();
                                if (network != null) {
                                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                                    if (capabilities != null) {
                                        connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                    }
                                }
                            } else {
                                NetworkInfo info = manager.getActiveNetworkInfo();
                                if (info != null) {
                                    connected = info.isConnected();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            connected = false;
                        }
                    }
                    // When offline the page stays as it is, so the user can tap again.
                    if (connected) {
                        WebViewActivity activity = retryListener.activity;
                        NoWifiPage page = activity.noWifiPage;
                        if (page.showing) {
                            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(page);
                            page.showing = false;
                        }
                        // With an empty url the page is still removed, but nothing is loaded.
                        if (!TextUtils.isEmpty(activity.url)) {
                            activity.webView.loadUrl(activity.url);
                        }
                    }
                }
            }
        });
    }

    public interface ReloadListener {
    }
}
