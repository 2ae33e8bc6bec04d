/*
 * Reload listener for the no-network page that only stores the web view activity it belongs to.
 */
package app.webview;

import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class ReloadListener implements NoWifiPage.ReloadListener {
    public final WebViewActivity activity;

    public ReloadListener(WebViewActivity activity) {
        this.activity = activity;
    }
}
