/*
 * Link movement method that gives touched ClickableSpans a pressed color. A touch is mapped to a
 * character offset in the TextView. On down or move, the first span there is tinted with the
 * theme's os_platform_basic_color. On up, that span is clicked and every link is recolored, and
 * cancel or a touch off any link also resets all links through resetLinkColors.
 */
package app.widgets;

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

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

public class ColorLinkMovementMethod extends LinkMovementMethod {
    public static LinkMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (
                action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL
        ) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Padding is subtracted and scroll added so that x and y are in the layout's own
            // coordinates: a tap at x 50 with 16 px left padding and no scroll lands at layout x
            // 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Spans are looked up at a single offset, so only links covering the touched character
            // match, and only the first match is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // 处理点击事件
                    links[0].onClick(widget);
                    resetLinkColors(widget, buffer);
                } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    int color = 0;
                    try {
                        final TypedValue osPlatformBasicColor = new TypedValue();
                        // If the attribute does not resolve, color keeps its initial 0; if the
                        // lookup throws, xn_link_color_dis is used instead.
                        if (widget.getContext().getTheme().resolveAttribute(R.attr.os_platform_basic_color, osPlatformBasicColor, true)) {
                            color =  ContextCompat.getColor(widget.getContext(), osPlatformBasicColor.resourceId);
                        }
                    } catch (Exception e) {
                        color =  ContextCompat.getColor(widget.getContext(), R.color.xn_link_color_dis);
                    }
                    try {
                        // The tint is a separate ForegroundColorSpan over the link's range;
                        // resetLinkColors later lays a base-color span over the same range.
                        buffer.setSpan(new ForegroundColorSpan(color), buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    }
                } else {
                    resetLinkColors(widget, buffer);
                }
                // Touches on a link are consumed, while touches elsewhere reach return false
                // without any of the superclass handling.
                return true;
            } else {
                resetLinkColors(widget, buffer);
            }
        }
        return false;
    }

    public final void resetLinkColors(TextView widget, Spannable buffer) {
        // Recolors every ClickableSpan in the whole buffer, not just the touched one, then clears
        // the selection.
        ClickableSpan[] links = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
        int baseLinkColor;
        try {
            baseLinkColor = Utils.getOsPlatformBasicColor(widget.getContext());
        } catch (Throwable e) {
            baseLinkColor = ContextCompat.getColor(widget.getContext(), R.color.xn_link_color);
        }

        try {
            for (int i = 0; i < links.length; i++) {
                buffer.setSpan(new ForegroundColorSpan(baseLinkColor), buffer.getSpanStart(links[i]), buffer.getSpanEnd(links[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        Selection.removeSelection(buffer);
    }
}
