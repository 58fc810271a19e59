/*
 * Starts MainActivity through the package's launcher intent and checks its toolbar, search action,
 * two tabs and the full list of 114 chapters. It also checks that the app's default
 * uncaught-exception handler clears the application's user data.
 */
package org.gardarel.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.gardarel.quran.db.DiscernmentDatabase;
import org.gardarel.quran.meaning.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    @Test
    public void launcherIntentOpensTabsAndChapterList() throws Exception {
        Intent launcher = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("org.gardarel.quran.meaning");
        // The launcher's component class is loaded and narrowed to MainActivity; asSubclass throws
        // if the launcher points at any other activity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class), launcher)
                .setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A title set through the support action bar appears on this toolbar, which shows that the
        // toolbar serves as the activity's action bar.
        activity.getSupportActionBar().setTitle("title");
        assertEquals("title", String.valueOf(toolbar.getTitle()));
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).getActionView() instanceof SearchView);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Chapters", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Favorites", String.valueOf(tabs.getTabAt(1).getText()));

        RecyclerView list = activity.findViewById(R.id.surah_list);
        Waits.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(114, list.getAdapter().getItemCount());
    }

    @Test
    public void uncaughtExceptionClearsAppData() {
        Context context = ApplicationProvider.getApplicationContext();
        // The installed default handler is called directly on the test thread, and the
        // ActivityManager shadow records whether user data was cleared.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertTrue(shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
