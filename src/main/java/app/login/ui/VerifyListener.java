/*
 * Starts behaviour verification when the login screen's verify input is touched. The first touch
 * fixes the challenge type on the activity and builds the dialog holder once. That holder's
 * callback forwards verify and refresh to the presenter. Every touch then requests a challenge of
 * the fixed type and records a touch event tagged with it.
 */
package app.login.ui;

import android.os.Bundle;

import com.transsion.xuanniao.account.comm.widget.BehaviorVerifyInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.BehaviorReq;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyListener implements BehaviorVerifyInput.VerifyListener {
    public final LoginActivity activity;

    public VerifyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVerifyTouch() {
        // Pick the verification type at random on first use
        if (activity.behaviorType == null) {
            // An even or odd current millisecond picks click or slide; 1001, for example, gives
            // slide. Once set, the type is not changed again here.
            activity.behaviorType = System.currentTimeMillis() % 2 == 0 ?
                    BehaviorReq.TYPE_SINGLE_CLICK : BehaviorReq.TYPE_SLIDE;
        }
        // The callback reads activity.behaviorType at call time, so verify and refresh use the chosen
        // type.
        if (activity.behaviorHolder == null) {
            activity.behaviorHolder = new BehaviorDialogHolder();
            activity.behaviorHolder.listener = new BehaviorDialogHolder.BehaviorVerifyCallback() {
                @Override
                public void onVerify(String encryptedData, String ticket, String bgId) {
                    activity.presenter.verifyBehavior(activity.behaviorType, encryptedData, ticket, bgId);
                    Bundle params = new Bundle();
                    params.putString("ti_s_type", activity.behaviorType);
                    AthenaImpl.getInstance(activity).trackAccountEvent("login_behavior_verify_pop_cl", params);
                }

                @Override
                public void onRefresh() {
                    // Passing false here instead of the true used on touch is the only thing that
                    // separates a refresh request from a first request.
                    activity.presenter.requestBehavior(activity.behaviorType, false);
                    Bundle params = new Bundle();
                    params.putString("ti_s_type", activity.behaviorType);
                    AthenaImpl.getInstance(activity).trackAccountEvent("login_behavior_verify_refresh_cl", params);
                }
            };
        }
        activity.presenter.requestBehavior(activity.behaviorType, true);
        Bundle params = new Bundle();
        params.putString("ti_s_type", activity.behaviorType);
        AthenaImpl.getInstance(activity).trackAccountEvent("login_behavior_verify_touch_cl", params);
    }
}
