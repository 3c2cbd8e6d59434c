/*
 * Exposes Firebase Remote Config values to the rest of the app: string credentials and
 * identifiers, boolean switches for store lookups and store logos, and two comma-separated lists
 * returned as List<String>. Every public getter goes through getConfig, which makes sure the
 * default FirebaseApp exists and returns the shared FirebaseRemoteConfig. The first call to
 * getConfig also registers in-app defaults and starts a fetch, whose completion goes through
 * onConfigReady to applyFetchedConfig. Until the fetched values are activated, getters see the
 * defaults or whatever was already active, so one session can get different results from the same
 * getter. The static isInitialized flag is the only state the class keeps.
 */
package com.pellafen.price.comparison;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

/**
 * All members are static and the constructor is private, so callers use the class name directly,
 * and INSTANCE is the one object ever created and holds no state of its own.
 */
public final class FirebaseHelper {
    public static final FirebaseHelper INSTANCE = new FirebaseHelper();
    /**
     * Remote Config key names: a getter returns the library's static default when its key is in
     * neither the fetched config nor R.xml.defaults, so each value here has to match a key defined
     * there to give a real result.
     */
    private static final String REMOTE_CONFIG_AMAZON_ACCESS_KEY_ID = "akid";
    private static final String REMOTE_CONFIG_AMAZON_ASSOCIATE_ID = "a";
    private static final String REMOTE_CONFIG_AMAZON_LEGALESE_TEXT = "amazonLegaleseText";
    private static final String REMOTE_CONFIG_AMAZON_SECRET_KEY = "s";
    private static final String REMOTE_CONFIG_COUPON_LINK_URL = "couponLinkUrl";
    private static final String REMOTE_CONFIG_EBAY_CLIENT_ID = "e";
    private static final String REMOTE_CONFIG_EBAY_CLIENT_SECRET = "c";
    /**
     * Keys for the three lookup switches, each read with getBoolean by its matching getShouldDo
     * getter.
     */
    private static final String REMOTE_CONFIG_SHOULD_DO_AMAZON_LOOKUP = "shouldDoAmazonLookup";
    private static final String REMOTE_CONFIG_SHOULD_DO_EBAY_LOOKUP = "shouldDoEbayLookup";
    private static final String REMOTE_CONFIG_SHOULD_DO_WALMART_LOOKUP = "shouldDoWalmartLookup";
    /**
     * Keys for the per-store logo switches, each read by exactly one getShouldShow...Logo getter
     * below.
     */
    private static final String REMOTE_CONFIG_SHOULD_SHOW_ACADEMY_LOGO = "shouldShowAcademyLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_AMAZON_LEGALESE = "shouldShowAmazonLegalese";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_AMAZON_LOGO = "shouldShowAmazonLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_AUTOZONE_LOGO = "shouldShowAutoZoneLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_BASSPRO_LOGO = "shouldShowBassProLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_BEDBATH_LOGO = "shouldShowBedBathLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_BESTBUY_LOGO = "shouldShowBestBuyLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_CABELAS_LOGO = "shouldShowCabelasLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_CHEWY_LOGO = "shouldShowChewyLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_DICKS_LOGO = "shouldShowDicksLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_DOLLAR_GENERAL_LOGO = "shouldShowDollarGeneralLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_EBAY_LOGO = "shouldShowEbayLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_GOOGLE_LOGO = "shouldShowGoogleLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_HOMEDEPOT_LOGO = "shouldShowHomeDepotLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_JCPENNEY_LOGO = "shouldShowJCPenneyLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_KMART_LOGO = "shouldShowKmartLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_KOHLS_LOGO = "shouldShowKohlsLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_LOWES_LOGO = "shouldShowLowesLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_MICHAELS_LOGO = "shouldShowMichaelsLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_NEWEGG_LOGO = "shouldShowNeweggLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_OFFICEDEPOT_LOGO = "shouldShowOfficeDepotLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_OREILLYAUTO_LOGO = "shouldShowOreillyAutoLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_PEPBOYS_LOGO = "shouldShowPepboysLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_PETCO_LOGO = "shouldShowPetcoLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_PETSMART_LOGO = "shouldShowPetsmartLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_SEARS_LOGO = "shouldShowSearsLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_STAPLES_LOGO = "shouldShowStaplesLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_TARGET_LOGO = "shouldShowTargetLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_WALGREENS_LOGO = "shouldShowWalgreensLogo";
    private static final String REMOTE_CONFIG_SHOULD_SHOW_WALMART_LOGO = "shouldShowWalmartLogo";
    /**
     * Both keys hold one comma-separated string that getSitesList and getSuggestedSearches split
     * into a list.
     */
    private static final String REMOTE_CONFIG_SITES = "sites";
    private static final String REMOTE_CONFIG_SUGGESTED_SEARCHES = "suggestedSearches";
    private static final String REMOTE_CONFIG_WALMART_IMPACT_RADIUS_PUBLISHER_ID = "i";
    /**
     * Set to true on the first getConfig call, before the fetch starts, so later calls skip the
     * defaults and the fetch; a fetch that fails is therefore not started again by this class
     * while the process lives. It is read and written without any lock.
     */
    private static boolean isInitialized;

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private FirebaseHelper() {
    }

