package com.pellafen.shared;

/**
 * Variant 0 sets mShouldBeginShowingInterstitialAds to true. Any other variant sets
 * mShouldWaitBeforeShowingNextInterstitial to false. The shared instances hold no state beyond
 * variant.
 */
public final class InterstitialFlagSetter extends t4.k_2 implements s4.a_2 {
    public final int variant;
    public static final InterstitialFlagSetter showFlagSetter = new InterstitialFlagSetter(0, 0);
    public static final InterstitialFlagSetter hideFlagSetter = new InterstitialFlagSetter(0, 1);

    public InterstitialFlagSetter(int arity, int variant) {
        super(arity);
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                BaseAdActivity2.Companion.getClass();
                BaseAdActivity2.mShouldBeginShowingInterstitialAds = true;
                return j4.n_2.a;
            default:
                BaseAdActivity2.Companion.getClass();
                BaseAdActivity2.mShouldWaitBeforeShowingNextInterstitial = false;
                return j4.n_2.a;
        }
    }
}
