/*
 * Runs a callback once after a delay by extending Android's CountDownTimer, whose onFinish invokes
 * it; ticks do nothing.
 */
package com.pellafen.shared;

import android.os.CountDownTimer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackCountDownTimer extends CountDownTimer {
    public final Function0<Unit> callback;

    public CallbackCountDownTimer(long millis, Function0<Unit> callback) {
        // Using millis as both the total and the interval means that, for example, 5000 gives a
        // single callback after 5 s once start() is called.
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
