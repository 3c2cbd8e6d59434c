package com.pellafen.price.comparison;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only view of a collection that iterates it in reverse order, so the newest element of an
 * insertion- or access-ordered collection comes first.
 */
public final class ReverseCollection<E> extends AbstractCollection<E> {
    private final Collection<E> source;

    public ReverseCollection(final Collection<E> source) {
        this.source = source;
    }

    @Override
    public Iterator<E> iterator() {
        // A copy, so the iteration is not disturbed by later changes to the source.
        final List<E> reversed = new ArrayList<>(source);
        Collections.reverse(reversed);
        return Collections.unmodifiableList(reversed).iterator();
    }

    @Override
    public int size() {
        return source.size();
    }
}
