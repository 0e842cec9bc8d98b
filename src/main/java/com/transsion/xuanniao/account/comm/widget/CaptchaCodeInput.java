/*
 * Builds a graphic captcha entry row from an inflated layout: a text field, a captcha image, an
 * underline and a logo. The two-argument constructor inflates the layout, applies the InputView
 * attributes and then wires the views. Every method that touches editText or captchaView therefore
 * needs an instance made that way. The image arrives as Base64 text and is decoded into a bitmap,
 * and tapping it asks the login screen's presenter for a fresh captcha. Focus changes recolor the
 * underline and tint the logo, while setError paints the underline red or gray.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import app.widgets.ThrottledClickListener;

import tech.palm.lib.athena.AthenaImpl;

/**
 * <pre>
 *     @desc  : 图形验证码输入框
 * </pre>
 */

public class CaptchaCodeInput extends FrameLayout {

    /**
     * Holds the inflated layout's edit view; initViews assigns it.
     */
    public EditText editText;

    public ImageView captchaView;

    /**
     * Keeps the last string passed to setImageBitmap exactly as given, including null or empty.
     */
    public String imageData;

    public CaptchaListener captchaListener;

    public CaptchaCodeInput(Context context) {
        super(context);
    }

    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_captcha_input, this, true);
        // applyAttributes recycles this TypedArray, so it is read once and not kept. It also looks
        // up child views, which exist only after the inflate above.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(a);
        initViews();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public CaptchaListener getCaptchaListener() {
        return captchaListener;
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setImageBitmap(String data) {
        this.imageData = data;
        // Null or empty data clears the image. Otherwise the string is Base64-decoded twice, once
        // for the bytes and once for their length, and then decoded as a bitmap. If the bytes are
        // not an image, BitmapFactory returns null and the image is cleared too, while malformed
        // Base64 makes Base64.decode throw IllegalArgumentException.
        captchaView.setImageBitmap(TextUtils.isEmpty(data)?null:BitmapFactory.decodeByteArray(Base64.decode(data, Base64.DEFAULT), 0, Base64.decode(data, Base64.DEFAULT).length));
    }

    public void setImageResource(int resId) {
        captchaView.setImageResource(resId);
    }

    public final void applyAttributes(TypedArray a) {
        String hint = a.getString(R.styleable.InputView_hint_resource);
        boolean showLine = a.getBoolean(R.styleable.InputView_show_line, true);
        // INVISIBLE hides the underline but keeps its space, so the row height does not change.
        findViewById(R.id.line).setVisibility(showLine?VISIBLE:INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.edit);
            editText.setHint(hint);
        }
        a.recycle();
    }

    public final void initViews() {
        editText = findViewById(R.id.edit);
        captchaView = findViewById(R.id.captcha);
        captchaView.setOnClickListener(new CaptchaClickListener());
        editText.setOnFocusChangeListener(new CaptchaFocusListener());
        // FIT_START and FIT_END align to the physical left and right, so choosing by layout
        // direction keeps the captcha on the end side of the row in both left-to-right and
        // right-to-left locales.
        if(getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            captchaView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            captchaView.setScaleType(ImageView.ScaleType.FIT_END);
        }
    }

    public EditText getEdit() {
        return editText;
    }

    /**
     * A later focus change recolors the same underline, so the error color lasts only until the
     * field gains or loses focus.
     */
    public void setError(boolean enabled){
        View line = findViewById(R.id.line);
        if(enabled){
            line.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.os_red_basic_color));
        } else {
            line.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.os_gray_secondary_color));
        }
    }

    public class CaptchaClickListener extends ThrottledClickListener {

        @Override
        public void onValidClick(View view) {
            // The listener is cast to the handlers' CaptchaListener, so any other CaptchaListener
            // implementation throws ClassCastException here.
            if (view.getId() == R.id.captcha && captchaListener != null) {
                app.login.handlers.CaptchaListener callback = (app.login.handlers.CaptchaListener) captchaListener;
                LoginActivity activity = callback.activity;
                // The analytics click event is sent only when the presenter has reporting on; the
                // refresh below does not depend on it.
                if (activity.presenter.reportEnabled) {
                    AthenaImpl.getInstance(activity).picVerifyCl();
                }
                // Only refresh the captcha when no request is in flight
                if (!activity.presenter.requesting) {
                    activity.showLoadingDialog(activity.getString(R.string.xn_loading));
                    activity.presenter.requestImageCaptcha(null, true);
                }
            }
        }
    }

    public class CaptchaFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View view = findViewById(R.id.line);
            // Losing focus returns the underline to the same gray that setError(false) uses.
            int resId = hasFocus? R.color.xn_line_s : R.color.os_gray_secondary_color;
            view.setBackgroundColor(getResources().getColor(resId));
            AppCompatImageView captchaLogo = findViewById(R.id.captchaLogo);
            Drawable mDrawable = captchaLogo.getDrawable();
            Resources res = getResources();
            mDrawable.setTint(res.getColor(hasFocus?R.color.xn_input_logo_color_s:R.color.xn_input_logo_color));
        }
    }

    /**
     * Marker type only; the click handler expects the handlers' CaptchaListener.
     */
    public interface CaptchaListener {
    }
}
