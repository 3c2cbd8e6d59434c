package com.pellafen.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * In mode 1, mapper runs once per element, and the result keeps order and size. Any other mode
 * passes the whole list in a single call, and mapper must return a List.
 */
public final class PriceMapper implements q.a_2 {
    public final int mode;
    public final s4.l_2 mapper;

    public PriceMapper(s4.l_2 mapper, int mode) {
        this.mode = mode;
        this.mapper = mapper;
    }

    @Override
    public Object apply(Object obj) {
        switch (mode) {
            case 1: {
                // Maps every element of the list
                List list = (List) obj;
                t4.j_2.b(list, "list");
                Iterable<Object> iterable = list;
                ArrayList arrayList = new ArrayList(k4.f_2.X(iterable));
                for (Object obj2 : iterable) {
                    arrayList.add(this.mapper.d(obj2));
                }
                return arrayList;
            }
            default: {
                // Maps the whole list at once
                List list = (List) obj;
                t4.j_2.b(list, "it");
                return (List) this.mapper.d(list);
            }
        }
    }
}
