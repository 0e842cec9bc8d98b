/*
 * Copies the stored url to the clipboard on long press and confirms it with a centered long toast.
 */
package app.login.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.transsion.xuanniao.account.R;

public class UrlLongClickListener implements View.OnLongClickListener {

    public final String url;
    public final NoNetDialog holder;

    public UrlLongClickListener(NoNetDialog holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) holder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("url", url);
        // The clip's label is url and its text is the link itself; it replaces whatever was on the
        // clipboard before.
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(holder.activity.getApplicationContext(), holder.activity.getString(R.string.xn_link_copy), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Returning true consumes the long press, so no regular click or context menu follows from
        // it.
        return true;
    }
}