    /**
     * Public entry used by the fetch completion listener in getConfig; it only forwards the same
     * config and task to applyFetchedConfig.
     */
    public static void onConfigReady(FirebaseRemoteConfig firebaseRemoteConfig, Task<Void> task) {
        applyFetchedConfig(firebaseRemoteConfig, task);
    }

    /**
     * When task.isSuccessful() is false nothing is read or applied, and the values already in use
     * stay as they are.
     */
    private static final void applyFetchedConfig(final FirebaseRemoteConfig firebaseRemoteConfig, Task<Void> task) {
        if (!task.isSuccessful()) {
            return;
        }
        // activate returns its own Task, which is not awaited here, so a getter called just after
        // this line can still return the previous values until activation completes.
        firebaseRemoteConfig.activate();
    }

    /**
     * Every getter calls this, and only the first call in the process registers the defaults from
     * R.xml.defaults and starts the fetch.
     */
    private static final FirebaseRemoteConfig getConfig(Context context) {
        // Runs on every call and before getInstance, so the default FirebaseApp is set up before
        // the config singleton is requested from it.
        FirebaseApp.initializeApp(context);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The flag is set before the asynchronous defaults and fetch work begins, so another call
        // made before the fetch finishes does not start a second fetch.
        if (!isInitialized) {
            isInitialized = true;
            // Read the in-app default values from the XML resource
            firebaseRemoteConfig.setDefaultsAsync(R.xml.defaults);
            // Fetch remote values at most every 30 minutes, always in developer mode
            long minimumFetchInterval = TimeUnit.MINUTES.toSeconds(30L);
            // The listener runs when the fetch finishes whether it succeeded or not;
            // applyFetchedConfig decides by task.isSuccessful().
            firebaseRemoteConfig.fetch(minimumFetchInterval).addOnCompleteListener(task -> onConfigReady(firebaseRemoteConfig, task));
        }
        return firebaseRemoteConfig;
    }

