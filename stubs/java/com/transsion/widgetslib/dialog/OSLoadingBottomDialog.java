// Stand-in for the maker's widget library loading dialog (com.transsion.widgetslib.dialog.
// OSLoadingBottomDialog): a platform ProgressDialog with a spinner and the message, at the bottom
// of the screen.
package com.transsion.widgetslib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Gravity;

public class OSLoadingBottomDialog {

    private final Activity activity;
    private String message;

    public OSLoadingBottomDialog(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SuppressWarnings("deprecation")
    public Dialog create() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
