/*
 * Clickable span for inline text links. It drops clicks that come less than a second after the
 * previous click and draws the link without underline in the platform basic color, falling back to
 * xn_link_color if that lookup throws.
 */
package app.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

public class DebouncedClickableSpan extends ClickableSpan {
    public Context context;
    /**
     * Starts at 0, so the first click is far from it and goes through.
     */
    public long lastClickTime;
    public SpanClickListener listener;

    public DebouncedClickableSpan(Context context, SpanClickListener listener) {
        super();
        this.lastClickTime = 0;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // 获取当前时间
        long currentTime = System.currentTimeMillis();
        // 计算与上一次点击的时间差
        long clickInterval = Math.abs(currentTime - lastClickTime);
        // 更新上次点击时间
        lastClickTime = System.currentTimeMillis();
        // 防抖动，点击间隔小于1000ms不处理
        if (clickInterval < 1000) {
            // Because lastClickTime was already updated, taps 600 ms apart keep being dropped
            // until one comes a full second after the tap before it.
            return;
        }
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // 去掉下划线
        ds.setUnderlineText(false);
        // 使用不同的颜色
        try {
            ds.setColor(Utils.getOsPlatformBasicColor(context));
        } catch (Throwable e) {
            ds.setColor(ContextCompat.getColor(context, R.color.xn_link_color));
        }
    }

    public interface SpanClickListener {
        void onClick(@NonNull View widget);
    }
}
