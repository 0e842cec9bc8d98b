/*
 * Wraps a private SharedPreferences file with one editor that openEditor creates lazily. apply
 * commits queued edits only if that editor exists, and the editor is kept for later reuse.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsEditor {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsEditor(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void openEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
        }
    }

}
