/*
 * Clickable text span that forwards clicks to a listener and drops any click that comes less than
 * a second after the previous one. It draws without an underline, in the platform basic color, or
 * in xn_link_color if that lookup throws.
 */
package a.a.a.a.b.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

public class LinkSpan extends ClickableSpan {
    public Context context;
    public LinkClickListener mOnClickListener;
    public long lastClickTime = 0;

    public LinkSpan(Context context, LinkClickListener listener) {
        this.context = context;
        mOnClickListener = listener;
    }

    @Override
    public void onClick(@NonNull View view) {
        //add for click intervality
        long interval = Math.abs(System.currentTimeMillis() - lastClickTime);
        // Recorded even when the click is dropped, so taps each less than a second apart keep
        // being dropped until a one-second pause.
        lastClickTime = System.currentTimeMillis();
        if (interval < 1000) {
            return;
        }

        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    public interface LinkClickListener {
        void onClick(@NonNull View view);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        int color;
        try {
             // Catches Throwable rather than Exception, so errors from this call also fall back to
             // the resource color.
             color = Utils.getOsPlatformBasicColor(context);
            ds.setColor(color);
        } catch (Throwable t) {
            color = context.getColor(R.color.xn_link_color);
            ds.setColor(color);
        }

    }

}
