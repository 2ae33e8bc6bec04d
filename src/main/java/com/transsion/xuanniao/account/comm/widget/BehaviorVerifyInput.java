/*
 * Row that shows the state of behaviour verification and asks a listener to start it. setState
 * maps 0, 1 and 2 to the normal, success and failure looks: line colour, refresh icon visibility,
 * text and text colour. Any other value is stored but changes nothing on screen. A tap on the text
 * triggers onVerifyTouch only in state 0, and a tap on the refresh icon triggers it in any state.
 * Only the two-argument constructor inflates the layout and wires the views; the one-argument
 * constructor leaves them null.
 */
package com.transsion.xuanniao.account.comm.widget;

import a.a.a.a.b.ui.DebouncedClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

public class BehaviorVerifyInput extends FrameLayout {

    /**
     * Starts at 0, and initView applies it so the row first shows the normal look.
     */
    public int state = 0;

    public TextView behaviorText;

    public ImageView refreshView;

    public RelativeLayout contentLayout;

    public VerifyListener verifyListener;

    public interface VerifyListener {
        void onVerifyTouch();
    }

    public BehaviorVerifyInput(Context context) {
        super(context);
    }

    public BehaviorVerifyInput(Context context, AttributeSet set) {
        super(context, set);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_behavior_input, this, true);
        // The array is recycled inside applyAttributes.
        final TypedArray array = context.obtainStyledAttributes(set, R.styleable.InputView);
        applyAttributes(array);
        initView();
    }

    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    public void setState(int state) {
        this.state = state;
        // The line is looked up on each call rather than cached.
        View line = findViewById(R.id.line);
        switch (state) {
            case 0:
                line.setBackgroundColor(getResources().getColor(R.color.os_gray_secondary_color));
                refreshView.setVisibility(INVISIBLE);
                behaviorText.setText(R.string.xn_behavior_click);
                behaviorText.setTextColor(getContext().getColor(R.color.xn_behavior_verify_normal));
                break;
            case 1:
                line.setBackgroundColor(getContext().getColor(R.color.os_gray_secondary_color));
                refreshView.setVisibility(INVISIBLE);
                behaviorText.setText(R.string.xn_behavior_success);
                behaviorText.setTextColor(getContext().getColor(R.color.xn_behavior_verify_success));
                break;
            case 2:
                line.setBackgroundColor(getContext().getColor(R.color.os_red_basic_color));
                // The refresh icon is shown only in the failure state, giving a way to retry.
                refreshView.setVisibility(VISIBLE);
                behaviorText.setText(R.string.xn_behavior_fail);
                behaviorText.setTextColor(getContext().getColor(R.color.xn_behavior_verify_fail));
                break;
            default:
                break;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * The hint attribute is not applied. The TypedArray is recycled here and must not be used
     * after this call.
     */
    public final void applyAttributes(TypedArray array) {
        // The line stays visible unless show_line is set to false.
        boolean lineVisible = array.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(lineVisible ? VISIBLE : INVISIBLE);
        array.recycle();
    }

    public final void initView() {
        contentLayout = findViewById(R.id.contentL);

        behaviorText = findViewById(R.id.tvBehavior);
        // Both views get debounced listeners, so rapid repeat taps are dropped.
        behaviorText.setOnClickListener(new ClickListener());

        refreshView = findViewById(R.id.ivRefresh);
        refreshView.setOnClickListener(new ClickListener());

        // Must run after the views are found, since setState reaches into them.
        setState(state);
    }

    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.tvBehavior) {
                // The text only starts verification in state 0, so taps after success or failure
                // do nothing; the refresh icon handles retries.
                if (BehaviorVerifyInput.this.state == 0 && verifyListener != null) {
                    verifyListener.onVerifyTouch();
                }
            } else if (v.getId() == R.id.ivRefresh) {
                if (verifyListener != null) {
                    verifyListener.onVerifyTouch();
                }
            }
        }
    }

}
