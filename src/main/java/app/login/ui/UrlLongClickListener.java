package app.login.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.R;

/**
 * The address in the no-network dialog: a long press copies it, so it can be opened later.
 */
public class UrlLongClickListener implements View.OnLongClickListener {
    public final NoNetDialogHelper helper;

    public final String url;

    public UrlLongClickListener(NoNetDialogHelper helper, String url) {
        this.helper = helper;
        this.url = url;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) helper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
            helper.activity.showToast(helper.activity.getString(R.string.xn_copied));
        }
        // The long press is used up, so no click follows it.
        return true;
    }
}
