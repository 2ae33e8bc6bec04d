/*
 * Holds the views and state of the behaviour-verification dialog and updates them as challenges
 * and results arrive. setBehaviorData fills the dialog from a response and a background bitmap,
 * picking slide or click mode via parseVerificationType. showFailure flashes a failure tip and, in
 * slide mode, puts the slider into its error look and slides the block back.
 */
package app.login.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;

import a.a.a.a.b.ui.DismissRunnable;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;
import com.transsion.xuanniao.account.model.data.BehaviorReq;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

public class BehaviorDialogHolder {
    public TextView titleView;
    public TextView tipView;
    public BehaviorImageView imageView;
    public BehaviorSlideView slideView;
    public ImageView refreshView;
    public View loadingView;
    public BehaviorRes behaviorData;
    public BehaviorVerifyCallback listener;
    public Dialog dialog;

    public void setBehaviorData(BehaviorRes res, Bitmap bitmap) {
        // With no response the overlay is still removed and dragging re-enabled, while
        // behaviorData keeps its previous value.
        if (res == null) {
            loadingView.setVisibility(View.GONE);
            slideView.setDragEnable(true);
        } else {
            // An unknown type string maps to 0, so it is shown as a click challenge with the
            // slider hidden.
            int verifyType = parseVerificationType(res.verificationType);
            this.behaviorData = res;
            loadingView.setVisibility(View.GONE);
            titleView.setText(verifyType == 2 ?
                    R.string.xn_behavior_drag : R.string.xn_behavior_click_o);
            // The slide piece arrives Base64-encoded in the response; the background bitmap is
            // supplied by the caller.
            imageView.setData(verifyType, res.ypos, decodeBitmap(res.slide), bitmap);
            slideView.setVisibility(verifyType == 2 ? View.VISIBLE : View.GONE);
            slideView.setDragEnable(true);
        }
    }

    /**
     * Returns null for an empty string. BitmapFactory also returns null when the bytes are not an
     * image, and Base64.decode throws on malformed input.
     */
    private Bitmap decodeBitmap(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public void showFailure() {
        // The loading overlay stays up after a failure until new data comes through
        // setBehaviorData.
        loadingView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.xn_behavior_fail);
        // The animation serves as a one-second timer: the tip appears when it starts and is hidden
        // when it ends.
        tipView.animate().setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        tipView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tipView.setVisibility(View.INVISIBLE);
                    }
                }).start();
        // behaviorData is read without a null check, so this must follow a setBehaviorData call
        // that carried a response.
        if (2 == parseVerificationType(behaviorData.verificationType)) {
            // Show the slider in its error state and move the block back to the start
            BehaviorSlideView view = slideView;
            view.completed = true;
            ProgressBar progressBar = view.progressBar;
            if (progressBar != null) {
                progressBar.setProgressDrawable(AppCompatResources.getDrawable(view.getContext(),
                        R.drawable.xn_behavior_progress_error));
            }
            ImageView blockView = view.slideBlock;
            if (blockView != null) {
                blockView.setImageResource(R.drawable.xn_slide_block_error);
                ViewDragHelper dragHelper = view.dragHelper;
                if (dragHelper != null) {
                    // smoothSlideViewTo returns true while the block still has to move.
                    // Invalidating then keeps the animation running; otherwise the dismiss
                    // runnable is posted one second later.
                    boolean continueSliding = dragHelper.smoothSlideViewTo(view.slideBlock, view.getPaddingStart(), 0);
                    Log.d("com.palm.id.log", "resetWithError continueSliding = " + continueSliding);
                    if (continueSliding) {
                        view.invalidate();
                    } else {
                        view.postDelayed(new DismissRunnable(view), 1000L);
                    }
                }
            }
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 2 means slide verification, 0 means click verification
    public final int parseVerificationType(String type) {
        if (BehaviorReq.TYPE_SLIDE.equals(type)) {
            return 2;
        } else if (BehaviorReq.TYPE_SINGLE_CLICK.equals(type)) {
            return 0;
        }
        // Also reached for null or any other string.
        return 0;
    }

    /**
     * RefreshClickListener calls onRefresh after showing the loading overlay.
     */
    public interface BehaviorVerifyCallback {
        void onVerify(String encryptedData, String ticket, String bgId);

        void onRefresh();
    }
}