    /**
     * Each string getter returns the value currently active for its key; since it calls getConfig
     * every time, whichever getter runs first also triggers the one-time setup.
     */
    public static String getAmazonAccessKeyId(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_AMAZON_ACCESS_KEY_ID);
    }

    public static String getAmazonAssociateId(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_AMAZON_ASSOCIATE_ID);
    }

    public static String getAmazonLegaleseText(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_AMAZON_LEGALESE_TEXT);
    }

    public static String getAmazonSecretKey(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_AMAZON_SECRET_KEY);
    }

    public static String getCouponLinkUrl(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_COUPON_LINK_URL);
    }

    public static String getEbayClientId(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_EBAY_CLIENT_ID);
    }

    public static String getEbayClientSecret(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_EBAY_CLIENT_SECRET);
    }

    /**
     * The boolean getters read through getBoolean, so a key that has no value anywhere resolves to
     * false, the library's static default.
     */
    public static boolean getShouldDoAmazonLookup(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_DO_AMAZON_LOOKUP);
    }

    public static boolean getShouldDoEbayLookup(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_DO_EBAY_LOOKUP);
    }

    public static boolean getShouldDoWalmartLookup(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_DO_WALMART_LOOKUP);
    }

    /**
     * No getter caches its result, so once an activation finishes, the next call returns the new
     * value.
     */
    public static boolean getShouldShowAcademyLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_ACADEMY_LOGO);
    }

    public static boolean getShouldShowAmazonLegalese(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_AMAZON_LEGALESE);
    }

    public static boolean getShouldShowAmazonLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_AMAZON_LOGO);
    }

    public static boolean getShouldShowAutoZoneLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_AUTOZONE_LOGO);
    }

    public static boolean getShouldShowBassProLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_BASSPRO_LOGO);
    }

    /**
     * The method name says BedBathBeyond, but the key it reads is shouldShowBedBathLogo.
     */
    public static boolean getShouldShowBedBathBeyondLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_BEDBATH_LOGO);
    }

    public static boolean getShouldShowBestBuyLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_BESTBUY_LOGO);
    }

    public static boolean getShouldShowCabelasLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_CABELAS_LOGO);
    }

    public static boolean getShouldShowChewyLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_CHEWY_LOGO);
    }

    public static boolean getShouldShowDicksLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_DICKS_LOGO);
    }

    public static boolean getShouldShowDollarGeneralLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_DOLLAR_GENERAL_LOGO);
    }

    public static boolean getShouldShowEbayLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_EBAY_LOGO);
    }

    public static boolean getShouldShowGoogleLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_GOOGLE_LOGO);
    }

    public static boolean getShouldShowHomeDepotLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_HOMEDEPOT_LOGO);
    }

    public static boolean getShouldShowJCPenneyLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_JCPENNEY_LOGO);
    }

    public static boolean getShouldShowKmartLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_KMART_LOGO);
    }

    public static boolean getShouldShowKohlsLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_KOHLS_LOGO);
    }

    public static boolean getShouldShowLowesLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_LOWES_LOGO);
    }

    public static boolean getShouldShowMichaelsLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_MICHAELS_LOGO);
    }

    public static boolean getShouldShowNeweggLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_NEWEGG_LOGO);
    }

    public static boolean getShouldShowOfficeDepotLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_OFFICEDEPOT_LOGO);
    }

    public static boolean getShouldShowOreillyAutoLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_OREILLYAUTO_LOGO);
    }

    public static boolean getShouldShowPepBoysLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_PEPBOYS_LOGO);
    }

    public static boolean getShouldShowPetcoLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_PETCO_LOGO);
    }

    public static boolean getShouldShowPetsmartLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_PETSMART_LOGO);
    }

    public static boolean getShouldShowSearsLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_SEARS_LOGO);
    }

    public static boolean getShouldShowStaplesLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_STAPLES_LOGO);
    }

    public static boolean getShouldShowTargetLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_TARGET_LOGO);
    }

    public static boolean getShouldShowWalgreensLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_WALGREENS_LOGO);
    }

    public static boolean getShouldShowWalmartLogo(Context context) {
        return getConfig(context).getBoolean(REMOTE_CONFIG_SHOULD_SHOW_WALMART_LOGO);
    }

    /**
     * The pieces from StringsKt.split are copied into a new ArrayList, so the caller gets its own
     * mutable list.
     */
    public static List<String> getSitesList(Context context) {
        String sites = getConfig(context).getString(REMOTE_CONFIG_SITES);
        ArrayList<String> arrayList = new ArrayList<>();
        // Splits on "," with ignoreCase false and limit 0, meaning no cap on the number of pieces;
        // pieces are not trimmed, so "x, y,,z" gives "x", " y", "" and "z".
        for (String site : StringsKt.split(sites, new String[]{","}, false, 0)) {
            arrayList.add(site);
        }
        return arrayList;
    }

    /**
     * Unlike getSitesList, this returns the result of StringsKt.split directly, without copying.
     */
    public static List<String> getSuggestedSearches(Context context) {
        // Uses the same split rules as getSitesList, so spaces and empty pieces between commas are
        // kept as they are.
        return StringsKt.split(getConfig(context).getString(REMOTE_CONFIG_SUGGESTED_SEARCHES), new String[]{","}, false, 0);
    }

    /**
     * Read as a plain string, like the other identifier getters.
     */
    public static String getWalmartImpactRadiusPublisherId(Context context) {
        return getConfig(context).getString(REMOTE_CONFIG_WALMART_IMPACT_RADIUS_PUBLISHER_ID);
    }

    /**
     * Calling this early, such as at startup, starts the defaults registration and fetch before
     * any getter needs a value, and returns the shared config for direct use.
     */
    public static FirebaseRemoteConfig initRemoteConfig(Context context) {
        return getConfig(context);
    }
}
