package org.gardarel.quran;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.gardarel.quran.meaning.R;

import app.ui.ResultsUpdateListener;

/**
 * Hosts the settings fragment and tells the caller whether a setting changed.
 */
public final class SettingsActivity extends AppCompatActivity {

    public final SettingsFragment settingsFragment = new SettingsFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.settings, this.settingsFragment);
        fragmentTransaction.commit();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK (-1) is sent only when the fragment flagged a change. Otherwise the caller
            // gets the default result.
            if (this.settingsFragment.resultChanged) {
                this.setResult(RESULT_OK, new Intent());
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
            // Preferences can only be built once the fragment's own onCreate has run.
                // The parser is closed even when inflation throws.
            // rootKey must name a nested PreferenceScreen. A missing key also ends up in the
            // exception, since null fails the instanceof check.
                // Checking for a pending message 1 first keeps repeated calls from queuing it
                // twice.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // If the XML has no verse_translations entry, the listener is simply not attached.
            Preference translations = this.findPreference("verse_translations");
            if (translations != null) {
                translations.setOnPreferenceChangeListener(new ResultsUpdateListener(this));
            }
        }


    }
}
