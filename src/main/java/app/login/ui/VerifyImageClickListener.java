/*
 * Image-click listener for the behaviour check that only keeps a reference to the dialog holder.
 */
package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;

public class VerifyImageClickListener implements BehaviorImageView.ClickListener {
    public final BehaviorDialogHolder holder;

    public VerifyImageClickListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }
}
