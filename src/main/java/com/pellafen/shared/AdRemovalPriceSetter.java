package com.pellafen.shared;

public final class AdRemovalPriceSetter extends t4.k_2 implements s4.l_2 {
    public static final AdRemovalPriceSetter INSTANCE = new AdRemovalPriceSetter(1);

    public AdRemovalPriceSetter(int arity) {
        super(arity);
    }

    @Override
    public final Object d(Object obj) {
        String price = (String) obj;
        t4.j_2.f(price, "price");
        BaseAdActivity2.Companion.getClass();
        BaseAdActivity2.adRemovalPrice = price;
        return j4.n_2.a;
    }
}
