// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: no server. It holds the in-app
// defaults read from an XML resource; a fetch completes without new values, so activate has
// nothing to activate and every getter answers from the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    /** Whether and when the stand-in last went to its (empty) server. */
    private boolean fetched;
    private long lastFetchElapsedMillis;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * The instance of the default FirebaseApp, which must have been initialised.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces the defaults with the entries of an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}. The
     * defaults are in place when this returns; the task is already complete.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context configContext = context;
        final HashMap hashMap = new HashMap();
        // I/O and parse errors are swallowed. Entries read before the failure are kept, so a
        // broken resource gives partial defaults, and a missing one gives none.
        try {
            Resources resources = configContext.getResources();
            if (resources != null) {
                XmlPullParser xml = resources.getXml(resourceId);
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
        synchronized (this) {
            defaults.clear();
            defaults.putAll(hashMap);
        }
        return Tasks.forResult(null);
    }

    /** The value for the key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    /**
     * True for "1", "true", "t", "yes", "y" and "on" (any case); false for anything else and for
     * a missing key.
     */
    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && TRUE_VALUES.contains(value.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Fetches at most once per minimum interval; within it the cached (empty) result is used. The
     * stand-in's server has no values, so either way the task succeeds and nothing new arrives.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            boolean cacheValid = fetched && now - lastFetchElapsedMillis < minimumFetchIntervalInSeconds * 1000L;
            if (!cacheValid) {
                fetched = true;
                lastFetchElapsedMillis = now;
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Makes fetched values active. No fetch ever brings values here, so the result is false:
     * nothing new was activated.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
