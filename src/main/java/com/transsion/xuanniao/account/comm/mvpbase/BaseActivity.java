/*
 * Base activity for the account screens. onCreate applies the dynamic theme and clears the light
 * navigation-bar flag before super.onCreate, then sets the window's layout direction from the
 * default locale. attachBaseContext rebuilds the base context with the default locale whenever it
 * differs from the system one. The class also owns one loading dialog, shows toasts, hides the
 * soft keyboard on taps outside an EditText or on longer drags, and formats string resources
 * without throwing on bad format arguments.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import com.transsion.core.CoreUtil;
import com.transsion.widgetslib.dialog.OSLoadingBottomDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class BaseActivity extends Activity {

    /**
     * Holds the one loading dialog. showLoadingDialog replaces it, and onDestroy dismisses it and
     * sets it to null.
     */
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // This block runs before super.onCreate, and any exception in it is only logged, so
            // the activity is still created.
            if (getResources().getBoolean(R.bool.sdk_theme_is_dynamic)) {
                Utils.setAppTheme(this, R.style.XNAppTheme, R.style.XNAppTheme_xos, R.style.XNAppTheme);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The mask clears just the light navigation-bar bit and keeps every other
                // visibility flag.
                int flag = getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
        Locale defLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLocale = LocaleList.getDefault().get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        Window window = getWindow();
        Log.d("com.palm.id.log", "defLocale = " + defLocale + ", window = " + window);
        if (defLocale != null && window != null) {
            // For a right-to-left locale such as Arabic, this yields LAYOUT_DIRECTION_RTL and the
            // decor view is mirrored.
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(defLocale);
            Log.d("com.palm.id.log", "layoutDirection = " + layoutDirection);
            window.getDecorView().setLayoutDirection(layoutDirection);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        Locale sysLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Locale defLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLocale = LocaleList.getDefault().get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        Log.d("com.palm.id.log", "sysLocale = " + sysLocale + ", defLocale = " + defLocale);
        // The rebuild runs only when the default locale is non-null and is not the same Locale
        // object as the system's first locale.
        if (sysLocale != defLocale && defLocale != null) {
            try {
                Locale.setDefault(defLocale);
                Resources res = base.getResources();
                final Configuration config = res.getConfiguration();
                // On API 24 and later, setLocales only edits config, which
                // createConfigurationContext turns into a new context. Earlier versions push the
                // locale into base's resources with updateConfiguration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocales(new LocaleList(defLocale));
                } else {
                    config.locale = defLocale;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
                Context c = base;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    c = base.createConfigurationContext(config);
                }
                // Wrap the context so any override configuration keeps the default locale
                super.attachBaseContext(new ContextThemeWrapper(c, R.style.Theme_AppCompat_Empty) {
                    @Override
                    public void applyOverrideConfiguration(Configuration configuration) {
                        // setTo overwrites every field of the incoming override with the
                        // locale-adjusted config before it is applied.
                        configuration.setTo(config);
                        super.applyOverrideConfiguration(configuration);
                    }
                });
            } catch (Exception e) {
                // If the rebuild fails, the unchanged base is attached. The return below makes
                // sure super.attachBaseContext runs only once on either path.
                super.attachBaseContext(base);
            }
            return;
        }
        super.attachBaseContext(base);
    }

    public void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        // The toast uses the application context, so it does not hold this activity, and it is
        // centered for LENGTH_LONG.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showLoadingDialog(String message) {
        // Nothing is shown while the activity is finishing. A visible earlier dialog is dismissed
        // first, so at most one stays on screen.
        if (!this.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                WeakReference<BaseActivity> weakReference = new WeakReference<>(this);

                if (weakReference.get() != null) {
                    OSLoadingBottomDialog builder = new OSLoadingBottomDialog(weakReference.get());
                    builder.setMessage(message);
                    // The created dialog is kept in loadingDialog so that dismissLoadingDialog and
                    // onDestroy can reach it.
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * This does nothing when no dialog exists or it is hidden. The reference is kept until
     * onDestroy.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the 50px drag
     * threshold.
     */
    public float touchDownX;
    public float touchDownY;

    /**
     * Hides the soft keyboard when a tap ends outside the focused EditText
     * or when the finger moves more than 50px from where it went down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {

            View v = getCurrentFocus();

            // isTouchOutside is true only when an EditText has focus and the up point lies outside
            // its window bounds.
            if (isTouchOutside(v, ev)) {

                if (v != null) {
                    IBinder token = v.getWindowToken();
                    if (token != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.clearFocus();
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getRawX();
            touchDownY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, a down at (100,200) and a move to (160,210) gives dx 60 > 50, so the
            // keyboard hides even inside the EditText. This repeats on every later move past the
            // threshold.
            if (Math.abs(ev.getRawX() - touchDownX) > 50.0F
                    || Math.abs(ev.getRawY() - touchDownY) > 50.0F) {
                View v = getCurrentFocus();
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    if (token != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.clearFocus();
                }
            }
        }

        // The event is always passed on to super, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouchOutside(View v, MotionEvent event) {
        // Bounds are strict. An EditText at left 20 with width 100 has right 120, so x = 120
        // counts as outside. A null or non-EditText focus returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * This applies the same strict bounds test to any view, and a null view gives false.
     */
    public boolean isTouchInside(View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        int[] leftTop = {0, 0};
        v.getLocationInWindow(leftTop);
        int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                + v.getWidth();
        return event.getX() > left && event.getX() < right && event.getY() > top
                && event.getY() < bottom;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing after super.onDestroy and clearing the field stops the dialog outliving the
        // activity.
        dismissLoadingDialog();
        loadingDialog = null;
    }

    public final String getFormattedText(int stringId, Object... arguments) {
        // -1 means no string and gives an empty result.
        if (stringId == -1)
            return "";
        try {
            return getString(stringId, arguments);
        } catch (IllegalFormatConversionException | UnknownFormatConversionException e) {
            e.printStackTrace();
            return "";
        }
    }
}
