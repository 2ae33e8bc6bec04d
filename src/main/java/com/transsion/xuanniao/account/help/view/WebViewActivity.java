/*
 * Shows a web page inside the app, or hands the URL to the system's viewer when the calling app is
 * a system app. startWebView picks that path. onCreate configures the WebView from the "url" and
 * "title" extras and loads only http or https URLs. Each onResume checks connectivity. When
 * offline it overlays a no-network page and a prompt dialog; when online it removes them. The same
 * page and dialog helper are kept and reused across resumes. The back key walks the web history
 * before leaving, and onDestroy detaches and destroys the WebView.
 */
package com.transsion.xuanniao.account.help.view;

import app.webview.NoNetDialogListener;
import app.webview.ReloadListener;
import app.webview.WebChromeHandler;
import app.webview.WebPageClient;
import app.login.ui.NoNetDialogHelper;
import app.login.ui.OkClickListener;
import app.login.ui.UrlClickListener;
import app.login.ui.UrlLongClickListener;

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

import java.util.IllegalFormatConversionException;
import java.util.UnknownFormatConversionException;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Linking web view.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Set from the layout in onCreate; onKeyDown uses it without a null check.
     */
    public WebView webView;
    /**
     * Created on the first offline resume and kept, so its dialog is built once and only re-shown
     * afterwards.
     */
    public NoNetDialogHelper netDialogHelper;
    /**
     * Comes from the "url" extra; besides being loaded, it is shown in the no-network dialog and
     * passed to that dialog's click listeners.
     */
    public String url;
    //show linking web progress.
    public ProgressBar progressBar;
    /**
     * Created on the first offline resume; its attached flag records whether it currently sits in
     * the content view.
     */
    public NoWifiPage noWifiPage;

    /**
     * To jump to the webview to link page.
     */
    public static void startWebView(Context context, int title, String url) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // A caller counts as a system app if its uid is SYSTEM_UID or its FLAG_SYSTEM bit is
            // set. Such callers open the URL with whatever activity handles ACTION_VIEW, and the
            // title is not passed on that path.
            boolean isSystemApp = info.uid == Process.SYSTEM_UID || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystemApp) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // The title extra is a string resource id, not text; onCreate resolves it with
                // getString.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from building or starting the intent, such as no activity handling it,
            // is only logged, so the caller sees no error.
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Start webview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_web_view);
        url = getIntent().getStringExtra("url");
        progressBar = findViewById(R.id.progress_bar);
        // -1 means no title extra was given, and the action bar keeps its default title.
        int title = getIntent().getIntExtra("title", -1);
        if (title != -1) {
            getActionBar().setTitle(getString(title));
        }
        //Get actionBar and activate return function.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Cached copies are used whenever present, even if stale; the network is used only when
        // the cache has no copy.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        // Let JavaScript open windows automatically.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebChromeHandler(this));
        // An empty URL or any scheme other than http or https is not loaded, so the view stays
        // blank.
        if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * Show or hide the no-network page and dialog depending on connectivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stays false when the connectivity service is missing or a query throws, so those cases
        // show the offline UI.
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                // From API 23, the active network counts as connected only if it uses a Wi-Fi,
                // cellular, VPN or Ethernet transport; any other transport leaves isConnected
                // false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            isConnected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                        }
                    }
                } else {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null) {
                        isConnected = info.isConnected();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isConnected) {
            if (noWifiPage == null) {
                noWifiPage = new NoWifiPage(this);
                noWifiPage.setReload(new ReloadListener(this));
            }
            // attached marks whether the page is already attached; without this check each
            // resume while offline would add the same view again and fail because it already has a
            // parent.
            if (!noWifiPage.attached) {
                // android.R.id.content is the activity's content root, so the page is added over
                // the whole layout, filling it.
                ViewGroup parent = findViewById(android.R.id.content);
                parent.addView(noWifiPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                noWifiPage.attached = true;
            }
            if (netDialogHelper == null) {
                netDialogHelper = new NoNetDialogHelper(this, new NoNetDialogListener(this));
            }
            PromptDialog dialog = netDialogHelper.dialog;
            // The analytics event and the show step run only when the dialog is not already
            // visible, so repeated resumes with the dialog open record nothing new. The "isFAQ"
            // extra chooses which event is recorded.
            if (!(dialog != null && dialog.isShowing())) {
                if (getIntent().getBooleanExtra("isFAQ", false)) {
                    AthenaImpl.getInstance(this).hcNetworkInvalidShow();
                } else {
                    AthenaImpl.getInstance(this).pcNetworkInvalidShow();
                }
                NoNetDialogHelper helper = netDialogHelper;
                // On the first offline resume the dialog is built and shown; show() returns the
                // dialog, and it is kept in the helper. Later offline resumes only re-show that
                // same dialog.
                if (helper.dialog == null) {
                    helper.dialog = new PromptDialog.Builder(helper.activity, R.style.dialog_soft_input)
                            .setView(R.layout.xn_privacy_no_net_dialog)
                            .setTitle(helper.activity.getString(R.string.xn_no_net))
                            .setPositiveButton(helper.activity.getString(R.string.xn_got_it), new OkClickListener(helper))
                            .setCanceledOnTouchOutside(false).show();
                    TextView noteView = (TextView) helper.dialog.findViewById(R.id.note);
                    // A broken format in the note falls back to an empty text.
                    String note;
                    int noteRes = R.string.xn_privacy_no_net;
                    if (noteRes == -1) {
                        note = "";
                    } else {
                        try {
                            // The string is formatted with one empty-string argument, filling a
                            // single placeholder if it has one.
                            note = helper.activity.getString(noteRes, "");
                        } catch (IllegalFormatConversionException | UnknownFormatConversionException e) {
                            e.printStackTrace();
                            note = "";
                        }
                    }
                    noteView.setText(note);
                    TextView urlView = (TextView) helper.dialog.findViewById(R.id.urlTextView);
                    urlView.setText(url);
                    urlView.setOnClickListener(new UrlClickListener(helper, url));
                    urlView.setOnLongClickListener(new UrlLongClickListener(helper, url));
                } else if (!helper.dialog.isShowing()) {
                    helper.dialog.show();
                }
            }
        } else {
            // Coming back online removes the overlay and dismisses the dialog. The dialog object
            // is kept, so the next offline resume re-shows it instead of rebuilding it.
            if (noWifiPage != null && noWifiPage.attached) {
                ViewGroup parent = findViewById(android.R.id.content);
                parent.removeView(noWifiPage);
                noWifiPage.attached = false;
            }
            if (netDialogHelper != null && netDialogHelper.dialog != null) {
                netDialogHelper.dialog.dismiss();
            }
        }
    }

    /**
     * Navigate back in the web history on the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, back steps back one page. Only with no history does the key
        // fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * actionBar can return to the previous page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finish(), the item is still passed to the superclass, and its result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Detach the web view from its parent and destroy it.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is taken out of its parent first, because destroy() should run only on a
            // WebView that is no longer in the view hierarchy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        // The superclass teardown runs after the WebView is released.
        super.onDestroy();
    }
}
