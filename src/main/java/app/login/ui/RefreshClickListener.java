/*
 * Handles the behaviour dialog's refresh button. It spins the icon one full turn counter-clockwise
 * over half a second, shows the loading overlay and asks the listener for a new challenge if one
 * is set.
 */
package app.login.ui;

import android.animation.ObjectAnimator;
import android.view.View;

public class RefreshClickListener implements View.OnClickListener {
    public final BehaviorDialogHolder holder;

    public RefreshClickListener(BehaviorDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ObjectAnimator.ofFloat(holder.refreshView, "rotation", 0, -360).setDuration(500).start();
        holder.loadingView.setVisibility(View.VISIBLE);
        if (holder.listener != null) {
            holder.listener.onRefresh();
        }
    }
}
