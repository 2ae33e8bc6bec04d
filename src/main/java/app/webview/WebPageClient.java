package app.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Web client for the WebView activity: titles pages, keeps navigation here and cancels on SSL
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
        // Loading here and returning true keeps every link inside this WebView.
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
