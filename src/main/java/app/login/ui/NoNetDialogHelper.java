package app.login.ui;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

/**
 * Holds the no-network dialog of the policy page; WebViewActivity builds the dialog once and shows
 * it again on later offline resumes.
 */
public class NoNetDialogHelper {
    public final WebViewActivity activity;

    public final WebViewHostCallback callback;

    /**
     * Null until WebViewActivity builds the dialog.
     */
    public PromptDialog dialog;

    public interface WebViewHostCallback {
    }

    public NoNetDialogHelper(WebViewActivity activity, WebViewHostCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
