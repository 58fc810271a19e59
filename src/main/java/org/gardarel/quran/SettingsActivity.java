package org.gardarel.quran;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import e.a_2;
import e.f_2;

import i2.e_2;

import org.gardarel.quran.meaning.R;

import app.ui.ResultsUpdateListener;

/**
 * Hosts the settings fragment and tells the caller whether a setting changed.
 */
public final class SettingsActivity extends f_2 {

    public final SettingsFragment settingsFragment = new SettingsFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        FragmentManager fragmentManager = this.n();
        FragmentTransaction fragmentTransaction = (new BackStackRecord(fragmentManager));
        fragmentTransaction.f(R.id.settings, this.settingsFragment);
        fragmentTransaction.c();
        a_2 actionBar = this.r();
        if (actionBar != null) {
            actionBar.m(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        e_2.d(item, "item");
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK (-1) is sent only when the fragment flagged a change. Otherwise the caller
            // gets the default result.
            if (this.settingsFragment.resultChanged) {
                this.setResult(-1, new Intent());
            }
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * resultChanged is read by the activity when the user leaves through Up.
     */
    public static final class SettingsFragment extends PreferenceFragmentCompat {

        public static final int UNSET_FLAG;
        public boolean resultChanged;

        static {
            UNSET_FLAG = 0;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceManager preferenceManager = this.Y;
            // Preferences can only be built once the fragment's own onCreate has run.
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = this.n();
            preferenceManager.e = true;
            u0.e_2 inflater = new u0.e_2(context, preferenceManager);
            XmlResourceParser xml = context.getResources().getXml(R.xml.root_preferences);
            Preference preference;
            try {
                preference = inflater.c(xml, (PreferenceGroup)null);
            } finally {
                // The parser is closed even when inflation throws.
                xml.close();
            }
            PreferenceScreen rootScreen = (PreferenceScreen)preference;
            Preference selected = rootScreen;
            selected.p(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.d;
            if (editor != null) {
                editor.apply();
            }
            boolean result = false;
            preferenceManager.e = false;
            // rootKey must name a nested PreferenceScreen. A missing key also ends up in the
            // exception, since null fails the instanceof check.
            if (rootKey != null) {
                selected = rootScreen.E(rootKey);
                if (!(selected instanceof PreferenceScreen)) {
                    String message = "Preference object with key " + rootKey + " is not a PreferenceScreen";
                    throw new IllegalArgumentException(message);
                }
            }

            PreferenceScreen preferenceScreen = (PreferenceScreen)selected;
            PreferenceManager preferenceManager2 = this.Y;
            PreferenceGroup found = preferenceManager2.g;
            // Setting the same screen again leaves result false, so no rebind is requested.
            if (preferenceScreen != found) {
                if (found != null) {
                    found.s();
                }

                preferenceManager2.g = preferenceScreen;
                result = true;
            }

            if (result && preferenceScreen != null) {
                this.a0 = true;
                // Checking for a pending message 1 first keeps repeated calls from queuing it
                // twice.
                if (this.b0 && !this.d0.hasMessages(1)) {
                    this.d0.obtainMessage(1).sendToTarget();
                }
            }

            // If the XML has no verse_translations entry, the listener is simply not attached.
            Preference translations = (ListPreference)this.g("verse_translations");
            if (translations != null) {
                translations.i = new ResultsUpdateListener(this);
            }
        }


    }
}
