/*
 * Keeps a short most-recently-used set of strings and mirrors it to SharedPreferences under the
 * keys keyPrefix-0 to keyPrefix-4. An access-ordered LinkedHashMap backs the set and evicts its
 * least recently used entry once it holds more than five. The constructor loads the stored values,
 * and each add rewrites every key from the set. getAll and the writes both walk the set through
 * ReverseCollection, so list index i always matches key keyPrefix-i.
 */
package com.pellafen.price.comparison;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecentCollection {

    private static final String DEFAULT_VALUE = "undefined";
    private static final int MAX_SIZE = 5;
    private SharedPreferences sharedPreferences;
    private final String keyPrefix;
    private final Collection<String> recentlyUsedSet;
    private final int maximumElements;

    private String getKeyName(final String keyPrefix, final int i) {
        return keyPrefix + "-" + i;
    }

    private Iterator<String> iterator() {
        final Collection<String> reverse = new ReverseCollection<>(recentlyUsedSet);
        return reverse.iterator();
    }

    public RecentCollection(final SharedPreferences sharedPreferences, final String keyPrefix) {
        // Access order (the true argument) means adding an element already present moves it to the
        // newest end. removeEldestEntry then drops the oldest entry whenever the size goes above
        // maximumElements.
        this.recentlyUsedSet = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>(32, 0.7f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                return size() > RecentCollection.this.maximumElements;
            }

            private static final long serialVersionUID = 5981585186515152080L;
        });
        this.sharedPreferences = sharedPreferences;
        this.keyPrefix = keyPrefix;
        this.maximumElements = MAX_SIZE;
        // This call must come after the field assignments. The eviction check reads
        // maximumElements, which is still 0 before they run, so every loaded value would be
        // evicted at once.
        readAllElementsFromDisk();
    }

    private void readAllElementsFromDisk() {
        recentlyUsedSet.clear();

        // Runs from the highest index down, so key 0 is inserted last and ends up at the newest
        // end of the access order. Missing keys return "undefined" and are skipped, and so is a
        // value that is literally "undefined".
        for (int i = maximumElements - 1; i >= 0; i--) {
            final String value = sharedPreferences.getString(getKeyName(keyPrefix, i), DEFAULT_VALUE);

            if (!value.equals(DEFAULT_VALUE)) {
                recentlyUsedSet.add(value);
            }
        }
    }

    private void writeAllElementsToDisk() {
        final Iterator<String> newestFirst = this.iterator();
        // Writes index 0 first and stops at maximumElements. Keys past the current count are left
        // untouched, and each put is applied on its own.
        for (int i = 0; (i < maximumElements) && newestFirst.hasNext(); ++i) {
            final String element = newestFirst.next();
            sharedPreferences.edit().putString(getKeyName(keyPrefix, i), element).apply();
        }
    }

    public void add(final String element) {
        recentlyUsedSet.add(element);
        writeAllElementsToDisk();
    }

    public void clear() {
        recentlyUsedSet.clear();
        // Remove the stored elements so that they are not read back later.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < maximumElements; i++) {
            editor.remove(getKeyName(keyPrefix, i));
        }
        editor.apply();
        writeAllElementsToDisk();
    }

    /**
     * Returns a fresh list in the same order the writes use, so element 0 is the value stored
     * under keyPrefix-0.
     */
    public ArrayList<String> getAll() {
        final ArrayList<String> elements = new ArrayList();
        final Iterator<String> newestFirst = this.iterator();
        while (newestFirst.hasNext()) {
            elements.add(newestFirst.next());
        }
        return elements;
    }
}
