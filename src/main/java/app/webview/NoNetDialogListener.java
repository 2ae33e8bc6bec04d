/*
 * Callback for the no-network dialog; its constructor ignores the activity and keeps no state.
 */
package app.webview;

import app.login.ui.NoNetDialogHelper;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class NoNetDialogListener implements NoNetDialogHelper.WebViewHostCallback {
    public NoNetDialogListener(WebViewActivity activity) {
    }
}
