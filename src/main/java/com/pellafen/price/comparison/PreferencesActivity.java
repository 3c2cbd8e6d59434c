/*
 * Hosts a RecyclerListFragment in fragment_container and forwards the add-site menu action to it.
 * onPostCreate creates and attaches the fragment only on a fresh start. onResume runs on every
 * resume: it refreshes the existing fragment, or creates one if the field is null, and then
 * commits a replace transaction with it.
 */
package com.pellafen.price.comparison;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

@SuppressLint("Registered")
public final class PreferencesActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion();
    public static final int PREFERENCES_ACTIVITY_REQUEST_CODE = 32;
    /**
     * Null until onPostCreate or onResume assigns it; after recreation with saved state
     * onPostCreate leaves it null, and onResume then creates a new one.
     */
    private RecyclerListFragment fragment;

    public static final class Companion {
        private Companion() {
        }
    }

    public final RecyclerListFragment getFragment() {
        return this.fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preferences);
        setTitle(getString(R.string.title_activity_preferences));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preferences, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_add_site) {
            // Opens the add dialog with an empty name and -1 as the position.
            this.fragment.showSiteDialog(R.string.title_add_site, "", -1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // A null bundle means a first creation; after recreation the fragment manager restores its
        // fragments, so none is added here.
        if (bundle == null) {
            this.fragment = new RecyclerListFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            RecyclerListFragment recyclerListFragment = this.fragment;
            Objects.requireNonNull(recyclerListFragment);
            // Put the preferences list into its container
            transaction.replace(R.id.fragment_container, recyclerListFragment);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RecyclerListFragment recyclerListFragment = this.fragment;
        if (recyclerListFragment != null) {
            // Refreshes the existing fragment's list before it is shown again.
            recyclerListFragment.notifyDataSetChanged();
        } else {
            this.fragment = new RecyclerListFragment();
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        RecyclerListFragment fragmentToShow = this.fragment;
        Objects.requireNonNull(fragmentToShow);
        // Runs on every resume, so the container always ends up holding this.fragment, even if a
        // restored fragment was there.
        transaction.replace(R.id.fragment_container, fragmentToShow);
        transaction.commit();
    }

    public final void setFragment(RecyclerListFragment recyclerListFragment) {
        this.fragment = recyclerListFragment;
    }
}
