package com.pellafen.price.comparison;

import W3.d_2;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import y2.m_2;
import y2.o_2;

import z4.i_2;

/**
 * Singleton over one shared config instance. The string values of these constants must match the
 * key text in the bundled defaults XML. Some keys are a single letter, so change them only
 * together with that resource.
 */
public final class FirebaseHelper {
    public static final FirebaseHelper INSTANCE = new FirebaseHelper();
    private static final String REMOTE_CONFIG_AMAZON_ACCESS_KEY_ID = "akid";
    private static final String REMOTE_CONFIG_AMAZON_ASSOCIATE_ID = "a";
    private static final String REMOTE_CONFIG_AMAZON_LEGALESE_TEXT = "amazonLegaleseText";
    private static final String REMOTE_CONFIG_AMAZON_SECRET_KEY = "s";
    private static final String REMOTE_CONFIG_COUPON_LINK_URL = "couponLinkUrl";
    private static final String REMOTE_CONFIG_EBAY_CLIENT_ID = "e";
    private static final String REMOTE_CONFIG_EBAY_CLIENT_SECRET = "c";
    private static final String REMOTE_CONFIG_SHOULD_DO_AMAZON_LOOKUP = "shouldDoAmazonLookup";
    private static final String REMOTE_CONFIG_SHOULD_DO_EBAY_LOOKUP = "shouldDoEbayLookup";
    private static final String REMOTE_CONFIG_SHOULD_DO_WALMART_LOOKUP = "shouldDoWalmartLookup";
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
    private static final String REMOTE_CONFIG_SITES = "sites";
    private static final String REMOTE_CONFIG_SUGGESTED_SEARCHES = "suggestedSearches";
    private static final String REMOTE_CONFIG_WALMART_IMPACT_RADIUS_PUBLISHER_ID = "i";
    /**
     * Set before the one-time setup runs, so a setup that fails partway is never retried in this
     * process.
     */
    private static boolean isInitialized;

    private FirebaseHelper() {
    }

    /**
     * Completion callback for a fetch. All work is done in applyFetchedConfig.
     */
    public static void onConfigReady(V3.b_2 firebaseRemoteConfig, y2.h task) {
        applyFetchedConfig(firebaseRemoteConfig, task);
    }

    /**
     * When task.i() is false nothing is read or applied, and the values already in use stay as
     * they are.
     */
    private static final void applyFetchedConfig(final V3.b_2 firebaseRemoteConfig, y2.h task) {
        if (!task.i()) {
            return;
        }
        y2.h fetchedTask = firebaseRemoteConfig.d.b();
        y2.h activatedTask = firebaseRemoteConfig.e.b();
        android.support.v4.media.session.a_2.t0(fetchedTask, activatedTask).e(firebaseRemoteConfig.c, new F3.b_2(firebaseRemoteConfig, fetchedTask, activatedTask, 7));
    }

