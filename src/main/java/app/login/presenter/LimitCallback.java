/*
 * Relays a countdown to the login view's password-limit state. Each tick reports the limit as
 * active with the remaining time, and finishing clears it with zero. Ticks arriving after the view
 * detaches are ignored.
 */
package app.login.presenter;

import a.a.a.a.b.ui.CountdownController;

public class LimitCallback implements CountdownController.Listener {
    public final LoginPresenter presenter;

    public LimitCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTick(long time) {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.view.onPwdLimitChanged(true, time);
    }

    @Override
    public void onFinish() {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.view.onPwdLimitChanged(false, 0);
    }
}
