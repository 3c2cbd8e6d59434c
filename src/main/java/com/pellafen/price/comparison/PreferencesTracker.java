package com.pellafen.price.comparison;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

// Updates and persists the user's list of sites.
public final class PreferencesTracker {

    private static final String SHARED_PREFERENCES_EBAY_OAUTH_TOKEN_EXP_KEY = "ebayTokenExpiration";
    private static final String SHARED_PREFERENCES_EBAY_OAUTH_TOKEN_KEY = "ebayToken";
    private static final String SHARED_PREFERENCES_SITES_KEY = "sites";
    private static SharedPreferences sharedPreferences;

    public static final PreferencesTracker INSTANCE = new PreferencesTracker();

    private static String TAG = "PreferencesTracker";

    // The local site list is a list of URLs with a single digit prefix. The
    // first digit means:
    //   0  Not selected
    //   1  Not selected, custom site
    //   2  Selected
    //   3  Selected, custom site

    private PreferencesTracker() {
    }

    private SharedPreferences getPrefs(final Context context) {
        return sharedPreferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : sharedPreferences;
    }

    private boolean isActive(final String site) {
        // Prefixes 2 and 3 count as selected; a non-digit first character throws
        // NumberFormatException.
        return Integer.parseInt(site.substring(0, 1)) >= 2;
    }

    private boolean isDomainMatch(final String lhs, final String rhs) {
        // Matches on domain only, so different URLs on the same site compare equal.
        return ResultsActivityKt.getDomain(lhs).equals(ResultsActivityKt.getDomain(rhs));
    }

    @SuppressWarnings("unchecked")
    public static List<String> retrieveAllSites(final Context context) {
        // A missing key or an empty stored string gives an empty list without parsing.
        final String serializedSitesList = INSTANCE.getPrefs(context).getString(SHARED_PREFERENCES_SITES_KEY, "");
        final List<String> localSites = serializedSitesList == null || serializedSitesList.isEmpty() ? new ArrayList<String>() :
                new Gson().fromJson(serializedSitesList, new TypeToken<List<String>>(){}.getType());
        final List<String> firebaseSites = FirebaseHelper.getSitesList(context);
        final List<String> sites = INSTANCE.updateLocalSites(localSites, firebaseSites);
        // Writing back on every read means the next read merges against this result.
        saveSites(context, sites);
        return sites;
    }

    public static void saveSites(final Context context, final List<String> sites) {

        final String sitesString = new Gson().toJson(sites);
        INSTANCE.getPrefs(context).edit().putString(SHARED_PREFERENCES_SITES_KEY, sitesString).apply();
    }

    public final String getEbayOauthToken(final Context context) {
        final String token = getPrefs(context).getString(SHARED_PREFERENCES_EBAY_OAUTH_TOKEN_KEY, "");
        return token == null ? "" : token;
    }

    public final boolean isEbayOauthTokenValid(final Context context) {
        final long tokenExpirationDate = getPrefs(context).getLong(SHARED_PREFERENCES_EBAY_OAUTH_TOKEN_EXP_KEY, 0);
        // Expires five minutes early: a stored expiry of 1,000,000 ms is valid only while now is
        // below 700,000. A missing expiry reads as 0 and is invalid.
        return (tokenExpirationDate - 5 * 60 * 1000) > System.currentTimeMillis();
    }

    public final boolean isSameUrl(final String lhs, final String rhs) {
        return PreferencesTrackerKt.stripOneDigit(lhs).equals(PreferencesTrackerKt.stripOneDigit(rhs));
    }

    public final List<String> retrieveActiveSites(final Context context) {

        final List<String> allSites = retrieveAllSites(context);
        // Keeps selected entries and drops their prefix digit, so callers get plain URLs.
        List<String> filtered = allSites.stream().filter(x -> INSTANCE.isActive(x)).collect(Collectors.toList());

        final List<String> mapped = new ArrayList<>(filtered.size());
        for (final String site : filtered) {
            final String stripped = site.substring(1);
            mapped.add(stripped);
        }
        return mapped;
    }

    public final void saveEbayOauthToken(final Context context, final EbayOauthToken token) {
        getPrefs(context).edit().putString(SHARED_PREFERENCES_EBAY_OAUTH_TOKEN_KEY, token.getAccessToken()).apply();
        // expiresIn is treated as seconds: 3600 gives an expiry one hour after now.
        final long time = System.currentTimeMillis() + token.getExpiresIn() * 1000;
        getPrefs(context).edit().putLong(SHARED_PREFERENCES_EBAY_OAUTH_TOKEN_EXP_KEY, time).apply();
    }

    // Merges newly downloaded sites into the user's existing site list.
    // Preserve the user's preferences for non-custom domains.
    public final List<String> updateLocalSites(final List<String> localSites, final List<String> configSites) {

        // A non-custom local entry survives only if some config entry shares its domain. The first
        // such entry decides, and when its URL differs, it replaces the local URL while the local
        // prefix digit stays. Custom entries are always kept.
        final List<String> combined = new ArrayList<>();

        for (final String local : localSites) {

            if (!PreferencesTrackerKt.isCustom(local)) {

                // Keep the local site the same if it is part of the base
                // collection.
                for (final String base : configSites) {

                    if (isDomainMatch(local, base)) {
                        if (isSameUrl(local, base)) {
                            combined.add(local);
                        } else {
                            // Update to the new URL.
                            combined.add(local.substring(0, 1) + PreferencesTrackerKt.stripOneDigit(base));
                            ResultsActivityKt.getDomain(local);
                        }
                        break;
                    }
                }

            } else {

                // Add local custom domains.
                combined.add(local);
            }
        }

        // Add sites that are missing.
        for (final String base : configSites) {
            // Compared against the merged list, so an updated site is not added twice, ignoring
            // the prefix digit.
            boolean match = false;

            for (final String local : combined) {

                if (isSameUrl(base, local)) {
                    match = true;
                    break;
                }
            }

            if (!match) {
                // Add the missing site.
                combined.add(base);
            }
        }

        // Make sure that at least one site is selected.
        boolean hasSelectedSite = false;
        for (final String finalSite : combined) {
            if (finalSite.startsWith("2") || finalSite.startsWith("3")) {
                hasSelectedSite = true;
                break;
            }
        }

        if (!hasSelectedSite) {
            // With nothing selected, the first entry is switched on and keeps its custom flag: 0x
            // becomes 2x, 1x becomes 3x. An empty list makes get(0) throw
            // IndexOutOfBoundsException.
            if (combined.get(0).startsWith("0")) {
                final String newZeroElement = "2" + combined.get(0).substring(1);
                combined.set(0, newZeroElement);
            } else if (combined.get(0).startsWith("1")) {
                final String newZeroElement = "3" + combined.get(0).substring(1);
                combined.set(0, newZeroElement);
            }
        }

        return combined;
    }
}
