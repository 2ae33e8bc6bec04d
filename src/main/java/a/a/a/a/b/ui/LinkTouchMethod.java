/*
 * Link movement method for TextViews that maps each touch to the character under it and looks for
 * a ClickableSpan there. On down or move it tints that span with the theme's
 * os_platform_basic_color. On up it calls the first span's onClick and restores the normal colors.
 * On cancel, or when the touch is off any link, it restores colors too. Restoring re-colors every
 * clickable span in the buffer and clears the selection. Only events over a link are consumed, and
 * the superclass touch handling is never called.
 */
package a.a.a.a.b.ui;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

public class LinkTouchMethod extends LinkMovementMethod {

    public static LinkMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE ||
                action == MotionEvent.ACTION_CANCEL) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll. A touch at x 50 with total left padding 16 and no scroll lands at layout x
            // 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When spans overlap at that offset, only the first one returned gets the
                    // click.
                    links[0].onClick(widget);
                    resetLinkColors(widget, buffer);
                } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    // If the theme attribute does not resolve, the color stays transparent; only
                    // an exception switches to xn_link_color_dis.
                    int color = Color.TRANSPARENT;
                    try{
                        TypedValue val = new TypedValue();
                        if (widget.getContext().getTheme().resolveAttribute(R.attr.os_platform_basic_color, val, true)) {
                            color = widget.getContext().getColor(val.resourceId);
                        }
                    }catch (Exception e){
                        color = widget.getContext().getColor(R.color.xn_link_color_dis);
                    }
                    try {
                        buffer.setSpan(new ForegroundColorSpan(color), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    }
                } else {
                    resetLinkColors(widget, buffer);
                }
                // Returning true consumes the event only when it is over a link, so other touches
                // pass through.
                return true;
            } else {
                resetLinkColors(widget, buffer);
            }
        }
        // Actions other than the four listed, such as secondary pointer events, are not handled
        // and return false.
        return false;
    }

    public final void resetLinkColors(TextView widget, Spannable buffer) {
        // Collects every clickable span in the whole buffer, not only the touched one.
        ClickableSpan[] links = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
        int color;
        try {
             color = Utils.getOsPlatformBasicColor(widget.getContext());
        } catch (Throwable t) {
            color = widget.getContext().getColor(R.color.xn_link_color);
        }
        try {
            for (int i = 0; i < links.length; i++) {
                buffer.setSpan(new ForegroundColorSpan(color), buffer.getSpanStart(links[i]), buffer.getSpanEnd(links[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        // Clears any selection left by the touch, so no highlighted range remains.
        Selection.removeSelection(buffer);
    }
}
