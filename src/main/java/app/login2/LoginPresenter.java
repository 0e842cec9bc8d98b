/*
 * Drives SMS-code login for the login screen: a slide/tap check, an optional image captcha, the
 * code request, the login itself and the policy page lookup. Most requests build a HashMap body
 * and hand it to post, which checks the network, sets requesting, serializes the body with Gson
 * and enqueues an OkHttp call. A LoginCallback answers each call, clears requesting and passes the
 * result to onAnswer or onRefused, but only while a view is attached. A passed check in
 * verifyBehavior leaves a ticket that requestSmsCode sends when no image captcha shows.
 * requestSmsCode and attemptLogin both fill the shared model before sending, and some code
 * refusals lead to a new captcha or a countdown.
 */
package app.login2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.account.CloudConfigLoader;
import app.account.LoginByCodeApi;
import app.login.LanguageUtils;
import app.login.NetworkDialogHelper;
import app.net.AccountUrl;
import app.net.ApiCallback;
import app.net.HttpClientHolder;
import app.net.UrlBuilder;
import app.widgets.CountdownTimerHelper;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import prefs.AccountPrefs;
import seltalio.account.SeltaLioAccount;

/**
 * Login by SMS code: the slide/tap check, the image captcha, the code request, the login and the
 * policy pages. It reaches the screen only through LoginView.
 */
public class LoginPresenter extends BasePresenter<LoginView> {
    // Refusals of the account server that the login flow answers
    public static final int CODE_BEHAVIOR_OVER_LIMIT = 400102;
    /**
     * attemptLogin handles this refusal itself: it dismisses the loading dialog and calls
     * onCodeError instead of taking the default error path.
     */
    public static final int CODE_WRONG_SMS_CODE = 400103;
    /**
     * requestSmsCode answers this code by fetching an image captcha for the typed number.
     */
    public static final int CODE_CAPTCHA_NEEDED = 400201;
    /**
     * Gets the same captcha fetch as CODE_CAPTCHA_NEEDED, but the view is first told through
     * onCaptchaError.
     */
    public static final int CODE_CAPTCHA_ERROR = 400202;
    /**
     * requestSmsCode passes this to view.onDayLimit and then dismisses the loading dialog.
     */
    public static final int CODE_LIMIT_DAY = 400203;
    /**
     * requestSmsCode passes this to view.onMonthLimit and then dismisses the loading dialog.
     */
    public static final int CODE_LIMIT_MONTH = 400204;
    /**
     * This is handled only when errorExtend is present; its limitTime is saved and a countdown
     * runs to it. Without errorExtend the refusal takes the default path.
     */
    public static final int CODE_TOO_FREQUENT = 400205;
    /**
     * requestSmsCode clears the kept ticket on this code so that the next request does not send
     * the same ticket again.
     */
    public static final int CODE_TICKET_INVALID = 400206;

    /** The host wants the login result handed back. */
    public boolean pendingFlag;
    /** This screen logs in by SMS code. */
    public boolean autoLoginEnabled = true;
    /** A request of the presenter is under way, or held back by the server until a countdown ends. */
    public boolean requesting;
    public boolean reportEnabled = true;
    public long lastFocusTime;
    public String scene = "login";
    /** Ticket of the passed slide/tap check, sent with the next code request. */
    public String ticket;
    /**
     * Set together with ticket, and only when verifyBehavior gets a passing result.
     */
    public String verifyType;
    /**
     * The first choice of getCountryCode; null and "" both fall through to the saved code.
     */
    public String countryCode;
    public String countryName;
    /**
     * The last fallback of getCountryCode, which uses the cc of its first country.
     */
    public CountryData countryData;
    public CloudConfigLoader cloudConfigLoader;
    /**
     * One request object shared by requestSmsCode and attemptLogin; each call overwrites phone,
     * countryCode and accountType, and the login answer reads phone and countryCode back from it.
     */
    public LoginByCodeReq model = new LoginByCodeReq();
    /**
     * startCountdown replaces this with a new helper; isCountingDown reads its running flag.
     */
    public CountdownTimerHelper countdownTimer;
    /**
     * In the code shown, this is only cancelled by cancelCountdowns.
     */
    public CountdownTimerHelper limitTimer;

    /**
     * Casts the attached view's context to LoginActivity, so it needs a non-null view whose
     * context is a LoginActivity; every request method and LoginCallback's constructor go through
     * here.
     */
    public final LoginActivity getActivity() {
        return (LoginActivity) view.getContext();
    }

