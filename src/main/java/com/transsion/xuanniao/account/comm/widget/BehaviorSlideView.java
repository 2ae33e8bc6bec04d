/*
 * Slider that hosts a draggable block and a progress bar and hands all touch handling to a
 * ViewDragHelper built with BehaviorDragCallback. On each dispatchDraw it reads the block's left
 * edge and sets the progress to the block centre as a percentage of the width. It also passes that
 * left edge to the listener's image view, so the puzzle overlay follows the block. The children
 * are looked up in onFinishInflate, so the view must be inflated from a layout that holds
 * slideBlock and progressBar.
 */
package com.transsion.xuanniao.account.comm.widget;

import a.a.a.a.b.ui.BehaviorDragCallback;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;

import com.transsion.xuanniao.account.R;

public class BehaviorSlideView extends FrameLayout {

    /**
     * Empty marker; dispatchDraw casts any set listener to app.login.ui.SlideListener.
     */
    public interface SlideListener {
        
    }

    public static int slideDistance;
    public ViewDragHelper dragHelper;
    public ImageView slideBlock;
    public ProgressBar progressBar;

    public SlideListener slideListener;
    public boolean completed = false;
    public boolean dragEnabled = true;

    /**
     * Clears completed and restores the normal progress and block drawables, skipping children
     * that were not found.
     */
    public static void resetState(BehaviorSlideView slideView) {
        slideView.completed = false;
        ProgressBar progressBar = slideView.progressBar;
        if (progressBar != null) {
            progressBar.setProgressDrawable(AppCompatResources.getDrawable(slideView.getContext(), R.drawable.xn_behavior_progress_normal));
        }
        ImageView slideBlock = slideView.slideBlock;
        if (slideBlock != null) {
            slideBlock.setImageResource(R.drawable.xn_slide_block_normal);
        }
    }

    public BehaviorSlideView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setDragEnable(boolean enable) {
        this.dragEnabled = enable;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = slideBlock.getLeft();
        int width = slideBlock.getWidth();
        int parentWidth = getWidth();
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            // Integer math: left 100, block width 40, parent 400 gives 100*(100+20)/400 = 30.
            progressBar.setProgress(100 * (left + width / 2) / parentWidth);
        }
        SlideListener slideListener = this.slideListener;
        if (slideListener != null) {
            ((app.login.ui.SlideListener) slideListener).holder.imageView.setXPos(left);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        slideBlock = findViewById(R.id.slideBlock);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        // The drag helper decides when a drag steals the gesture from children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Keeps redrawing while the helper animates the block to rest.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public final void initView() {
        // Sensitivity 0.2 scales the touch slop by 1/0.2, so a drag must move five times the
        // normal slop to start.
        dragHelper = ViewDragHelper.create(this, 0.2f, new BehaviorDragCallback(this));
    }
    

}
