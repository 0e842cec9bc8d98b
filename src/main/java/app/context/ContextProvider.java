package app.context;

import android.content.Context;

public interface ContextProvider {

    /**
     * @return the context
     */
    Context getContext();
}
