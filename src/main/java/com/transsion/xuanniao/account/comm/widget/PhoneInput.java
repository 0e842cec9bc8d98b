/*
 * Builds a phone number row from an inflated layout: a tappable country-code label, a text field
 * and two underlines. The two-argument constructor inflates it and applies the InputView
 * attributes (hint, underline visibility, maximum length). initViews then sets up the bidi
 * formatter and the listeners. The one-argument constructor does none of this, so setCc and the
 * other accessors need the two-argument path. setCc shows the code as left-to-right text and sizes
 * its padding by length, and setPhoneAndCC splits a combined "code-number" string into both parts.
 * Focus changes recolor both underlines, restyle the code label and are passed on to
 * focusListener, while taps on the code go to inputListener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;

import app.widgets.ThrottledClickListener;

/**
 * <pre>
 *     @desc  : 手机号输入框
 * </pre>
 */

public class PhoneInput extends FrameLayout {

    public EditText editText;

    public TextView ccView;

    public BidiFormatter bidiFormatter;

    public InputListener inputListener;

    public FocusListener focusListener;

    public PhoneInput(Context context) {
        super(context);
    }

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_phone_input, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(a);
        initViews();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setCc(String cc) {
        // unicodeWrap with the LTR heuristic keeps a code such as "+44" in order inside
        // right-to-left text, adding direction marks where needed. getCc can therefore return
        // those marks along with the code.
        ccView.setText(bidiFormatter.unicodeWrap(cc, TextDirectionHeuristics.LTR));
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(cc.trim())) {
            // The trimmed length picks the side padding: "+234" has length 4 and gets 5dp on the
            // left and 4dp on the right, and longer codes get less padding. A length of 1 or above
            // 5 leaves the previous padding unchanged.
            switch (cc.trim().length()) {
                case 2:
                    ccView.setPadding(ScreenUtil.dip2px(16.0F), 0, ScreenUtil.dip2px(10.0F), 0);
                    break;

                case 3:
                    ccView.setPadding(ScreenUtil.dip2px(10.0F), 0, ScreenUtil.dip2px(8.0F), 0);
                    break;

                case 4:
                    ccView.setPadding(ScreenUtil.dip2px(5.0F), 0, ScreenUtil.dip2px(4.0F), 0);
                    break;

                case 5:
                    ccView.setPadding(ScreenUtil.dip2px(1.0F), 0, ScreenUtil.dip2px(0.0F), 0);
                    break;
                default:
                    break;
            }
        }
    }

    public String getCc() {
        return ccView.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        Editable ea = editText.getText();
        // Moves the cursor to the end of the new number.
        editText.setSelection(ea.length());
    }

    public void setPhoneAndCC(String text) {
        if (text == null) {
            return;
        }
        // For "44-7700900123" the split gives "44" and "7700900123", so the field shows the number
        // and the label shows "+44". Any other input leaves both views unchanged: text with no
        // dash, with two or more dashes, or with an empty side such as "44-", where split drops
        // the trailing empty part.
        if (text.contains("-")) {
            String[] phoneAndCC = text.split("-");
            if (phoneAndCC.length == 2) {
                setText(phoneAndCC[1]);
                setCc("+" + phoneAndCC[0]);
            }
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setEditFocus(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public final void applyAttributes(TypedArray a) {
        String hint = a.getString(R.styleable.InputView_hint_resource);
        boolean showLine = a.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        // editText is assigned here as well because this method runs before initViews.
        editText = findViewById(R.id.edit);
        if (hint != null && !hint.isEmpty()) {
            editText.setHint(hint);
        }
        // The default of -1 means no limit. setFilters replaces any filters the field already had,
        // and a value of 0 blocks all input.
        int maxLength = a.getInteger(R.styleable.InputView_max_length, -1);
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        a.recycle();
    }

    public final void initViews() {
        bidiFormatter = BidiFormatter.getInstance();
        editText = findViewById(R.id.edit);
        // The watcher's callbacks are all empty, so typing triggers no extra work.
        editText.addTextChangedListener(new EmptyTextWatcher());
        ccView = findViewById(R.id.cc);
        ccView.setOnClickListener(new CcClickListener());
        editText.setOnFocusChangeListener(new FocusChangeListener());
    }

    public EditText getEdit() {
        return editText;
    }

    public class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View lineView = findViewById(R.id.line);
            View ccLineView = findViewById(R.id.ccLine);
            int resId = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            lineView.setBackgroundColor(getResources().getColor(resId));
            ccLineView.setBackgroundColor(getResources().getColor(resId));
            if (null != focusListener) {
                focusListener.onFocusChange(v, hasFocus);
            }
            // The same focus flag that picks the underline color also picks the code label's text
            // style.
            TextViewCompat.setTextAppearance(ccView, hasFocus?R.style.font_black_14:R.style.font_black_14_t40);
        }
    }

    public class CcClickListener extends ThrottledClickListener {

        @Override
        public void onValidClick(View view) {
            if (view.getId() == R.id.cc && inputListener != null) {
                inputListener.onCcClicked();
            }
        }
    }

    public class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public interface InputListener {
        void onCcClicked();
    }

    public interface FocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }

}
