/*
 * Slide-view listener that only keeps a reference to the dialog holder.
 */
package app.login.ui;

import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;

public class SlideListener implements BehaviorSlideView.SlideListener {
    public final BehaviorDialogHolder holder;

    public SlideListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }
}
