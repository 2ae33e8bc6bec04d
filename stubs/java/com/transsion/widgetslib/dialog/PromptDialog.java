// Stand-in for the maker's widget library prompt dialog (com.transsion.widgetslib.dialog.PromptDialog):
// a platform AlertDialog showing the title, message, view and buttons its Builder is given.
package com.transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

public class PromptDialog extends AlertDialog {

    protected PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final PromptDialog dialog;

        public Builder(Context context, int themeResId) {
            dialog = new PromptDialog(context, themeResId);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        /**
         * Inflates layoutResId with the dialog's theme as the dialog's content view.
         */
        public Builder setView(int layoutResId) {
            dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(layoutResId, null));
            return this;
        }

        /**
         * A null listener just closes the dialog on click.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public PromptDialog create() {
            return dialog;
        }

        public PromptDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
