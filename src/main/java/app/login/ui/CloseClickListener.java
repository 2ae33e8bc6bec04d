/*
 * Click handler that dismisses the holder's behaviour dialog; it does nothing when the dialog is
 * absent or not showing.
 */
package app.login.ui;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final BehaviorDialogHolder holder;

    public CloseClickListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.dismissDialog();
    }
}
