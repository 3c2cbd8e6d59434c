package com.pellafen.shared;

import android.os.CountDownTimer;

public final class CallbackCountDownTimer extends CountDownTimer {
    public final s4.a_2 callback;

    /**
     * Interval equals duration and onTick is empty, so each start() does work only once, in
     * onFinish.
     */
    public CallbackCountDownTimer(long millis, s4.a_2 callback) {
        super(millis, millis);
        this.callback = callback;
    }

    @Override
    public final void onFinish() {
        this.callback.invoke();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
