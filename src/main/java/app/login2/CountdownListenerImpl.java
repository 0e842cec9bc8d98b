/*
 * Forwards countdown ticks to the login view as onCountdownState(true, remaining) and the finish
 * as onCountdownState(false, 0), and drops both once the presenter's view is detached.
 */
package app.login2;

import app.widgets.CountdownTimerHelper;

public class CountdownListenerImpl implements CountdownTimerHelper.CountdownListener {
    public final LoginPresenter presenter;

    public CountdownListenerImpl(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.view.onCountdownState(true, millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.view.onCountdownState(false, 0);
    }
}
