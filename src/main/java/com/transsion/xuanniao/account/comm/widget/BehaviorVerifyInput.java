/*
 * Entry row that opens the behaviour captcha popup and shows its outcome. setState drives the
 * display: 0 shows the prompt with a grey line, 1 the success text, and 2 the failure text with a
 * red line and a refresh icon. Tapping the prompt opens the popup only in state 0, while the
 * refresh icon opens it whenever it is clicked; both go through a listener that has to be a
 * BehaviorVerifyListener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.widgets.ThrottledClickListener;

import com.transsion.xuanniao.account.R;

import app.login.handlers.BehaviorVerifyListener;

public class BehaviorVerifyInput extends FrameLayout {

    public interface VerifyListener {
        void showVerifyPopup();
    }

    /**
     * Holds 0, 1 or 2 for the display; other values are stored by setState, but the row keeps its
     * previous look.
     */
    public int state = 0;
    public RelativeLayout contentLayout;
    public TextView behaviorText;
    public ImageView refreshIcon;
    public VerifyListener verifyListener;

    public BehaviorVerifyInput(Context context) {
        super(context);
    }

    public BehaviorVerifyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are inflated into this frame before applyAttributes and initViews look them up
        // by id.
        inflater.inflate(R.layout.xn_view_behavior_input, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);
        initViews();
    }

    public void setVerifyListener(VerifyListener listener) {
        this.verifyListener = listener;
    }

    /**
     * Sets the underline colour, the refresh icon's visibility and the prompt text and colour
     * together, so each state shows one consistent look.
     */
    public void setState(int state) {
        this.state = state;
        View line = findViewById(R.id.line);
        switch (state) {
            case 1://success
                line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_gray_secondary_color));
                refreshIcon.setVisibility(INVISIBLE);
                behaviorText.setText(R.string.xn_behavior_success);
                behaviorText.setTextColor(ContextCompat.getColor(getContext(), R.color.xn_behavior_verify_success));
                break;
            case 2://fail
                line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.os_red_basic_color));
                refreshIcon.setVisibility(VISIBLE);
                behaviorText.setText(R.string.xn_behavior_fail);
                behaviorText.setTextColor(ContextCompat.getColor(getContext(), R.color.xn_behavior_verify_fail));
                break;
            case 0://default
                line.setBackgroundColor(getResources().getColor(R.color.os_gray_secondary_color));
                refreshIcon.setVisibility(INVISIBLE);
                behaviorText.setText(R.string.xn_behavior_click);
                behaviorText.setTextColor(ContextCompat.getColor(getContext(), R.color.xn_behavior_verify_normal));
                break;
        }

    }

    public int getState() {
        return this.state;
    }

    public final void applyAttributes(TypedArray ta) {
        ta.getString(R.styleable.InputView_hint_resource);

        boolean isShowLine = ta.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        // show_line defaults to true, and the TypedArray is recycled once it has been read.
        line.setVisibility(isShowLine ? VISIBLE : INVISIBLE);
        ta.recycle();
    }

    public final void initViews() {
        contentLayout = findViewById(R.id.contentL);
        behaviorText = findViewById(R.id.tvBehavior);
        behaviorText.setOnClickListener(new ClickHandler());
        refreshIcon = findViewById(R.id.ivRefresh);
        refreshIcon.setOnClickListener(new ClickHandler());
        // Applies the initial state 0, so the row starts with the click prompt.
        setState(state);
    }

    public class ClickHandler extends ThrottledClickListener {
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.tvBehavior) {
                // After success or failure the prompt text no longer opens the popup; only the
                // refresh icon does.
                if (state == 0 && (verifyListener != null)) {
                    ((BehaviorVerifyListener) verifyListener).showVerifyPopup();
                }
            } else if (v.getId() == R.id.ivRefresh) {
                // The refresh icon is only visible in state 2, and an invisible view takes no
                // clicks, so in practice this path runs after a failure.
                if (verifyListener != null) {
                    ((BehaviorVerifyListener) verifyListener).showVerifyPopup();
                }
            }
        }
    }

}
