package app.login2;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView extends ContextProvider {

    void showToast(String title, String message);

    /**
     * The boolean tells whether a countdown should run.
     */
    void setCountdown(boolean execute, long millisUntilFinished);

    int getType();

    String getPhone();

    String getCode();

    String getCountryCode();

    boolean isValid();

    void hideLoading();

    void showLoading();

    void onError();

    void onPolicyLoaded(PolicyRes policyRes, String userAgreementVersion);

    void onBack();

    /**
     * Called on each tick with running true and the remaining time, then once with false and 0 on
     * finish.
     */
    void onCountdownState(boolean running, long remainMillis);

    /**
     * The flag asks the view to reload even if data is already shown.
     */
    void onBehaviorLoaded(BehaviorRes behaviorRes, boolean forceRefresh);

    void onBehaviorVerified(BehaviorVerifyRes verifyRes, int behaviorType);

    void onVerifyNeeded();

    void onCodeSent();

    void onSubmit();

    void onResend();

    void onAccountLoaded(AccountRes accountRes);

    void onCountriesUpdated();

    /**
     * Receives the token with the full login result.
     */
    void onLoginSuccess(String token, LoginRes loginRes);
}
