// Stand-in for the AthenaCust analytics library; logs events instead of sending them. Not the real library.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {

    private static final String TAG = "AthenaCust";

    private final String name;
    private final int id;
    private Bundle bundle;
    private Bundle extra;

    public AthenaCust(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public AthenaCust trackCommon(Bundle bundle, Bundle extra) {
        this.bundle = bundle;
        this.extra = extra;
        return this;
    }

    public void submit() {
        Log.d(TAG, "submit " + name + " id=" + id + " bundle=" + describe(bundle) + " extra=" + describe(extra));
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : b.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(b.get(key));
        }
        return sb.append('}').toString();
    }
}
