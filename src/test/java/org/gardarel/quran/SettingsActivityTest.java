package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import java.util.Calendar;

import org.gardarel.quran.db.DiscernmentDatabase;
import org.gardarel.quran.meaning.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingFrenchReturnsOkAndChapterReloadsInFrench() {
        ActivityController<ChapterActivity> chapter = Robolectric.buildActivity(ChapterActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), ChapterActivity.class).putExtra("NUMBER", 1)).setup();
        ChapterActivity activity = chapter.get();
        // The subtitle is set only once the chapter has loaded, so the test waits for it before
        // comparing.
        Waits.idleUntil(() -> activity.getSupportActionBar().getSubtitle() != null);
        assertEquals("1. The Opener", activity.getSupportActionBar().getSubtitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The same request intent builds both settings activities below, so each one starts the
        // way the chapter launched it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        settings.settingsFragment.findPreference("verse_translations").performClick();
        // Runs the looper so that the list dialog opened by the click is shown and ShadowDialog
        // can return it; the item clicked next is position 1, which the stored "fr" below shows to
        // be French.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.settingsFragment.resultChanged);
        // The value is read from packageName plus "_preferences", the default preferences file
        // that androidx preferences write to.
        assertEquals("fr", ApplicationProvider.getApplicationContext()
                .getSharedPreferences("org.gardarel.quran.meaning_preferences", 0).getString("verse_translations", null));
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Pausing, handing over the result and resuming follows the order in which a real return
        // from a started activity reaches the chapter; the toast checked below appears only after
        // the resume.
        chapter.pause();
        shadowOf(activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        chapter.resume();
        assertEquals("Translation language changed", ShadowToast.getTextOfLatestToast());
        // The wait ends only when the reload shows the French title. String.valueOf turns a null
        // subtitle during the reload into "null", so the comparison never throws.
        Waits.idleUntil(() -> "1. L'ouverture".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
    }

    @Test
    public void aboutAndContributionShowCopyrightYears() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The end year comes from the clock at run time, so the expected text follows the same
        // rule as the screens: from 2020 up to the current year.
        String copyright = "\u00A9 2020 - " + Calendar.getInstance().get(Calendar.YEAR)
                + " Example Foundation. All rights reserved.";

        shadowOf(main).clickMenuItem(R.id.action_about);
        // The activity is built from the intent that the menu click started, so it gets exactly
        // the extras the main screen sent.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("version 0.9.81", text(about, R.id.version));
        assertEquals(copyright, text(about, R.id.copyrights));

        shadowOf(main).clickMenuItem(R.id.action_contribution);
        Activity contribution = Robolectric.buildActivity(ContributionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(copyright, text(contribution, R.id.copyrights));
    }
}
