/*
 * Runs an SMS-code login screen. onCreate builds the form, and the get-code and login buttons are
 * recomputed after every edit; the activity is the view that LoginPresenter calls back with
 * captcha, countdown, verification and login results. Lasting state lives in the "AccountPrefs"
 * shared preferences (last SMS send time, rate-limit end times, country and the last login
 * request), so reopening the screen resumes countdowns and prefills the phone number. Form state
 * goes into the instance-state Bundle under matching keys, guarded by the ready flag. For a
 * third-party authorization, the PalmAuthRequest found in onCreate gets the token result on
 * success, or a cancel on back or up.
 */
package com.transsion.xuanniao.account.login.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.transsion.athenacust.AthenaCust;
import com.transsion.effectengine.bounceeffect.OverScrollDecorHelper;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.BehaviorVerifyInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import app.login2.LoginView;
import app.login2.LoginPresenter;
import app.login2.CountryDataCallback;
import app.login2.CloudConfigCallback;
import app.login2.CountdownListenerImpl;

import app.login.handlers.AgreementCheckListener;
import app.login.handlers.LoginHereListener;
import app.login.handlers.UserAgreementListener;
import app.login.handlers.PrivacyPolicyListener;
import app.login.handlers.LoginSmsCallback;
import app.login.handlers.LoginEditCallback;
import app.login.handlers.AccountInputListener;
import app.login.handlers.CaptchaListener;
import app.login.handlers.AccountFocusListener;
import app.login.handlers.BehaviorVerifyListener;
import app.login.handlers.BehaviorDialogHolder;
import app.login.handlers.DialogCloseListener;
import app.login.handlers.DialogRefreshListener;
import app.login.handlers.DialogImageListener;
import app.login.handlers.DialogSlideListener;

import app.login.NetworkDialogHelper;
import app.login.BrandUtils;
import app.net.ApiCallback;
import app.net.AccountUrl;
import app.net.UrlBuilder;
import app.net.HttpClientHolder;
import app.widgets.CountdownTimerHelper;
import app.widgets.ThrottledClickListener;
import app.widgets.DebouncedClickableSpan;
import app.widgets.ColorLinkMovementMethod;
import app.account.CloudConfigLoader;
import app.account.CountryDataRepository;
import seltalio.account.SeltaLioAccount;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;

public class LoginActivity extends BaseActivity implements LoginView {

    public AccountInput accountInput;
    public CaptchaCodeInput captchaCodeInput;
    public SmsCodeInput smsCodeInput;
    public ViewGroup privacyLayout;
    public BehaviorVerifyInput behaviorVerifyInput;
    /**
     * Compared against the request code in onActivityResult; only a result carrying this value and
     * RESULT_OK updates the selected country.
     */
    public int requestCode = 1101;
    public CheckBox agreementCheck;
    public ScrollView scrollView;
    public static int counter;
    public ErrorView errorView;
    /**
     * Set to true right after the layout is inflated and back to false on login success; the save,
     * restore and resume callbacks check it so they never read views that are not there yet, and
     * nothing is saved once login has finished.
     */
    public boolean ready = false;
    public Button loginButton;
    public LoginPresenter presenter;
    /**
     * Resolved in onCreate from the "auth_request" id; it is nulled after its result is delivered
     * so a later back press cannot also cancel it.
     */
    public PalmAuthRequest authRequest;
    /**
     * Passed to the presenter when a new behavior captcha is requested and attached to the
     * verify-dialog analytics event.
     */
    public String verificationType = null;
    public BehaviorDialogHolder verifyDialog;

    /**
     * Gate used before a login attempt: returns the checkbox state and, as a side effect, shows
     * the read-agreement toast when it is unchecked, so callers need not show their own message.
     */
    public static boolean isAgreementChecked(LoginActivity activity) {
        boolean checked = activity.agreementCheck.isChecked();
        if (!checked) {
            activity.showToast(activity.getString(R.string.xn_read_agreement));
        }
        return checked;
    }

