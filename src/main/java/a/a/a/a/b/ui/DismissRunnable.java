/*
 * Resets a BehaviorSlideView through BehaviorSlideView.resetState when run, but only if the view
 * is marked completed at that moment; otherwise it does nothing.
 */
package a.a.a.a.b.ui;

import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;

public class DismissRunnable implements Runnable {

    public final BehaviorSlideView slideView;

    public DismissRunnable(BehaviorSlideView behaviorSlideView) {
        this.slideView = behaviorSlideView;
    }

    @Override
    public void run() {
        if (slideView.completed) {
            BehaviorSlideView.resetState(slideView);
        }
    }
}
