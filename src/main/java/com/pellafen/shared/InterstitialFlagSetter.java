/*
 * Sets one of two static AdActivity flags, as a no-argument Kotlin function, with variant choosing
 * the flag. Variant 0 sets mShouldBeginShowingInterstitialAds to true, and any other variant sets
 * mShouldWaitBeforeShowingNextInterstitial to false; the two shared instances cover both cases.
 */
package com.pellafen.shared;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InterstitialFlagSetter extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Only 0 is tested, so for example both 1 and 7 take the default branch.
     */
    public final int variant;
    public static final InterstitialFlagSetter showFlagSetter = new InterstitialFlagSetter(0, 0);
    public static final InterstitialFlagSetter endWaitFlagSetter = new InterstitialFlagSetter(0, 1);

    public InterstitialFlagSetter(int arity, int variant) {
        super(arity);
        this.variant = variant;
    }

    @Override
    public final Unit invoke() {
        switch (variant) {
            case 0:
                AdActivity.Companion.getClass();
                AdActivity.mShouldBeginShowingInterstitialAds = true;
                return Unit.INSTANCE;
            default:
                AdActivity.Companion.getClass();
                AdActivity.mShouldWaitBeforeShowingNextInterstitial = false;
                return Unit.INSTANCE;
        }
    }
}
