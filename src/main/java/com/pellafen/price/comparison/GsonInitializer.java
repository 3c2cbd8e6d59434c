package com.pellafen.price.comparison;

import t4.k_2;

final class GsonInitializer extends k_2 implements s4.a_2 {
    public static final GsonInitializer INSTANCE = new GsonInitializer();

    public GsonInitializer() {
        super(0);
    }

    /**
     * Builds the Gson instance that the lazy delegate in GsonRequest stores and reuses.
     */
    @Override // s4.a_2
    public final Y3.f_2 invoke() {
        return new Y3.f_2();
    }
}
