/*
 * Builds a new default Gson on each invoke; GsonRequest wraps INSTANCE in LazyKt.lazy, so it runs
 * once and that Gson is shared.
 */
package com.pellafen.price.comparison;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;

final class GsonInitializer implements Function0<Gson> {
    public static final GsonInitializer INSTANCE = new GsonInitializer();

    public GsonInitializer() {
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}
