package com.pellafen.price.comparison;

import com.google.common.net.InternetDomainName;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ResultsActivityKt {

    public static final String getDomain(final String site) {
        try {
            final String substring = PreferencesTrackerKt.stripOneDigit(site).substring(8);
            final String host = CollectionsKt.first(StringsKt.split(substring, new String[]{"/"}, false, 0));
            // The scheme is added back so URI can parse a host.
            final URI uri = new URI("https://" + host);
            InternetDomainName internetDomainName = InternetDomainName.from(Objects.requireNonNull(uri.getHost()));
            // Reduce to the top private domain.
            internetDomainName = internetDomainName.topPrivateDomain();
            return String.valueOf(internetDomainName);
        } catch (URISyntaxException | RuntimeException e) {
            ResultsActivity.Companion.getTAG();
            // A site that is too short, malformed or not under a public suffix (a custom site as the
            // user typed it) is returned unchanged, prefix digit included.
            return site;
        }
    }
}
