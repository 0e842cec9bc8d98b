/*
 * Holds the Context that SeltaLioAccount casts back to for its storage calls.
 */
package seltalio.account;

import android.content.Context;

public class ContextHolderImpl implements ContextHolder {
    public final Context context;

    public ContextHolderImpl(Context context) {
        this.context = context;
    }

}
