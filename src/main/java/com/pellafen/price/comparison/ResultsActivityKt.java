package com.pellafen.price.comparison;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import k4.d_2;

import z4.i_2;

public final class ResultsActivityKt {

    public static final String getDomain(final String site) {
        final String substring = PreferencesTrackerKt.stripOneDigit(site).substring(8);
        final String something = (String) d_2.Y(i_2.e0(substring, new String[]{"/"}));
        try {
            // The scheme is added back so URI can parse a host; a null host throws
            // NullPointerException, which is not caught.
            final URI uri = new URI("https://" + something);
            o3.a_2 internetDomainName = new o3.a_2(Objects.requireNonNull(uri.getHost()));
            // Reduce to the top private domain.
            final int suffixIndex = internetDomainName.c;
            if (suffixIndex != 1) {
                if (suffixIndex <= 0) {
                    final String message = android.support.v4.media.session.a_2.c0("Not under a public suffix: %s", internetDomainName.a);
                    throw new IllegalStateException(message);
                }
                final n3.d_2 parts = internetDomainName.b;
                final Iterable<?> topParts = parts.subList(suffixIndex - 1, parts.size());
                final l3.h joiner = o3.a_2.f;
                final StringBuilder builder = new StringBuilder();
                joiner.a(builder, topParts.iterator());
                final String topDomain = builder.toString();
                internetDomainName = new o3.a_2(Objects.requireNonNull(topDomain));
            }
            return String.valueOf(internetDomainName);
        } catch (URISyntaxException e) {
            ResultsActivity.Companion.getTAG();
            // On a malformed URI the input is returned unchanged, prefix digit included.
            return site;
        }
    }
}
