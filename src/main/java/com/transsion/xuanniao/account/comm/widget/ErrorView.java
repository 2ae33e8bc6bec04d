package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

/**
 * Error line under the login inputs: one red text. The caller shows and hides it.
 */
public class ErrorView extends FrameLayout {

    public TextView errorText;

    /**
     * This constructor skips inflation, so errorText stays null.
     */
    public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet set) {
        super(context, set);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_error, this, true);
        errorText = findViewById(R.id.errorText);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

}
