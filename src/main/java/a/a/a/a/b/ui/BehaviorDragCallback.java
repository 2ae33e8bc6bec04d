/*
 * Drives dragging of the slide block in a BehaviorSlideView used for slide verification. The block
 * can be captured only while dragging is enabled and the view is not completed. It is pinned
 * vertically and clamped horizontally, and its position is mirrored to a progress bar and to the
 * holder's image view. On release, the final horizontal position as a percentage and the
 * challenge's y position are encrypted with the challenge public key. The result goes to the
 * holder's verify listener with the ticket and an id derived from the background. Once dragging
 * settles to idle after completion, the view is reset.
 */
package a.a.a.a.b.ui;

import app.net.CryptoUtils;
import app.login.ui.BehaviorDialogHolder;
import app.login.ui.SlideListener;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaviorDragCallback extends ViewDragHelper.Callback {

    public final BehaviorSlideView slideView;

    public BehaviorDragCallback(BehaviorSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public boolean tryCaptureView(@NonNull View child, int pointerId) {
        // Only the block can be dragged, and only while it is not completed and dragging is
        // enabled.
        return child == slideView.slideBlock && !slideView.completed && slideView.dragEnabled;
    }

    @Override
    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
        // Keeps the block at the top padding whatever the vertical motion.
        return slideView.getPaddingTop();
    }

    @Override
    public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
        int childWidth = slideView.slideBlock.getWidth();
        int parentWidth = slideView.getWidth();
        int lowerBound = slideView.getPaddingStart();
        // Largest left edge that keeps the block inside the end padding. With parent 1000, end
        // padding 20 and block 100, that is 880.
        int upperBound = parentWidth - slideView.getPaddingEnd() - childWidth;
        int newLeft;
        if (left < lowerBound) {
            newLeft = lowerBound;
        } else if (left <= upperBound) {
            newLeft = left;
        } else {
            newLeft = upperBound;
        }

        if (slideView.progressBar != null) {
            // Progress is the block's centre as a percentage of the full width. Left 880 with
            // block 100 gives 100*930/1000 = 93 in integer math.
            slideView.progressBar.setProgress(100 * (newLeft + childWidth / 2) / parentWidth);
        }
        //获取滑块位置,通知side view跟随滑块位置
        if (slideView.slideListener != null) {
            // The listener is cast to SlideListener, so a listener of any other type throws here.
            BehaviorDialogHolder holder = ((SlideListener) slideView.slideListener).holder;
            holder.imageView.setXPos(newLeft);
        }
        return newLeft;
    }

    @Override
    public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
        super.onViewCaptured(capturedChild, activePointerId);
    }

    @Override
    public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);
        int finalLeft = releasedChild.getLeft();
        int parentWidth = slideView.getWidth();
        if (slideView.slideListener != null) {
            // A fraction of the whole parent width, not of the travel range. Left 440 of 1000
            // gives 0.44, which is sent as 44.0.
            float xposition = 1.0f * finalLeft / parentWidth;
            SlideListener listener = (SlideListener) slideView.slideListener;
            BehaviorDialogHolder holder = listener.holder;
            if (holder.behaviorData != null && holder.listener != null) {
                // Dragging is turned off before verifying so the block can't move while the result
                // is pending. It stays off even if an exception is caught below.
                holder.slideView.setDragEnable(false);
                try {
                    String track = new JSONArray().put(new JSONObject().put("xPos", xposition * 100.0F).put("yPos", holder.behaviorData.ypos))
                            .toString();
                    String encrypted = CryptoUtils.encrypt(track, holder.behaviorData.publicKey);
                    BehaviorRes behaviorRes = holder.behaviorData;
                    // Name-based UUID built from the background string's bytes, so the same
                    // background always yields the same id.
                    String bgId = UUID.nameUUIDFromBytes(behaviorRes.bg.getBytes()).toString();
                    holder.listener.onVerify(encrypted, behaviorRes.ticket, bgId);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }
        } else {
            // With no listener, the block slides back to the start padding and a redraw is
            // requested.
            if (slideView.dragHelper != null) {
                slideView.dragHelper.smoothSlideViewTo(slideView.slideBlock, slideView.getPaddingStart(), 0);
                slideView.invalidate();
            }
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
        Log.d("com.palm.id.log", "onViewDragStateChanged state = " + state);
        // The reset waits for STATE_IDLE so a completed state is not cleared during a drag or
        // settle.
        if (state == ViewDragHelper.STATE_IDLE && slideView.completed) {
            BehaviorSlideView.resetState(slideView);
        }
    }
}
