/*
 * Helpers for site entries whose first character is a digit marking selection and custom state.
 */
package com.pellafen.price.comparison;

import android.text.TextUtils;

public final class PreferencesTrackerKt {

    /**
     * A prefix of 1 or 3 means custom; a non-digit first character throws NumberFormatException.
     */
    public static final boolean isCustom(final String site) {
        return Integer.parseInt(site.substring(0, 1)) == 1 || Integer.parseInt(site.substring(0, 1)) == 3;
    }

    public static final String stripOneDigit(final String site) {
        final String firstString = site.substring(0, 1);
        return TextUtils.isDigitsOnly(firstString) ? site.substring(1) : site;
    }
}