    /**
     * The chosen code, else the saved one, else the first country loaded.
     */
    public String getCountryCode() {
        // TextUtils.isEmpty treats null and "" alike, so an empty choice falls back to the saved
        // code.
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        // Reads "country_code" from the "AccountPrefs" preferences, with "" when the key is
        // absent.
        String saved = getActivity().getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                .getString("country_code", "");
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        // Example: if no code is chosen or saved and the loaded list starts with cc "44", the
        // result is "44"; with no list at all it is "".
        if (countryData != null && countryData.countries != null && !countryData.countries.isEmpty()) {
            return countryData.countries.get(0).cc;
        }
        return "";
    }

    /**
     * Adds the plus sign shown in the UI, e.g. "44" becomes "+44"; when no code is known the
     * result is just "+".
     */
    public String getFormattedCountryCode() {
        return "+" + getCountryCode();
    }

    /**
     * The body carries only the verification type; init is not sent and is passed unchanged to
     * onBehaviorLoaded.
     */
    public void requestBehaviorCaptcha(String type, boolean init) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("verificationType", type);
        post("/sdk/verification/behavior-captcha", body, new LoginCallback<BehaviorRes>(BehaviorRes.class) {
            @Override
            public void onAnswer(BehaviorRes res) {
                view.onBehaviorLoaded(res, init);
            }
        });
    }

    /**
     * Sends the encrypted position with the challenge's ticket and background id; a pass keeps the
     * ticket for the code request.
     */
    public void verifyBehavior(String type, String data, String challengeTicket, String bgId) {
        // challengeTicket is the ticket from the loaded challenge; it becomes the presenter's
        // ticket only if the server reports a pass.
        HashMap<String, Object> body = new HashMap<>();
        body.put("verificationType", type);
        body.put("data", data);
        body.put("ticket", challengeTicket);
        body.put("bgId", bgId);
        post("/sdk/verification/behavior-verify", body, new LoginCallback<BehaviorVerifyRes>(BehaviorVerifyRes.class) {
            @Override
            public void onAnswer(BehaviorVerifyRes res) {
                // A failed check leaves any earlier ticket and verifyType as they were.
                if (res.result) {
                    ticket = challengeTicket;
                    verifyType = type;
                }
                // The 0 marks an answered check; the refusal path below passes a server code
                // instead.
                view.onBehaviorVerified(res, 0);
            }

            @Override
            public void onRefused(BaseData data) {
                // On a refusal the view gets no result, only the server's code, or 1 when no
                // BaseData came back.
                view.onBehaviorVerified(null, data == null ? 1 : data.code);
            }
        });
    }

    /**
     * Fetches a Base64 image captcha for the number (the typed one when null) and shows it.
     */
    public void requestImageCaptcha(String phone, boolean showLoading) {
        // The dialog is only shown on request; the answer below dismisses it in either case.
        LoginActivity activity = getActivity();
        if (showLoading) {
            activity.showLoadingDialog(activity.getString(R.string.xn_loading));
        }
        HashMap<String, Object> body = new HashMap<>();
        // Passing null uses the number typed in the view, which is how requestSmsCode re-fetches
        // after a captcha refusal.
        body.put("phone", phone != null ? phone : view.getPhone());
        body.put("cc", getCountryCode());
        // The answer is read as a plain map, so only its "image" entry is used and it must be a
        // String.
        post("/sdk/verification/captcha", body, new LoginCallback<HashMap>(HashMap.class) {
            @Override
            public void onAnswer(HashMap res) {
                getActivity().dismissLoadingDialog();
                // The first argument is always "" here, and the Base64 image goes in the second.
                view.showCaptcha("", (String) res.get("image"));
            }
        });
    }

    /**
     * Asks for an SMS code with the typed image captcha when it shows, else with the passed ticket.
     */
    public void requestSmsCode(boolean showLoading) {
        // The model is filled from the view on each call, so the login that follows uses the same
        // number and country code.
        LoginActivity activity = getActivity();
        model.phone = view.getPhone();
        model.countryCode = getCountryCode();
        model.accountType = view.getType();
        HashMap<String, Object> body = new HashMap<>();
        body.put("phone", model.phone);
        body.put("cc", model.countryCode);
        // The typed captcha and the kept ticket are alternatives; a ticket is sent only while no
        // image captcha shows and may be null if no check has passed.
        if (view.isCaptchaShown()) {
            body.put("captcha", view.getCaptcha());
        } else {
            body.put("ticket", ticket);
        }
        if (showLoading) {
            activity.showLoadingDialog(activity.getString(R.string.xn_loading));
        }
        post("/sdk/verification/send-code", body, new LoginCallback<BaseData>(BaseData.class) {
            @Override
            public void onAnswer(BaseData res) {
                getActivity().dismissLoadingDialog();
                view.onCodeSent();
            }

            @Override
            public void onRefused(BaseData data) {
                // With no BaseData the code is 0, which matches no case and goes to the default
                // path.
                int code = data == null ? 0 : data.code;
                if (code == CODE_CAPTCHA_NEEDED || code == CODE_CAPTCHA_ERROR) {
                    if (code == CODE_CAPTCHA_ERROR) {
                        view.onCaptchaError();
                    }
                    // Uses the typed number and no second loading dialog; the current one is
                    // dismissed at the end of this method.
                    requestImageCaptcha(null, false);
                } else if (code == CODE_LIMIT_DAY) {
                    view.onDayLimit();
                } else if (code == CODE_LIMIT_MONTH) {
                    view.onMonthLimit();
                } else if (code == CODE_TOO_FREQUENT && data.errorExtend != null) {
                    // limitTime is an absolute time in milliseconds, because startCountdown
                    // subtracts the current time from it.
                    long until = data.errorExtend.limitTime;
                    AccountPrefs prefs = AccountPrefs.create(getActivity());
                    prefs.openEditor();
                    // Saves the limit under "key_captcha_limit_login" in AccountPrefs, so it
                    // outlives this presenter.
                    prefs.editor.putLong("key_captcha_limit_login", until);
                    prefs.apply();
                    startCountdown(until);
                } else if (code == CODE_TICKET_INVALID) {
                    // Dropping the ticket means the next request sends none until a new check
                    // passes.
                    ticket = null;
                    view.onTicketInvalid();
                } else {
                    // The default refusal handling of ApiCallback; the return skips the dismiss
                    // below.
                    super.onRefused(data);
                    return;
                }
                getActivity().dismissLoadingDialog();
            }
        });
    }

    /**
     * Logs in with the number and the typed SMS code; success saves the tokens and the last login.
     */
    public void attemptLogin() {
        // The model is refreshed from the view, including the typed SMS code, before the login
        // call.
        LoginActivity activity = getActivity();
        model.phone = view.getPhone();
        model.countryCode = getCountryCode();
        model.verificationCode = view.getSmsCode();
        model.accountType = view.getType();
        activity.showLoadingDialog(activity.getString(R.string.xn_loading));
        try {
            // LoginByCodeApi sends the model; its answers come back through this LoginCallback
            // like those of post.
            new LoginByCodeApi().loginByCode(activity, model, new LoginCallback<LoginRes>(LoginRes.class) {
                @Override
                public void onAnswer(LoginRes res) {
                    getActivity().dismissLoadingDialog();
                    // The new access and refresh tokens are handed to the shared account instance
                    // before anything else is saved.
                    SeltaLioAccount.SeltaLioInstanceHolder.instance.saveTokens(res.token.accessToken, res.token.refreshToken);
                    // The account key is "code-number", e.g. country code "44" and phone
                    // "7700900123" give "44-7700900123".
                    String account = model.countryCode + "-" + model.phone;
                    try {
                        AccountPrefs prefs = AccountPrefs.create(getActivity());
                        prefs.openEditor();
                        // Stores {"lt":0,"ac":account,"ct":0} as the last login under
                        // "last_login_req".
                        prefs.editor.putString("last_login_req",
                                new JSONObject().put("lt", 0).put("ac", account).put("ct", 0).toString());
                        prefs.apply();
                    } catch (Exception e) {
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    }
                    view.onLoginSuccess(account, res);
                }

                @Override
                public void onRefused(BaseData data) {
                    // Only a wrong SMS code is shown by the view itself; any other refusal, or one
                    // with no data, takes the default path.
                    if (data != null && data.code == CODE_WRONG_SMS_CODE) {
                        getActivity().dismissLoadingDialog();
                        view.onCodeError();
                    } else {
                        super.onRefused(data);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the call is only logged, after the dialog is
            // closed, and the view is not told.
            activity.dismissLoadingDialog();
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Asks the server for the page URLs; key is "usage" or "Policy".
     */
    public void requestPolicy(String key) {
        // key is sent as given and handed back with the answer, so the view can tell which page it
        // asked for.
        HashMap<String, Object> body = new HashMap<>();
        body.put("key", key);
        // The page language follows the app language from LanguageUtils, not a parameter.
        body.put("language", LanguageUtils.getAppLanguage(getActivity()));
        post("/app/policy/url", body, new LoginCallback<PolicyRes>(PolicyRes.class) {
            @Override
            public void onAnswer(PolicyRes res) {
                view.onPolicyLoaded(res, key);
            }
        });
    }

    /**
     * Uploads the device key through ApiCallback.applyKey, off the main thread since it waits for
     * the answer; success marks the key uploaded.
     */
    public void applyKey(String id) {
        // This is a plain ApiCallback, not a LoginCallback, so it does not touch requesting or
        // check the view; results are ignored and only onFinished has an effect.
        ApiCallback<BaseData> callback = new ApiCallback<BaseData>(getActivity(), id, BaseData.class) {
            @Override
            public void onFinished() {
                SeltaLioAccount.SeltaLioInstanceHolder.instance.setKeyUploaded(true);
            }

            @Override
            public void onResult(int code, BaseData data, String tag) {
            }
        };
        // applyKey runs on its own thread named "apply-key".
        new Thread(callback::applyKey, "apply-key").start();
    }

    /**
     * Ticks setCountdown(true, left) each second until the given time, then setCountdown(false, 0).
     * The code request stays held back meanwhile.
     */
    public void startCountdown(long until) {
        // Cancels the previous countdown so that at most one of this presenter's countdowns ticks
        // the view.
        if (countdownTimer != null && countdownTimer.timer != null) {
            countdownTimer.timer.cancel();
        }
        // requesting stays true for the whole countdown, and onFinish clears it.
        requesting = true;
        countdownTimer = new CountdownTimerHelper(new CountdownTimerHelper.CountdownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after the view is detached are dropped, so the timer can
                // outlive the screen safely.
                if (isViewAttached()) {
                    view.setCountdown(true, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                requesting = false;
                if (isViewAttached()) {
                    view.setCountdown(false, 0);
                }
            }
        });
        // The remaining time is taken from the current clock, e.g. an until of now + 30000 gives a
        // 30000 ms countdown.
        countdownTimer.timeoutMillis = until - System.currentTimeMillis();
        countdownTimer.start();
    }

    public boolean isCountingDown() {
        // This reads the helper's running flag, which cancelCountdowns sets to false.
        return countdownTimer != null && countdownTimer.running;
    }

    public void cancelCountdowns() {
        // Handles both helpers in the same way, skipping any that is null or has no timer yet.
        for (CountdownTimerHelper helper : new CountdownTimerHelper[]{countdownTimer, limitTimer}) {
            if (helper != null && helper.timer != null) {
                helper.timer.cancel();
                helper.running = false;
            }
        }
    }

    /**
     * Posts the body as JSON to the account server, as LoginByCodeApi does.
     */
    public void post(String path, Object body, ApiCallback<?> callback) {
        LoginActivity activity = getActivity();
        NetworkDialogHelper networkHelper = NetworkDialogHelper.NetworkHelperInstanceHolder.instance;
        // Without a network, no call is made and the callback never runs.
        if (networkHelper.isNetworkAvailable(activity)) {
            // Set before enqueueing; LoginCallback clears it on each outcome.
            requesting = true;
            try {
                // The path is resolved to a full URL by AccountUrl.
                Request.Builder builder = new Request.Builder().url(AccountUrl.getAccountUrl(path));
                builder.post(RequestBody.create(UrlBuilder.JSON_MEDIA_TYPE, new Gson().toJson(body)));
                // The call is asynchronous; the callback handles the response on OkHttp's side.
                HttpClientHolder.getClient(activity).newCall(builder.build()).enqueue(callback);
            } catch (Exception e) {
                // A failure while building or enqueueing reaches the callback as a refusal with
                // code 1 and the "net unavailable" text.
                BaseData data = new BaseData();
                data.code = 1;
                data.message = activity.getString(R.string.xn_net_unavailable);
                callback.postFailure(data);
                Log.e("NetWorkProxy", Log.getStackTraceString(e));
            }
        } else {
            // Closes any loading dialog that the caller opened, because no answer will come to
            // close it.
            activity.dismissLoadingDialog();
            networkHelper.showNoNetworkDialog(activity);
        }
    }

    /**
     * An answer of the server to this presenter: onAnswer on success, onRefused on an error, both
     * on the main thread and only while the screen is attached.
     */
    public abstract class LoginCallback<T> extends ApiCallback<T> {

        /**
         * Needs an attached view when it is created, since getActivity reads the view's context.
         */
        public LoginCallback(Class<T> type) {
            super(getActivity(), type);
        }

        @Override
        public void onFinished() {
            // Clears the busy flag on each finished call, alongside the result and error paths.
            requesting = false;
        }

        @Override
        public void onResult(int code, T data, String tag) {
            // An answer with no body, or one that arrives after the view is detached, is dropped
            // without a call to onAnswer.
            if (isViewAttached() && data != null) {
                onAnswer(data);
            }
            requesting = false;
        }

        @Override
        public void showError(BaseData data, String tag) {
            // The flag is cleared before onRefused, so a refusal handler can start a new request.
            requesting = false;
            if (isViewAttached()) {
                onRefused(data);
            }
        }

        /**
         * Called only with a non-null body while a view is attached.
         */
        public abstract void onAnswer(T data);

        /**
         * The default refusal handling is ApiCallback's showError with this call's tag; overrides
         * call it for codes they do not handle.
         */
        public void onRefused(BaseData data) {
            super.showError(data, tag);
        }
    }
}