    /**
     * Only acts in auto-login mode. getTag returns null when no tag was stored, so equals is then
     * false and that term does not show the error.
     */
    public final void updateErrorVisibility() {
        if (presenter.autoLoginEnabled && errorView != null) {
            // The error stays visible while the captcha or SMS text still equals the value stored
            // under that input's tag on errorView, or while a request is marked in progress and
            // the presenter's countdown runs.
            boolean show = captchaCodeInput.getText().equals(errorView.getTag(R.id.captchaInput)) || smsCodeInput.getText().equals(errorView.getTag(R.id.codeInput)) || (presenter.requesting && presenter.isCountingDown());
            errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateGetCodeButton() {
        // A running countdown, whether the widget's own or the presenter's, always disables the
        // button before any input is checked.
        if (smsCodeInput.counting || presenter.isCountingDown()) {
            smsCodeInput.setGetCodeEnable(false);
            return;
        }

        // Type 3 is the phone number input
        boolean isPhone = accountInput.getType() == 3;
        boolean validAcc;
        if (isPhone) {
            String str = accountInput.getText();
            // Phone numbers must be 6 to 15 digits with nothing else; for example "12345" fails
            // and "5550100" passes. The country code is held apart, so it is not part of this
            // text.
            validAcc = !TextUtils.isEmpty(str)
                    && str.matches("^[0-9]{6,15}$");
        } else {
            validAcc = accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$");
        }

        boolean enabled;
        // The visible image captcha needs at least four characters; when it is hidden, the
        // behavior check must be in state 1, which onBehaviorVerified sets on a passed slide.
        if (captchaCodeInput.getVisibility() == View.VISIBLE) {
            enabled = captchaCodeInput.getText().length() >= 4 && validAcc;
        } else {
            enabled = validAcc && behaviorVerifyInput.getState() == 1;
        }

        smsCodeInput.setGetCodeEnable(enabled);
    }

    /**
     * Recomputed after each edit, restore, captcha change and verification result, so its output
     * always reflects the current inputs.
     */
    public final void updateLoginButton() {
        boolean enable;
        // In auto-login mode the account must be valid and the SMS code at least four characters
        // long; outside that mode the account and code are not checked here and only the captcha
        // or behavior gate below applies.
        if (presenter.autoLoginEnabled) {
            boolean isPhone = accountInput.getType() == 3;
            boolean validAccount;
            if (isPhone) {
                String str = accountInput.getText();
                validAccount = !TextUtils.isEmpty(str)
                        && str.matches("^[0-9]{6,15}$");
                validAccount = validAccount && smsCodeInput.getText().length() >= 4;
            } else {
                validAccount = accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.(([A-Za-z])+\\.)?([A-Za-z]{2,6})$")
                        && smsCodeInput.getText().length() >= 4;
            }
            enable = validAccount;
            // Login is blocked while a request is marked in progress and the presenter's countdown
            // is running.
            if (presenter.requesting && presenter.isCountingDown()) {
                enable = false;
            }
        } else {
            enable = true;
        }

        // The same captcha-or-behavior gate as the get-code button, applied in both modes.
        if (captchaCodeInput.getVisibility() == View.VISIBLE) {
            enable = enable && captchaCodeInput.getText().length() >= 4;
        } else {
            enable = enable && behaviorVerifyInput.getState() == 1;
        }

        if (loginButton != null) {
            loginButton.setEnabled(enable);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and given this view before anything else, because the cloud
        // config code below reads its activity and attached state.
        presenter = new LoginPresenter();
        presenter.view = this;

        // Any failure reading the "isFinish" extra leaves pendingFlag false, so login success then
        // finishes without reporting a result.
        try {
            Intent intent = getIntent();
            presenter.pendingFlag = intent.getBooleanExtra("isFinish", false);
        } catch (Exception ignore) {
            presenter.pendingFlag = false;
        }

        // Refresh the cloud config when it is stale, or ask for a network if there is none
        NetworkDialogHelper networkHelper;
        // Network availability is part of this condition, so the inner no-network branch is
        // reached only if connectivity drops between the two checks.
        if (CloudConfigRes.needRefresh(this) && presenter.isViewAttached()
                && (networkHelper = NetworkDialogHelper.NetworkHelperInstanceHolder.instance).isNetworkAvailable(presenter.getActivity())) {
            if (presenter.cloudConfigLoader == null) {
                presenter.cloudConfigLoader = new CloudConfigLoader();
            }
            Context context = presenter.getActivity();
            ApiCallback callback = new CloudConfigCallback(presenter, presenter.getActivity(), CloudConfigRes.class);
            ConfigReq req = ConfigReq.generateReq(context);
            if (networkHelper.isNetworkAvailable(context)) {
                String url = AccountUrl.getAccountUrl("/app/cloud/config");
                try {
                    Request.Builder requestBuilder = new Request.Builder().url(url);
                    // With no request object the POST is still sent, with an empty JSON-typed
                    // body.
                    String body = "";
                    if (req != null) {
                        body = new Gson().toJson(req);
                    }
                    requestBuilder.post(RequestBody.create(UrlBuilder.JSON_MEDIA_TYPE, body));
                    HttpClientHolder.getClient(context).newCall(requestBuilder.build()).enqueue(callback);
                } catch (Exception e) {
                    BaseData data = new BaseData();
                    data.code = 1;
                    data.message = context.getString(R.string.xn_net_unavailable);
                    callback.postFailure(data);
                    Log.e("NetWorkProxy", Log.getStackTraceString(e));
                }
            } else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissLoadingDialog();
                }
                if (context instanceof Activity) {
                    networkHelper.showNoNetworkDialog((Activity) context);
                }
            }
        }
        String authRequestId = getIntent().getStringExtra("auth_request");
        // The id from the launching intent wins; the saved id is used only when the intent carries
        // none, as after the process is recreated.
        if (savedInstanceState != null && TextUtils.isEmpty(authRequestId)) {
            authRequestId = savedInstanceState.getString("auth_request", null);
        }
        authRequest = PalmAuthManager.getInstance(this).getAuthRequest(authRequestId);

        setContentView(R.layout.xn_activity_login);
        // Set right after setContentView but before the view fields are assigned; this is still
        // inside onCreate, so no lifecycle callback can see the gap.
        ready = true;

        ActionBar actionBar = getActionBar();
        // The mask covers home, title and custom, and only custom is set, so the default home icon
        // and title are hidden in favor of xn_action_bar; up navigation is then turned on
        // separately.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.xn_action_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView title = actionBar.getCustomView().findViewById(R.id.title);
        title.setText("");

        String appName = getString(R.string.sdk_lite_customize_app);
        TextView noteTitle = findViewById(R.id.noteTitle);
        String loginTitle = getString(R.string.sdk_text_login, appName);
        noteTitle.setText(BrandUtils.replaceBrandName(loginTitle));
        TextView tvHave = findViewById(R.id.tvLoginTips);
        String useAccount = getString(R.string.sdk_lite_customize_have_account, appName);
        tvHave.setText(useAccount);

        scrollView = findViewById(R.id.scrollView);

        loginButton = findViewById(R.id.loginOrRegister);
        if (loginButton != null) {
            loginButton.setOnClickListener(new LoginClickListener());
        }
        agreementCheck = findViewById(R.id.agreementCheck);
        agreementCheck.setOnCheckedChangeListener(new AgreementCheckListener(LoginActivity.this));
        View loginHere = findViewById(R.id.tvLoginHere);
        loginHere.setOnClickListener(new LoginHereListener(this));

        privacyLayout = findViewById(R.id.privacyL);
        TextView tvServiceProtocol = findViewById(R.id.agreement);
        String userAgreementTip = getString(R.string.xn_user_agreement);
        String privacyPolicyTip = getString(R.string.xn_privacy_policy);

        // The formatted agreement sentence must contain both link words, compared without case, or
        // no clickable ranges could be placed on it.
        String txt = getFormattedText(R.string.xn_agreement_privacy, userAgreementTip, privacyPolicyTip);
        // Fall back to the default text when the link words are not found in the translation
        if (txt.toLowerCase().indexOf(userAgreementTip.toLowerCase()) == -1 || txt.toLowerCase().indexOf(privacyPolicyTip.toLowerCase()) == -1) {
            txt = "I have read and agreed to the Sample Account User Agreement and Privacy Policy";
            userAgreementTip = "User Agreement";
            privacyPolicyTip = "Privacy Policy";
        }
        String strServiceProtocol = BrandUtils.replaceBrandName(txt);
        // A trailing space is added outside both spans, so the last clickable word does not run to
        // the very end of the text.
        SpannableString spannableString = new SpannableString(strServiceProtocol + " ");
        try {
            // Span positions are found without case; if brand replacement removed a link word,
            // indexOf gives -1, setSpan throws, and the catch only logs, so the text still shows
            // without links.
            int uaIndex = strServiceProtocol.toLowerCase().indexOf(userAgreementTip.toLowerCase());
            spannableString.setSpan(
                    new DebouncedClickableSpan(this, new UserAgreementListener(this)),
                    uaIndex, uaIndex + userAgreementTip.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            int ppIndex = strServiceProtocol.toLowerCase().indexOf(privacyPolicyTip.toLowerCase());
            spannableString.setSpan(
                    new DebouncedClickableSpan(this, new PrivacyPolicyListener(this)),
                    ppIndex, ppIndex + privacyPolicyTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } catch (Exception e) {
            Log.d("com.example.account.log", Log.getStackTraceString(e));
        }

        if (tvServiceProtocol != null) {
            tvServiceProtocol.setText(spannableString);
            // One movement method is created lazily and shared by every TextView that uses it.
            if (ColorLinkMovementMethod.instance == null) {
                ColorLinkMovementMethod.instance = new ColorLinkMovementMethod();
            }
            tvServiceProtocol.setMovementMethod(ColorLinkMovementMethod.instance);
        }

        OverScrollDecorHelper.setUpOverScroll(scrollView);

        accountInput = findViewById(R.id.accountInput);
        captchaCodeInput = findViewById(R.id.captchaInput);
        smsCodeInput = findViewById(R.id.codeInput);
        errorView = findViewById(R.id.loginByCodeError);

        // All three inputs get their own InputWatcher, so a change in any of them recomputes the
        // error view and both buttons.
        accountInput.setOnlyPhoneNum();
        accountInput.editText.addTextChangedListener(new InputWatcher());
        captchaCodeInput.editText.addTextChangedListener(new InputWatcher());
        smsCodeInput.smsEdit.addTextChangedListener(new InputWatcher());
        smsCodeInput.setSmsCodeListener(new LoginSmsCallback(LoginActivity.this));
        smsCodeInput.setEditFocus(new LoginEditCallback(LoginActivity.this));
        accountInput.setInputListener(new AccountInputListener(LoginActivity.this));
        captchaCodeInput.setCaptchaListener(new CaptchaListener(LoginActivity.this));
        accountInput.setEditFocus(new AccountFocusListener(this));

        // Resume the SMS countdown if the last code was sent recently
        long lastSent = getApplicationContext().getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE).getLong("key_login_count", 0);
        // The countdown resumes only while lastSent plus millisInFuture is still in the future.
        // For example, if a code was sent 20 s ago and the window is 60 s, the timer restarts with
        // 40 s left. A missing key reads as 0, so the timer never resumes on a first launch.
        if (lastSent + smsCodeInput.millisInFuture > System.currentTimeMillis()) {
            smsCodeInput.setMillisInFuture(lastSent + smsCodeInput.millisInFuture - System.currentTimeMillis());
            smsCodeInput.setGetCodeEnable(false);
            smsCodeInput.startCountDown();
        }

        behaviorVerifyInput = findViewById(R.id.verifyInput);
        behaviorVerifyInput.setVerifyListener(new BehaviorVerifyListener(this));

        // The key is applied only when the account component is available and has not uploaded its
        // key yet, and only with a live network.
        if (SeltaLioAccount.SeltaLioInstanceHolder.instance.available
                && !SeltaLioAccount.SeltaLioInstanceHolder.instance.isKeyUploaded()) {
            boolean hasNetwork = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                if (connectivityManager != null) {
                    // From API 23 a network counts as live if it uses Wi-Fi, cellular, VPN or
                    // Ethernet transport; older releases use NetworkInfo.isConnected. Any
                    // exception leaves hasNetwork false, so no key is applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                            if (nc != null) {
                                hasNetwork = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            }
                        }
                    } else {
                        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                        hasNetwork = ni != null && ni.isConnected();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasNetwork) {
                presenter.applyKey("");
            }
        }

        // The stored value is an absolute end time in milliseconds, and 0 means no limit. For
        // example, an end time 90 s from now starts a 90 s timer; one already passed gives a
        // negative remainder and starts nothing.
        long limitTime = getApplicationContext().getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE).getLong("key_login_pwd_limit", 0);
        if (limitTime > 0) {
            long remaining = limitTime - System.currentTimeMillis();
            if (remaining > 0) {
                // Running countdowns are cancelled first, so the limit timer is the only one the
                // presenter holds.
                presenter.cancelCountdowns();
                CountdownTimerHelper timer = new CountdownTimerHelper(new CountdownListenerImpl(presenter));
                presenter.limitTimer = timer;
                timer.timeoutMillis = remaining;
                timer.start();
            }
        }
        long limitTimeCaptcha = getApplicationContext().getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE).getLong("key_captcha_limit_login", 0);
        // Unlike the password limit, the stored captcha limit value goes straight to the
        // presenter, which decides how much time remains.
        if (limitTimeCaptcha > 0) {
            presenter.startCountdown(limitTimeCaptcha);
        }

        // Country data loads off the calling path; the result comes back through
        // CountryDataCallback bound to the presenter.
        new CountryDataRepository().loadCountryDataAsync(presenter.getActivity(),
                new CountryDataCallback(presenter, presenter.getActivity(), CountryData.class));
    }

    @Override
    public boolean isTouchOutside(View currentFocus, MotionEvent event) {
        return !isTouchInside(agreementCheck, event)
                && (captchaCodeInput == null || !isTouchInside(captchaCodeInput.getEdit(), event))
                && (accountInput == null || !isTouchInside(accountInput.getEdit(), event))
                && (smsCodeInput == null || !isTouchInside(smsCodeInput.getEdit(), event))
                && !isTouchInside(privacyLayout, event);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        // ready keeps this from touching accountInput before the layout exists.
        if (ready && accountInput != null) {
            if (accountInput.getEdit().hasFocus()) {
                accountInput.getType();
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            presenter.countryCode = data.getStringExtra("key_cc");
            if (presenter.countryData != null) {
                presenter.countryName = CountryData.getEnName(this, data.getStringExtra("key_name"), presenter.countryData.countries);
            }
            AthenaImpl.getInstance(this).selectMccCl(presenter.getCountryCode());
            accountInput.setCc(presenter.getFormattedCountryCode());
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            prefs.edit().putString("country_code", presenter.getCountryCode()).putString("country_name", presenter.countryName).apply();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation cancels any pending authorization and finishes; the item still goes on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            cancelAuth(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Countdowns are cancelled and the presenter's reference to this activity is cleared, so
        // its timers do not keep calling into a destroyed screen.
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelCountdowns();
            presenter.view = null;
        }
        if (smsCodeInput != null) {
            smsCodeInput.resetCountDown();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The image is always set, but the captcha input is shown only when the captcha string is
     * empty. The behavior input is always hidden, which moves both button gates onto the
     * captcha-length check.
     */
    @Override
    public void showCaptcha(String captcha, String image) {
        captchaCodeInput.setImageBitmap(image);
        if (TextUtils.isEmpty(captcha)) {
            captchaCodeInput.setVisibility(View.VISIBLE);
        } else {
            captchaCodeInput.setVisibility(View.GONE);
        }

        behaviorVerifyInput.setVisibility(View.GONE);
        // The captcha impression is tracked only while a request is marked in progress.
        if (presenter.requesting) {
            AthenaImpl.getInstance(this).picVerifyShow();
        }
        updateGetCodeButton();
        updateLoginButton();
    }

    @Override
    public void onSubmit() {
        captchaCodeInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getPhone() {
        return accountInput.getText();
    }

    @Override
    public String getCaptcha() {
        return captchaCodeInput.getText();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }


    @Override
    public int getType() {
        return accountInput.getType();
    }


    /**
     * The countdown is reset before it starts, so a resend always begins a full window; the send
     * time saved under "key_login_count" lets onCreate resume the remaining time.
     */
    @Override
    public void onCodeSent() {
        showToast(getString(R.string.xn_sent));
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);
        SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putLong("key_login_count", System.currentTimeMillis()).apply();
        }
    }

    /**
     * When behavior verification is showing, its state drops to 0, so login stays disabled until
     * the user passes it again; otherwise a fresh image captcha is requested.
     */
    @Override
    public void onTicketInvalid() {
        if (behaviorVerifyInput.getVisibility() == View.VISIBLE) {
            behaviorVerifyInput.setState(0);

            updateLoginButton();
        } else {
            presenter.requestImageCaptcha(null, true);
        }

    }


    @Override
    public void onAccountLoaded(AccountRes res) {
    }

    @Override
    public void onPolicyLoaded(PolicyRes res, String type) {
        // Only the exact type "usage" opens the user agreement; every other type, null included,
        // opens the privacy policy.
        if ("usage".equals(type)) {
            WebViewActivity.launchWebView(this, R.string.xn_user_agreement, res.usageUrl);
        } else {
            WebViewActivity.launchWebView(this, R.string.xn_privacy_policy, res.privacyUrl);
        }
    }


    /**
     * Shows a confirm-only prompt with no click handler; nothing on the form changes.
     */
    @Override
    public void onDayLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }


    @Override
    public void onMonthLimit() {

        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }


    /**
     * Only the SMS input is marked wrong and the captcha error is cleared, so a single field shows
     * an error at a time; the error banner text is set only in auto-login mode.
     */
    @Override
    public void onCodeError() {
        if (errorView != null && presenter.autoLoginEnabled) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorText(getString(R.string.xn_code_error));
        }
        smsCodeInput.setError(true);
        captchaCodeInput.setError(false);
    }


    /**
     * Mirror of onCodeError: only the captcha input is marked wrong and the SMS error is cleared.
     */
    @Override
    public void onCaptchaError() {
        if (errorView != null && presenter.autoLoginEnabled) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setErrorText(getString(R.string.xn_captcha_error));
        }
        smsCodeInput.setError(false);
        captchaCodeInput.setError(true);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onCountdownState(boolean flag, long remainingMs) {
        if (flag) {
            updateLoginButton();
        }
    }

    @Override
    public boolean isCaptchaShown() {
        return captchaCodeInput.getVisibility() == View.VISIBLE;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void setCountdown(boolean flag, long remainingMillis) {
        if (flag) {
            // The banner shows only in auto-login mode while a request is in progress; the
            // get-code button is refreshed whatever the flag.
            if (presenter.autoLoginEnabled && presenter.requesting && errorView != null) {
                String time = "";
                if (remainingMillis > 0) {
                    // Milliseconds become zero-padded mm:ss. For example, 125000 ms is 125 s,
                    // giving 2 min 5 s, shown as "02:05"; 6000000 ms gives "100:00", since minutes
                    // are never cut. A zero or negative remainder leaves the time empty.
                    long seconds = (remainingMillis / 1000) % 60;
                    long minutes = (remainingMillis / 1000) / 60;
                    StringBuilder builder = new StringBuilder();
                    if (minutes < 10) {
                        builder.append("0");
                    }
                    builder.append(minutes).append(":");
                    if (seconds < 10) {
                        builder.append("0");
                    }
                    builder.append(seconds);
                    time = builder.toString();
                }
                errorView.setErrorText(getFormattedText(R.string.xn_frequent_count, time));
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            // A false flag clears and hides the banner even outside auto-login mode.
            if (errorView != null) {
                errorView.setErrorText("");
                errorView.setVisibility(View.GONE);
            }
        }
        updateGetCodeButton();
    }

    @Override
    public void onVerifyNeeded() {
    }

    /**
     * Shows the current country code, sends the login-shown analytics event and, when the last
     * saved request was a plain phone login, prefills its number. Any parse failure returns early
     * and skips the prefill.
     */
    @Override
    public void onCountriesUpdated() {
        accountInput.setCc(presenter.getFormattedCountryCode());
        int type = -1;
        String account = "";
        int phone = 0;
        try {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            // The last request is JSON: "lt" is the login type and, for type 0, "ac" is the
            // account and "ct" an integer flag.
            String lastReq = prefs.getString("last_login_req", "");
            if (lastReq.length() > 0) {
                JSONObject obj = new JSONObject(lastReq);
                type = obj.getInt("lt");
                if (type == 0) {
                    account = obj.getString("ac");
                    phone = obj.getInt("ct");
                }
                AthenaImpl athena = AthenaImpl.getInstance(this);
                String source;
                try {
                    source = getIntent().getStringExtra("source");
                } catch (Exception e) {
                    source = "";
                }
                // A missing or empty "source" extra is reported as "ExternalCall".
                if (TextUtils.isEmpty(source)) {
                    source = "ExternalCall";
                }
                String source2;
                // Secondary label for type 0. With a nonzero "ct", an account with "@" gives "EP",
                // one with "-" gives "PP", otherwise "IP"; with "ct" 0, "@" gives "EV", "-" gives
                // "PV", otherwise empty. Other types always give empty. For example, "1-5550100"
                // with ct 1 gives "PP".
                if (type == 0) {
                    if (phone != 0) {
                        if (account.contains("@")) {
                            source2 = "EP";
                        } else {
                            source2 = account.contains("-") ? "PP" : "IP";
                        }
                    } else if (account.contains("@")) {
                        source2 = "EV";
                    } else if (!account.contains("-")) {
                        source2 = "";
                    } else {
                        source2 = "PV";
                    }
                } else {
                    source2 = "";
                }
                athena.loginShow(source, source2);
            } else {
                AthenaImpl athena = AthenaImpl.getInstance(this);
                String source;
                try {
                    source = getIntent().getStringExtra("source");
                } catch (Exception e) {
                    source = "";
                }
                if (TextUtils.isEmpty(source)) {
                    source = "ExternalCall";
                }
                athena.loginShow(source, null);
            }
        } catch (Exception ignore) {
            return;
        }
        // The last account is stored as "countryCode-number"
        if (type == 0 && account.length() > 0 && account.contains("-") && !account.contains("@")) {
            String[] parts = account.split("-");
            presenter.countryCode = parts[0];
            accountInput.setCc(presenter.getFormattedCountryCode());
            accountInput.setText(parts[1]);
        }

    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the keys written in onSaveInstanceState. Optional keys are applied only when
        // present, so values that were never saved, such as empty captcha text, leave the current
        // ones in place; all three derived states are then recomputed.
        if (ready) {
            accountInput.setText(savedInstanceState.getString("account"));
            smsCodeInput.setText(savedInstanceState.getString("verificationCode"));
            if (savedInstanceState.containsKey("lp_ticket")) {
                presenter.ticket = savedInstanceState.getString("lp_ticket");
            }
            if (savedInstanceState.containsKey("lp_verify_type")) {
                presenter.verifyType = savedInstanceState.getString("lp_verify_type");
            }
            if (savedInstanceState.containsKey("lp_login_code")) {
                presenter.autoLoginEnabled = savedInstanceState.getBoolean("lp_login_code");
            }
            if (savedInstanceState.containsKey("lp_code_captcha")) {
                presenter.requesting = savedInstanceState.getBoolean("lp_code_captcha");
            }
            if (savedInstanceState.containsKey("bv_state")) {
                behaviorVerifyInput.setState(savedInstanceState.getInt("bv_state"));
            }
            if (savedInstanceState.containsKey("bv_visibility")) {
                behaviorVerifyInput.setVisibility(savedInstanceState.getInt("bv_visibility"));
            }
            if (savedInstanceState.containsKey("cc_text")) {
                captchaCodeInput.setText(savedInstanceState.getString("cc_text"));
            }
            if (savedInstanceState.containsKey("cc_captcha")) {
                captchaCodeInput.setImageBitmap(savedInstanceState.getString("cc_captcha"));
            }
            if (savedInstanceState.containsKey("cc_visibility")) {
                captchaCodeInput.setVisibility(savedInstanceState.getInt("cc_visibility"));
            }
            agreementCheck.setChecked(savedInstanceState.getBoolean("isChecked"));
            updateErrorVisibility();
            updateGetCodeButton();
            updateLoginButton();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The visible frame of the window is compared with the decor view's height. For example,
        // 1200 of 2000 px is 0.6, below 0.7, so the keyboard is taken as open and focus is kept;
        // 1900 of 2000 px clears focus from the scroll view.
        Rect r = new Rect();
        View rootView = getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getHeight();
        double visibleRatio = (double) (r.bottom - r.top) / screenHeight;
        boolean keyboardShown = visibleRatio < 0.7;
        if (!keyboardShown && scrollView != null) {
            scrollView.clearFocus();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The account input's popup is allowed only while the window has focus.
        super.onWindowFocusChanged(hasFocus);
        if (accountInput != null) {
            accountInput.setCanShowPopView(hasFocus);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the layout exists or after login success has cleared ready.
        if (!ready) {
            return;
        }
        outState.putString("account", accountInput.getText());
        outState.putString("verificationCode", smsCodeInput.getText());
        outState.putString("lp_ticket", presenter.ticket);
        outState.putString("lp_verify_type", presenter.verifyType);
        outState.putBoolean("lp_login_code", presenter.autoLoginEnabled);
        outState.putBoolean("lp_code_captcha", presenter.requesting);
        outState.putInt("bv_state", behaviorVerifyInput.state);
        outState.putInt("bv_visibility", behaviorVerifyInput.getVisibility());
        // Captcha text and image data are saved only when non-empty, which is why the restore side
        // checks for these keys first.
        if (!TextUtils.isEmpty(captchaCodeInput.getText())) {
            outState.putString("cc_text", captchaCodeInput.getText());
        }
        if (!TextUtils.isEmpty(captchaCodeInput.imageData)) {
            outState.putString("cc_captcha", captchaCodeInput.imageData);
        }
        outState.putInt("cc_visibility", captchaCodeInput.getVisibility());
        outState.putBoolean("isChecked", agreementCheck.isChecked());
        // The auth request id is saved so onCreate can find the same request after recreation when
        // the intent lacks one.
        if (authRequest != null) {
            outState.putString("auth_request", authRequest.getAuthRequestId());
        }
    }


    /**
     * Notifies the pending authorization, if any, of cancellation; the activity finishes only when
     * asked, because onBackPressed has already let the superclass handle leaving.
     */
    public void cancelAuth(boolean finishAct) {
        if (authRequest != null) {
            authRequest.onCancel();
        }

        if (finishAct) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first; the cancel then runs without finishing a
        // second time.
        super.onBackPressed();
        cancelAuth(false);
    }

    public class LoginClickListener extends ThrottledClickListener {

        /**
         * Called for clicks the throttling base class lets through. In auto-login mode the click
         * is tracked as "Phone" or "Mail" before the agreement check, so it is counted even when
         * the attempt is then blocked.
         */
        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.loginOrRegister) {
                if (presenter.autoLoginEnabled) {
                    AthenaImpl.getInstance(LoginActivity.this).loginCl(accountInput.isPhoneNum(accountInput.getText()) ? "Phone" : "Mail");
                }
                if (isAgreementChecked(LoginActivity.this)) {
                    presenter.attemptLogin();
                }
            }
        }

        @Override
        public void onFastClick(View v) {
        }
    }

    public class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Every edit in any of the three inputs recomputes the error banner, the get-code button
         * and the login button, in that order.
         */
        @Override
        public void afterTextChanged(Editable s) {
            updateErrorVisibility();
            updateGetCodeButton();
            updateLoginButton();
        }
    }

    @Override
    public void onBehaviorLoaded(BehaviorRes response, boolean init) {
        if (init) {
            if (verifyDialog.dialog == null) {
                verifyDialog.dialog = new AlertDialog.Builder(LoginActivity.this, R.style.dialog_soft_input_center)
                        .setView(R.layout.xn_behavior_verify_dialog)
                        .create();
                verifyDialog.dialog.setCanceledOnTouchOutside(false);
                // The dialog is shown before its views are looked up, so the layout given through
                // setView is installed when findViewById runs.
                verifyDialog.dialog.show();
                verifyDialog.dialog.findViewById(R.id.ivClose).setOnClickListener(new DialogCloseListener(verifyDialog));
                verifyDialog.rotateImage = verifyDialog.dialog.findViewById(R.id.ivRefresh);
                verifyDialog.rotateImage.setOnClickListener(new DialogRefreshListener(verifyDialog));
                verifyDialog.verifyContainer = verifyDialog.dialog.findViewById(R.id.viewLoading);
                verifyDialog.titleView = verifyDialog.dialog.findViewById(R.id.tvTips);
                verifyDialog.failTipView = verifyDialog.dialog.findViewById(R.id.tvResult);
                verifyDialog.behaviorImage = verifyDialog.dialog.findViewById(R.id.verifyImage);
                verifyDialog.behaviorImage.setClickListener(new DialogImageListener(verifyDialog));
                verifyDialog.slideView = verifyDialog.dialog.findViewById(R.id.slideView);
                verifyDialog.slideView.setSlideListener(new DialogSlideListener(verifyDialog));

            } else {
                // On reuse, the failure tip is hidden, the puzzle data is cleared, the slide
                // handle is sent back to the start padding and the slider is hidden until the new
                // image arrives.
                verifyDialog.failTipView.setVisibility(View.GONE);
                if (verifyDialog.behaviorImage != null) {
                    verifyDialog.behaviorImage.setData(-1, 0f, null, null);
                }
                if (verifyDialog.slideView != null) {
                    // Slide the handle back to the start
                    ViewDragHelper dragHelper = verifyDialog.slideView.dragHelper;
                    if (dragHelper != null) {
                        dragHelper.smoothSlideViewTo(verifyDialog.slideView.slideBlock, verifyDialog.slideView.getPaddingStart(), 0);
                        verifyDialog.slideView.invalidate();
                    }
                    verifyDialog.slideView.setVisibility(View.GONE);
                }
                if (!verifyDialog.dialog.isShowing()) {

                    verifyDialog.dialog.show();
                }

            }

            Bundle bundle = new Bundle();
            bundle.putString("ti_s_type", verificationType);
            AthenaImpl.getInstance(this).trackAccountEvent("login_behavior_verify_pop_show", bundle);

        }

        // The bitmap loads with the application context, so the request is not bound to this
        // activity; the dialog updates only once the image is ready.
        Glide.with(getApplicationContext()).asBitmap().load(response.bg).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                verifyDialog.updateVerification(response, resource);
            }

        });
    }

    @Override
    public void onBehaviorVerified(BehaviorVerifyRes res, int errorCode) {
        if (errorCode == 0) {
            if (res.result) {
                behaviorVerifyInput.setState(1);
                verifyDialog.dismissDialog();
                updateLoginButton();

            } else {
                behaviorVerifyInput.setState(2);
                verifyDialog.showFailure();
                presenter.requestBehaviorCaptcha(verificationType, false);

            }
        } else if (errorCode == 400102) {
            showToast(getString(R.string.xn_behavior_over_limit));
            verifyDialog.dismissDialog();
        } else {
            showToast(getString(R.string.xn_net_unavailable));
            behaviorVerifyInput.setState(2);
            verifyDialog.showFailure();
        }
        // The get-code button depends on the behavior state, so it is refreshed here, but only in
        // auto-login mode.
        if (presenter.autoLoginEnabled) {
            updateGetCodeButton();
        }
    }

    @Override
    public void onLoginSuccess(String account, LoginRes response) {
        // Cleared first so that any save-state pass during finishing stores nothing.
        ready = false;
        // A result goes back only when the launch intent asked for it through "isFinish".
        if (presenter.pendingFlag) {
            setResult(Activity.RESULT_OK);
            if (authRequest != null) {
                Bundle data = new Bundle();
                try {
                    // User fields are added only when the response carries an account; the linked
                    // id is the hash code of the account id, as a string.
                    if (response.account != null) {
                        JSONObject userObj = new JSONObject();
                        userObj.put("nickName", response.account.nickname)
                                .put("userName", response.account.username)
                                .put("avatarUrl", response.account.avatarUrl);
                        data.putString("user_info", userObj.toString());
                        data.putString("linked_id", String.valueOf(response.account.xuanniaoId.hashCode()));
                        data.putString("linked_pkg", getPackageName());
                        data.putString("linked_bd", BrandUtils.getBrandIdName());
                    }
                    JSONObject tokenObj = new JSONObject();
                    tokenObj.put("access_token", response.token.accessToken)
                            .put("refresh_token", response.token.refreshToken)
                            .put("open_id", response.account != null ? response.account.openId : "");
                    data.putString("token_info", tokenObj.toString());
                } catch (Exception e) {
                    Log.d("com.example.account.log", Log.getStackTraceString(e));
                }
                Bundle event = new Bundle();
                event.putString("appid", authRequest.getAuthParam().getAppid());
                event.putString("version", "1.2.0.13_05");
                event.putString("result", "success");
                new AthenaCust("sdk_auth_result", 7710).trackCommon(event, null).submit();
                // The request is nulled right after its result is set, so a later cancelAuth
                // cannot cancel a completed authorization.
                authRequest.setResult(data);
                authRequest = null;
            }

        }

        // finish only schedules the teardown, so the preference writes and tracking below still
        // run.
        finish();
        Context appContext = getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("country_code", presenter.getCountryCode());
        editor.putString("country_name", presenter.countryName);
        // The brand agreement flag is stored only when a client id is present.
        if (!BrandUtils.clientIdMissing) {
            editor.putBoolean("have_agree_brand", true);
        }
        editor.apply();

        // The external policy versions are read from the package-named preferences and default to
        // empty; the privacy and user agreement versions come from "AccountPrefs", defaulting to
        // resource strings.
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String ppv = sp.getString("ext_privacy_policy_version", "");
        String upv = sp.getString("ext_user_agreement_version", "");
        String dev = sp.getString("ext_developer_policy_version", "");
        AthenaImpl.getInstance(this).loginSuccess(prefs.getString("privacy_version", appContext.getString(R.string.xn_privacy_version)), prefs.getString("user_agreement_version", appContext.getString(R.string.xn_user_agreement_version)), ppv, upv, dev);
    }
}
