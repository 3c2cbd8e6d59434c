/*
 * Adapts a Kotlin Function1 to androidx's Function, so the mapper applies either to each list
 * element or to the whole list, depending on mode. The input is always cast to List, so a value
 * that is not a list throws ClassCastException.
 */
package com.pellafen.shared;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class PriceMapper implements Function<Object, Object> {
    /**
     * Only 1 maps each element; 0 and every other value pass the list as a whole.
     */
    public final int mode;
    public final Function1 mapper;

    public PriceMapper(Function1 mapper, int mode) {
        this.mode = mode;
        this.mapper = mapper;
    }

    @Override
    public Object apply(Object obj) {
        switch (mode) {
            case 1: {
                // Maps every element of the list
                List list = (List) obj;
                Iterable<Object> iterable = list;
                // The output keeps the input's order and length, for example [a, b] becomes [f(a),
                // f(b)].
                ArrayList arrayList = new ArrayList(list.size());
                for (Object obj2 : iterable) {
                    arrayList.add(this.mapper.invoke(obj2));
                }
                return arrayList;
            }
            default: {
                // Maps the whole list at once
                List list = (List) obj;
                // The mapper's result is cast to List, so in this mode the mapper must return a
                // list or null.
                return (List) this.mapper.invoke(list);
            }
        }
    }
}
