package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Web client for the WebView activity: titles pages, keeps web navigation here and cancels on SSL
 * errors.
 */
public class WebPageClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebPageClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Titles match a file name anywhere in the URL; other pages keep the current title.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("policy.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_privacy_policy));
            } else if (url.contains("terms.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_user_agreement));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loading here and returning true keeps every web link inside this WebView; other schemes
        // (mail, phone, app links) go to an app that handles them.
        if (!URLUtil.isNetworkUrl(request.getUrl().toString())) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
            } catch (ActivityNotFoundException e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
            return true;
        }
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("com.palm.id.log", "onReceivedSslError");
        // Cancelling stops the load on any certificate error.
        handler.cancel();
    }
}
