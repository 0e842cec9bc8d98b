/*
 * Builds an SMS code row: a code field, a get-code button with a resend countdown, an underline
 * and a logo. The two-argument constructor inflates the layout, applies the hint and underline
 * attributes, sets the countdown length from CloudConfigRes.getCount in seconds and then wires the
 * listeners. Tapping the button asks the login presenter, reached through the LoginSmsCallback
 * listener, to request a code. startCountDown then blocks requests and ticks the remaining seconds
 * into the button, and when it finishes the activity refreshes the button. The timer,
 * setGetCodeEnable and startCountDown share the counting and canRequestCode flags to choose the
 * button text. Leaving the field with a code in it sends an analytics event.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import app.login.handlers.LoginEditCallback;
import app.login.handlers.LoginSmsCallback;
import app.login2.LoginPresenter;
import app.widgets.ThrottledClickListener;

import tech.palm.lib.athena.AthenaImpl;

/**
 * <pre>
 *     @desc  : 验证码输入框
 * </pre>
 */

public class SmsCodeInput extends FrameLayout {
    /**
     * Countdown length in milliseconds. The default of 100 000 (100 seconds) holds only for the
     * one-argument constructor; the two-argument one and resetCountDown replace it with the
     * configured count.
     */
    public long millisInFuture = 100 * 1000;
    public long countDownInterval = 1 * 1000;

    public EditText smsEdit;

    public TextView getCodeView;

    public CountDownTimer countDownTimer;
    public SmsCodeListener smsCodeListener;
    /**
     * True while the timer runs. Within this class only startCountDown sets it and onFinish clears
     * it.
     */
    public boolean counting = false;
    /**
     * While true, the button label uses xn_get_code rather than xn_resend. Within this class only
     * startCountDown writes it, and it sets it to false.
     */
    public boolean canRequestCode = true;

    public EditFocusListener editFocusListener;

    public SmsCodeInput(Context context) {
        super(context);
    }

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_sms_input, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(a);
        // getCount is in seconds, so a count of 60 gives 60 000 ms.
        millisInFuture = CloudConfigRes.getCount(context) * 1000;
        initViews();
    }

    public String getText() {
        return smsEdit.getText().toString();
    }

    public void setText(String text) {
        smsEdit.setText(text);
    }

    public void startCountDown() {
        canRequestCode = false;
        counting = true;
        smsEdit.requestFocus();
        // The timer is built once and then reused. It keeps the length and interval it was built
        // with, so setMillisInFuture and setCountDownInterval only take effect after
        // resetCountDown has dropped it.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @SuppressLint("StringFormatInvalid")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 59 700 ms left shows 59.
                    getCodeView.setText(getContext().getString(R.string.xn_resend_code, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Clears the flag first so updateGetCodeButton sees no countdown running and
                    // can restore the button text.
                    counting = false;
                    if (smsCodeListener != null) {
                        LoginActivity activity = ((LoginSmsCallback) smsCodeListener).activity;
                        activity.updateGetCodeButton();
                    }

                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Cancelling does not run onFinish, so counting keeps its value and the button text is not
     * restored here. The config is read again so the next timer uses the current count.
     */
    public void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        millisInFuture = CloudConfigRes.getCount(getContext()) * 1000;
    }

    /**
     * Enabling always writes the label from canRequestCode. Disabling while counting leaves the
     * countdown text showing and only switches to the disabled style, while disabling when idle
     * also rewrites the label.
     */
    public void setGetCodeEnable(boolean enabled) {
        getCodeView.setEnabled(enabled);
        if (enabled) {
            setAppearance(getCodeView, R.style.font_get_code_medium);
            getCodeView.setText(getContext().getString(canRequestCode ? R.string.xn_get_code : R.string.xn_resend));
        } else {
            if (!counting) {
                getCodeView.setText(getContext().getString(canRequestCode ? R.string.xn_get_code : R.string.xn_resend));
            }
            setAppearance(getCodeView, R.style.font_get_code_disable_medium);
        }
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    @SuppressWarnings("deprecation")
    public void setAppearance(TextView codeView, int medium) {
        // setTextAppearance(int) exists from API 23; older releases need the overload that takes a
        // Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            codeView.setTextAppearance(medium);
        } else {
            codeView.setTextAppearance(getContext(), medium);
        }
    }

    public final void applyAttributes(TypedArray a) {
        String hint = a.getString(R.styleable.InputView_hint_resource);
        boolean showLine = a.getBoolean(R.styleable.InputView_show_line, true);
        View smsLine = findViewById(R.id.smsLine);
        smsLine.setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.smsEdit);
            editText.setHint(hint);
        }
        a.recycle();
    }

    public final void initViews() {
        smsEdit = findViewById(R.id.smsEdit);
        smsEdit.setOnFocusChangeListener(new SmsFocusListener());
        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new GetCodeClickListener());
    }

    public EditFocusListener getEditFocus() {
        return editFocusListener;
    }

    public void setEditFocus(EditFocusListener listener) {
        this.editFocusListener = listener;
    }

    public EditText getEdit() {
        return smsEdit;
    }

    public void setError(boolean enabled) {
        View line = findViewById(R.id.smsLine);
        if (enabled) {
            line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_red_basic_color));
        } else {
            line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_gray_secondary_color));
        }
    }

    public class SmsFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View view = findViewById(R.id.smsLine);
            int resId = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            view.setBackgroundColor(getResources().getColor(resId));
            AppCompatImageView smsLogo = findViewById(R.id.smsLogo);
            Drawable mDrawable = smsLogo.getDrawable();
            Resources res = getResources();
            mDrawable.setTint(res.getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color));
            if (editFocusListener != null) {
                LoginEditCallback callback = (LoginEditCallback) editFocusListener;
                // Report the filled code once the field loses focus with content
                if (!hasFocus && !TextUtils.isEmpty(callback.activity.smsCodeInput.getText())) {
                    LoginPresenter presenter = callback.activity.presenter;
                    AthenaImpl athena = AthenaImpl.getInstance(presenter.getActivity());
                    // An account type of 3 is reported as "Phone" and any other value as "Mail".
                    String type = presenter.model.getAccountType() == 3 ? "Phone" : "Mail";
                    athena.smsFillEnd(type, presenter.scene);
                }
            }
        }
    }

    public class GetCodeClickListener extends ThrottledClickListener {

        @Override
        public void onValidClick(View view) {
            // This handler only requests the code; it does not start the countdown.
            if (view.getId() == R.id.getCode && smsCodeListener != null) {
                ((LoginSmsCallback) smsCodeListener).activity.presenter.requestSmsCode(true);
            }
        }
    }

    public interface SmsCodeListener {
    }

    public interface EditFocusListener {
    }
}
