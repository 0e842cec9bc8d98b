/*
 * Combines a country-code label, an icon and a text field into one account entry widget that
 * switches between phone mode and email or username mode as the user types. The two-argument
 * constructor inflates the layout, applies the InputView attributes and then wires listeners in
 * initViews. After every edit, LengthWatcher runs updateFilters, which picks phone, email or plain
 * mode from the current text, swaps the icon or country-code block and sets the length cap. Focus
 * changes recolour the underlines and icon and report filled-in text to the Athena tracker, while
 * a country-code tap opens CountrySelectActivity through the activity held by the input listener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import app.widgets.ThrottledClickListener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import app.login.handlers.AccountInputListener;
import app.login.handlers.AccountFocusListener;

import tech.palm.lib.athena.AthenaImpl;

public class AccountInput extends FrameLayout {

    /**
     * Added to editText in initViews and removed again by setOnlyPhoneNum, so phone-only mode
     * stops the automatic mode switching.
     */
    public final LengthWatcher mWatcher = new LengthWatcher();
    /**
     * Text length captured just before each edit; afterTextChanged subtracts it from the new
     * length to get the change it passes to updateFilters.
     */
    public int lastLength = 0;

    public interface InputListener {
    }

    public interface EditFocusListener {
    }

    public EditText editText;
    public TextView ccView;
    public ImageView logoView;
    public RelativeLayout leftLayout;
    public InputListener inputListener;
    public EditFocusListener editFocusListener;
    /**
     * When true, email mode needs an "@" and losing focus skips the fill-in tracking event; when
     * false, any non-empty text that is not all digits counts as email.
     */
    public boolean supportUserName = false;
    public BidiFormatter bidiFormatter;

    public AccountInput(@NonNull Context context) {
        super(context);
    }

    public AccountInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children to this frame; applyAttributes and initViews look them up
        // by id, so inflation has to come first.
        inflater.inflate(R.layout.xn_account_input, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);
        initViews();
        bidiFormatter = BidiFormatter.getInstance();
    }

    /**
     * Sets the underline visibility from show_line (default true) and applies the hint only when
     * it is non-empty, otherwise the layout's own hint stays; the TypedArray is recycled here, so
     * it cannot be read afterwards.
     */
    public final void applyAttributes(TypedArray ta) {
        String hintText = ta.getString(R.styleable.InputView_hint_resource);

        boolean isShowLine = ta.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(isShowLine ? VISIBLE : INVISIBLE);
        if (hintText != null && !hintText.isEmpty()) {
            EditText input = findViewById(R.id.edit);
            input.setHint(hintText);
        }
        ta.recycle();
    }

    public final void initViews() {
        editText = findViewById(R.id.edit);
        leftLayout = findViewById(R.id.accountLeftL);
        ccView = findViewById(R.id.cc);
        logoView = findViewById(R.id.logo);

        ccView.setOnClickListener(new CcClickListener());
        editText.setOnFocusChangeListener(new FocusChangeListener());
        editText.addTextChangedListener(mWatcher);
    }

    /**
     * Phone text means at least three characters, all ASCII digits: "123" passes, while "12" and
     * "12a" do not.
     */
    public boolean isPhoneNum(String text) {
        return !TextUtils.isEmpty(text) && text.length() >= 3 && text.matches("[0-9]+");
    }

    /**
     * Does nothing until an input listener is set, and that listener has to be an
     * AccountInputListener, because the cast is how the handler reaches the LoginActivity and its
     * presenter.
     */
    public class CcClickListener extends ThrottledClickListener {
        @Override
        public void onValidClick(View view) {
            int id = view.getId();
            if (id == R.id.cc) {
                if (inputListener != null) {
                    // open the country selection with the current country code
                    LoginActivity activity = ((AccountInputListener) inputListener).activity;
                    // The current country code is logged before the picker opens, and
                    // modifyMccShow is logged after it is launched; the choice comes back to the
                    // activity under its requestCode.
                    AthenaImpl.getInstance(activity).modifyMccCl(activity.presenter.getCountryCode());
                    Intent intent = new Intent(activity, CountrySelectActivity.class);
                    intent.putExtra("countryCode", activity.presenter.getCountryCode());
                    intent.putExtra("countryName", activity.presenter.countryName);
                    activity.startActivityForResult(intent, activity.requestCode);
                    AthenaImpl.getInstance(activity).modifyMccShow();
                }
            }
        }
    }

    public class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            int color = (hasFocus ? R.color.os_fill_primary_color : R.color.os_gray_secondary_color);
            findViewById(R.id.line).setBackgroundColor(getResources().getColor(color));
            findViewById(R.id.line1).setBackgroundColor(getResources().getColor(color));
            // Only when focus leaves a non-empty field in non-username mode is the entry logged as
            // "Phone" or "Mail" with its length, e.g. "12345" gives Phone with 5.
            if (!hasFocus && !supportUserName && !TextUtils.isEmpty(getText())) {
                AthenaImpl.getInstance(getContext()).accountFillCl(isPhoneNum(getText()) ? "Phone" : "Mail", getText().length());
            }
            setLogoColor(hasFocus);
            // Both gaining and losing focus stamp the presenter's lastFocusTime with the current
            // time.
            if (editFocusListener != null) {
                ((AccountFocusListener) editFocusListener).activity.presenter.lastFocusTime = System.currentTimeMillis();
            }
        }
    }

    public void setCanShowPopView(boolean isFocused) {

    }

    public class LengthWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing one character into "ab" makes lastLength 2 and the new length 3,
            // so the change passed on is 1.
            updateFilters(s.length() - lastLength);
        }
    }

    public void setHint(String content) {
        editText.setHint(content);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setCc(String content) {
        // Wrapping as left-to-right keeps a code such as "+234" in order, with the plus sign
        // first, inside right-to-left layouts.
        this.ccView.setText(bidiFormatter.unicodeWrap(content, TextDirectionHeuristics.LTR));
        // Empty or blank content is still shown, but it leaves the text size as it was.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            return;
        }
        // The length is measured after trimming: "+1264" has 5 characters and gets 12sp, while
        // "+234" has 4 and gets 14sp.
        if (content.trim().length() >= 5) {
            this.ccView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            this.ccView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    public String getCc() {
        return this.ccView.getText().toString();
    }

    /**
     * The cap is chosen from the new content before it is set, because TextView filters also apply
     * to setText and a cap chosen for the old text could cut the new one; setting the text then
     * fires the watcher, which runs updateFilters again.
     */
    public void setText(String content) {
        if (isEmail(content)) {
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        } else if (isPhoneNum(content)) {
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else {
            this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
        this.editText.setText(content);
        Editable editable = this.editText.getText();
        // Puts the cursor after the last character.
        this.editText.setSelection(editable.length());
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setEditFocus(EditFocusListener editFocusListener) {
        this.editFocusListener = editFocusListener;
    }

    /**
     * Tints the logo's drawable and switches the country-code text between the full and the faded
     * black style to show focus.
     */
    public void setLogoColor(boolean focused) {
        ImageView logo = findViewById(R.id.logo);
        Drawable drawable = logo.getDrawable();
        drawable.setTint(getResources().getColor(focused ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color));
        if (focused) {
            TextViewCompat.setTextAppearance(this.ccView, R.style.font_black_14);
        } else {
            TextViewCompat.setTextAppearance(this.ccView, R.style.font_black_14_t40);
        }
    }

    public void setSupportUserName(boolean supportUserName) {
        this.supportUserName = supportUserName;
        // Re-runs mode selection on the current text, because the email rule depends on
        // supportUserName.
        updateFilters(2);
    }

    /**
     * Phone is checked first and wins over email, and text that is neither gives 1: "12" with
     * supportUserName false is too short for phone and all digits, so it is not email either.
     */
    public int getType() {
        if (isPhoneNum(this.getText())) {
            return 3;
        } else if (isEmail(this.getText())) {
            return 2;
        }
        return 1;
    }

    public final boolean isEmail(String text) {
        boolean email;
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (this.supportUserName) {
            email = text.contains("@");
        } else {
            email = !text.matches("[0-9]+");
        }
        return email;
    }

    /**
     * Phone mode shows the country-code block, hides the icon and caps input at 15 characters;
     * email mode caps at 100 and plain account text at 50, both with the icon. Both non-phone
     * branches tint the icon as focused whatever the real focus is.
     */
    public final void updateFilters(int len) {
        if (isPhoneNum(getText())) {
            logoView.setVisibility(GONE);
            leftLayout.setVisibility(VISIBLE);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else if (isEmail(getText())) {
            logoView.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
            logoView.setImageResource(R.drawable.xn_icon_email);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            setLogoColor(true);
        } else {
            logoView.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
            logoView.setImageResource(R.drawable.xn_icon_account);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            setLogoColor(true);
        }
    }

    public EditText getEdit() {
        return editText;
    }

    /**
     * Limits typing to digits and removes the watcher, so the widget stays fixed in phone layout
     * with the country-code block showing.
     */
    public void setOnlyPhoneNum() {
        editText.setHint(R.string.xn_phone_num);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        editText.removeTextChangedListener(mWatcher);
        logoView.setVisibility(View.GONE);
        leftLayout.setVisibility(View.VISIBLE);
    }

}
