/*
 * Closes the no-network dialog when its button is tapped, through the helper that holds it.
 */
package app.login.ui;

import android.content.DialogInterface;

/**
 * The no-network dialog's button: closes the dialog.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    public final NoNetDialogHelper helper;

    public OkClickListener(NoNetDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog stays null until WebViewActivity builds it.
        if (helper.dialog != null) {
            helper.dialog.dismiss();
        }
    }
}
