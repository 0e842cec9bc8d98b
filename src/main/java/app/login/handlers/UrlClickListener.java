/*
 * Opens the stored url with an ACTION_VIEW intent from the dialog's activity when clicked.
 */
package app.login.handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class UrlClickListener implements View.OnClickListener {

    public final String url;
    public final NoNetDialog holder;

    public UrlClickListener(NoNetDialog holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as no app to handle the link, is caught and dropped, so the click
        // then has no effect.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            holder.activity.startActivity(intent);
        } catch (Exception e) {

        }
    }
}
