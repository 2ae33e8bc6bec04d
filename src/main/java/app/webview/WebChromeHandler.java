/*
 * Chrome client for the web view activity that shows page-load progress in the activity's progress
 * bar and logs debug-level console messages.
 */
package app.webview;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class WebChromeHandler extends WebChromeClient {
    public final WebViewActivity activity;
    
    public WebChromeHandler(WebViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar is hidden at 100, and any lower value shows it again, so a new page load brings
        // it back.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only DEBUG messages are logged; every other level goes straight to the default handling.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
            Log.d("com.palm.id.log", "webview==" + consoleMessage.message() + " level=" + consoleMessage.messageLevel());
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
