/*
 * Offline overlay page. Each constructor inflates the layout and attaches a click handler to the
 * reload button. On a tap, the handler checks connectivity through ConnectivityManager: transports
 * of the active network on API 23 and later, or the older active NetworkInfo before that. Only
 * when a connection is found does it remove the page from the activity's content view and reload
 * the activity's URL in its WebView. The attached flag guards the removal, so it must be set true
 * wherever the page is added to the content view.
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

public class NoWifiPage extends FrameLayout {

    /**
     * Empty marker; the reload handler casts any set listener to app.webview.ReloadListener.
     */
    public interface ReloadListener {

    }

    public ReloadListener reloadListener;
    /**
     * True while the page sits in the activity's content view; the reload handler clears it after
     * removal.
     */
    public boolean attached;

    public NoWifiPage(@NonNull Context context) {
        super(context);
        initView();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoWifiPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setReload(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public final void initView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates straight into this frame, so the reload button exists before its listener is
        // set.
        inflater.inflate(R.layout.xn_no_wifi_page, this, true);
        findViewById(R.id.reLoading).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reloadListener != null) {
                    // The listener must be an app.webview.ReloadListener whose activity is the
                    // WebViewActivity that owns this page.
                    app.webview.ReloadListener listener = (app.webview.ReloadListener) reloadListener;
                    // Reload only when a network connection is available
                    boolean connected = false;
                    Context context = listener.activity;
                    ConnectivityManager manager;
                    // A null activity or a missing ConnectivityManager leaves connected false, so
                    // nothing happens.
                    if (context != null && (manager = (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Network network = manager.getActiveNetwork();
                                if (network != null) {
                                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                                    if (capabilities != null) {
                                        // Any of Wi-Fi, cellular, VPN or Ethernet counts, whether
                                        // or not the network is validated.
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
                            // A failed query leaves connected false, so the page stays.
                            e.printStackTrace();
                        }
                    }
                    if (connected) {
                        WebViewActivity activity = listener.activity;
                        NoWifiPage page = activity.noWifiPage;
                        // The overlay is removed from the content view only if it is marked
                        // attached, and the flag is cleared so it is not removed twice.
                        if (page.attached) {
                            ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(page);
                            page.attached = false;
                        }
                        // With an empty URL the page is still removed, but nothing is loaded.
                        if (!TextUtils.isEmpty(listener.activity.url)) {
                            WebViewActivity webActivity = listener.activity;
                            webActivity.webView.loadUrl(webActivity.url);
                        }
                    }
                }
            }
        });
    }
}