    /**
     * Every getter goes through here. The first call in a process loads the XML defaults and
     * starts a fetch. Later calls only look up the shared instance.
     */
    private final V3.b_2 getConfig(Context context) {
        q3.f_2.g(context);
        V3.b_2 firebaseRemoteConfig = ((V3.g_2) q3.f_2.c().b(V3.g_2.class)).c();
        // Runs once per process, no matter which getter or which Context comes first.
        if (!isInitialized) {
            isInitialized = true;
            Context configContext = firebaseRemoteConfig.a;
            // Read the in-app default values from the XML resource
            final HashMap hashMap = new HashMap();
            // I/O and parse errors are swallowed. Entries read before the failure are kept, so a
            // broken resource gives partial defaults, and a missing one gives none.
            try {
                Resources resources = configContext.getResources();
                if (resources != null) {
                    XmlPullParser xml = resources.getXml(R.xml.defaults);
                    String tagName = null;
                    String key = null;
                    String value = null;
                    // Event codes are the XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3
                    // END_TAG, 4 TEXT.
                    for (int eventType = xml.getEventType(); eventType != 1; eventType = xml.next()) {
                        if (eventType == 2) {
                            tagName = xml.getName();
                        } else if (eventType == 3) {
                            // An entry is stored only if both its key and its value text were
                            // seen; otherwise it is dropped. Resetting both stops a half entry
                            // leaking into the next one. A repeated key keeps the later value.
                            if (xml.getName().equals("entry")) {
                                if (key != null && value != null) {
                                    hashMap.put(key, value);
                                }
                                key = null;
                                value = null;
                            }
                            // Clearing the tag name stops whitespace text between elements from
                            // being taken as a key or value.
                            tagName = null;
                        } else if (eventType == 4 && tagName != null) {
                            // The hash test is only a fast path, and the equals check decides.
                            // Text under any other tag is ignored.
                            int hashCode = tagName.hashCode();
                            if (hashCode != 106079) {
                                if (hashCode == 111972721 && tagName.equals("value")) {
                                    value = xml.getText();
                                }
                            } else if (tagName.equals("key")) {
                                key = xml.getText();
                            }
                        }
                    }
                }
            } catch (IOException unused) {
            } catch (XmlPullParserException unused2) {
            }
            // All defaults are strings from the XML. If JSON building fails, no defaults are
            // installed and the getters fall back to whatever the config holds.
            try {
                JSONObject defaultsJson = new JSONObject(hashMap);
                W3.c_2 defaults = new W3.c_2(defaultsJson, W3.c_2.e, new JSONArray());
                W3.b_2 configCache = firebaseRemoteConfig.f;
                synchronized (configCache) {
                    configCache.c = android.support.v4.media.session.a_2.K(defaults);
                }
                configCache.d(defaults, false);
            } catch (JSONException unused3) {
            }
            // Fetch remote values at most every 30 minutes, always in developer mode
            long minimumFetchInterval = TimeUnit.MINUTES.toSeconds(30L);
            W3.f_2 fetchHandler = firebaseRemoteConfig.g;
            // With the developer-mode flag set, the interval is 0 and every start fetches.
            // Otherwise it is 30 minutes, which is 1800 seconds.
            long fetchInterval = fetchHandler.f.a.getBoolean("is_developer_mode_enabled", false) ? 0L : minimumFetchInterval;
            y2.h cachedTask = fetchHandler.d.b();
            o_2 fetchTask = cachedTask.e(fetchHandler.b, new d_2(fetchHandler, fetchInterval));
            J0.b_2 executor = y2.j_2.a;
            o_2 activateTask = new o_2();
            fetchTask.b.e(new m_2(executor, V3.a_2.k, activateTask));
            // getConfig does not wait for this chain. The first call returns while the fetch may
            // still be running.
            fetchTask.p();
            activateTask.b(new T.d_2(firebaseRemoteConfig, 2));
        }
        return firebaseRemoteConfig;
    }

