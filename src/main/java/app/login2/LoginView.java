/*
 * Contract the login presenter uses to read the form inputs (type, phone, captcha, SMS code) and
 * to report results back to the login screen. These results run from code sending and captcha
 * state to limits, policies and a successful login.
 */
package app.login2;

import app.context.ContextProvider;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.BehaviorRes;
import com.transsion.xuanniao.account.model.data.BehaviorVerifyRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView extends ContextProvider {

    void showCaptcha(String captcha, String image);

    void setCountdown(boolean execute, long millisUntilFinished);

    int getType();

    String getPhone();

    String getCaptcha();

    String getSmsCode();

    boolean isCaptchaShown();

    void onCodeSent();

    void onCaptchaError();

    void onCodeError();

    void onPolicyLoaded(PolicyRes policyRes, String type);

    void onTicketInvalid();

    /**
     * CountdownListenerImpl calls this with true and the remaining ms on each tick, then with
     * false and 0 on finish.
     */
    void onCountdownState(boolean running, long remainMillis);

    void onBehaviorLoaded(BehaviorRes behaviorRes, boolean forceRefresh);

    void onBehaviorVerified(BehaviorVerifyRes verifyRes, int behaviorType);

    void onVerifyNeeded();

    void onDayLimit();

    void onSubmit();

    void onMonthLimit();

    void onAccountLoaded(AccountRes accountRes);

    /**
     * CountryDataCallback calls this only after it has stored non-null country data on the
     * presenter.
     */
    void onCountriesUpdated();

    void onLoginSuccess(String token, LoginRes loginRes);
}
