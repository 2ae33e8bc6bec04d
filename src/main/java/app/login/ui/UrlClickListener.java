package app.login.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * The address in the no-network dialog: a tap opens it in another app.
 */
public class UrlClickListener implements View.OnClickListener {
    public final NoNetDialogHelper helper;

    public final String url;

    public UrlClickListener(NoNetDialogHelper helper, String url) {
        this.helper = helper;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // A missing address or no app to open it is only logged.
        try {
            helper.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
}
