/*
 * When invoked as a one-argument Kotlin function, stores the given price string in AdActivity's
 * static adRemovalPrice field; INSTANCE is the shared instance built with arity 1.
 */
package com.pellafen.shared;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AdRemovalPriceSetter extends Lambda<Unit> implements Function1<String, Unit> {
    public static final AdRemovalPriceSetter INSTANCE = new AdRemovalPriceSetter(1);

    public AdRemovalPriceSetter(int arity) {
        super(arity);
    }

    @Override
    public final Unit invoke(String price) {
        AdActivity.Companion.getClass();
        AdActivity.adRemovalPrice = price;
        return Unit.INSTANCE;
    }
}