    /**
     * Each getter below runs getConfig first, so any getter can trigger the one-time setup.
     */
    public final String getAmazonAccessKeyId(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_AMAZON_ACCESS_KEY_ID);
    }

    public final String getAmazonAssociateId(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_AMAZON_ASSOCIATE_ID);
    }

    public final String getAmazonLegaleseText(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_AMAZON_LEGALESE_TEXT);
    }

    public final String getAmazonSecretKey(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_AMAZON_SECRET_KEY);
    }

    public final String getCouponLinkUrl(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_COUPON_LINK_URL);
    }

    public final String getEbayClientId(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_EBAY_CLIENT_ID);
    }

    public final String getEbayClientSecret(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_EBAY_CLIENT_SECRET);
    }

    /**
     * Boolean getters follow. Their defaults come from the same XML, where each value is stored as
     * text.
     */
    public final boolean getShouldDoAmazonLookup(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_DO_AMAZON_LOOKUP);
    }

    public final boolean getShouldDoEbayLookup(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_DO_EBAY_LOOKUP);
    }

    public final boolean getShouldDoWalmartLookup(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_DO_WALMART_LOOKUP);
    }

    public final boolean getShouldShowAcademyLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_ACADEMY_LOGO);
    }

    public final boolean getShouldShowAmazonLegalese(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_AMAZON_LEGALESE);
    }

    public final boolean getShouldShowAmazonLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_AMAZON_LOGO);
    }

    public final boolean getShouldShowAutoZoneLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_AUTOZONE_LOGO);
    }

    public final boolean getShouldShowBassProLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_BASSPRO_LOGO);
    }

    public final boolean getShouldShowBedBathBeyondLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_BEDBATH_LOGO);
    }

    public final boolean getShouldShowBestBuyLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_BESTBUY_LOGO);
    }

    public final boolean getShouldShowCabelasLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_CABELAS_LOGO);
    }

    public final boolean getShouldShowChewyLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_CHEWY_LOGO);
    }

    public final boolean getShouldShowDicksLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_DICKS_LOGO);
    }

    public final boolean getShouldShowDollarGeneralLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_DOLLAR_GENERAL_LOGO);
    }

    public final boolean getShouldShowEbayLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_EBAY_LOGO);
    }

    public final boolean getShouldShowGoogleLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_GOOGLE_LOGO);
    }

    public final boolean getShouldShowHomeDepotLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_HOMEDEPOT_LOGO);
    }

    public final boolean getShouldShowJCPenneyLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_JCPENNEY_LOGO);
    }

    public final boolean getShouldShowKmartLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_KMART_LOGO);
    }

    public final boolean getShouldShowKohlsLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_KOHLS_LOGO);
    }

    public final boolean getShouldShowLowesLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_LOWES_LOGO);
    }

    public final boolean getShouldShowMichaelsLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_MICHAELS_LOGO);
    }

    public final boolean getShouldShowNeweggLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_NEWEGG_LOGO);
    }

    public final boolean getShouldShowOfficeDepotLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_OFFICEDEPOT_LOGO);
    }

    public final boolean getShouldShowOreillyAutoLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_OREILLYAUTO_LOGO);
    }

    public final boolean getShouldShowPepBoysLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_PEPBOYS_LOGO);
    }

    public final boolean getShouldShowPetcoLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_PETCO_LOGO);
    }

    public final boolean getShouldShowPetsmartLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_PETSMART_LOGO);
    }

    public final boolean getShouldShowSearsLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_SEARS_LOGO);
    }

    public final boolean getShouldShowStaplesLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_STAPLES_LOGO);
    }

    public final boolean getShouldShowTargetLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_TARGET_LOGO);
    }

    public final boolean getShouldShowWalgreensLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_WALGREENS_LOGO);
    }

    public final boolean getShouldShowWalmartLogo(Context context) {
        return getConfig(context).a(REMOTE_CONFIG_SHOULD_SHOW_WALMART_LOGO);
    }

    /**
     * The pieces from i_2.e0 are copied into a new ArrayList, so the caller gets its own mutable
     * list.
     */
    public final List<String> getSitesList(Context context) {
        String sites = getConfig(context).b(REMOTE_CONFIG_SITES);
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : (List<String>) i_2.e0(sites, new String[]{","})) {
            arrayList.add(str);
        }
        return arrayList;
    }

    /**
     * Unlike getSitesList, this returns the result of i_2.e0 directly, without copying.
     */
    public final List<String> getSuggestedSearches(Context context) {
        return i_2.e0(getConfig(context).b(REMOTE_CONFIG_SUGGESTED_SEARCHES), new String[]{","});
    }

    public final String getWalmartImpactRadiusPublisherId(Context context) {
        return getConfig(context).b(REMOTE_CONFIG_WALMART_IMPACT_RADIUS_PUBLISHER_ID);
    }

    /**
     * Runs the same one-time setup as the getters and returns the config, so setup can be started
     * before any value is read.
     */
    public final V3.b_2 initRemoteConfig(Context context) {
        return getConfig(context);
    }
}
