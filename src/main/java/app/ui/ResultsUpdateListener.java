/*
 * One listener class serving five screens, each selected by its constructor: it observes search
 * results, paged chapter lists and favourite verses, names the main screen's tabs and flags a
 * settings change. The stored kind code picks the branch in onChanged, while onConfigureTab and
 * onPreferenceChange ignore it and cast the target directly, so an instance must only be
 * registered where its constructor's target fits. Both verse branches group a flat verse list into
 * an insertion-ordered map keyed by chapter number, name and translated name. They then hand that
 * map and its key list to the adapter, refresh it and attach it to an expandable list.
 */
package app.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;

import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.chapter.ChapterListFragment;
import app.model.Verse;
import app.favorites.FavoriteVersesAdapter;
import app.favorites.FavoriteVersesFragment;
import org.gardarel.quran.MainActivity;
import org.gardarel.quran.SearchResultsActivity;
import org.gardarel.quran.SettingsActivity;
import org.gardarel.quran.meaning.R;

import androidx.lifecycle.Observer;

public final class ResultsUpdateListener implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy, Observer, Preference.OnPreferenceChangeListener {
    /**
     * Kind codes: 0 main activity, 1 search results, 2 settings fragment, 3 chapter list, 4
     * favourites; each is set once by its constructor.
     */
    public final int kind;
    public final Object target;

    @Override
    public void onChanged(Object obj) {
        // Only kinds 1 and 3 have their own case; every other code falls to the default branch,
        // which casts the target to FavoriteVersesFragment.
        switch (this.kind) {
            case 1:
                SearchResultsActivity searchResultsActivity = (SearchResultsActivity) this.target;
                List list = (List) obj;
                ((ProgressBar) searchResultsActivity.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
                TextView searchResults = (TextView) searchResultsActivity.findViewById(R.id.search_results);
                searchResults.setText(!list.isEmpty() ? searchResultsActivity.getString(R.string.search_results)
                        : kotlin.jvm.internal.Intrinsics.stringPlus(searchResultsActivity.getString(R.string.no_search_results), "."));
                ((TextView) searchResultsActivity.findViewById(R.id.search_results_number)).setText(searchResultsActivity.getResources().getQuantityString(R.plurals.chapter_verses, list.size(), Integer.valueOf(list.size())));
                if (list.isEmpty()) {
                    ((TextView) searchResultsActivity.findViewById(R.id.search_results_number)).setVisibility(View.GONE);
                    ((Chip) searchResultsActivity.findViewById(R.id.search_query)).setChipIcon(null);
                }
                // Group the verses by chapter, chapter name and translator
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Iterator iterator = list.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Object next = iterator.next();
                    Verse verse = (Verse) next;
                    // For example chapter 2 named "A" with translation "B" gives the key "2|A|B".
                    // Verses sharing a key keep their incoming order within the group, and groups
                    // keep first-seen order because the map is a LinkedHashMap.
                    String key = verse.surahNumber + "|" + verse.surahName + "|" + verse.surahNameTranslation;
                    Object group = linkedHashMap.get(key);
                    if (group == null) {
                        group = new ArrayList();
                        linkedHashMap.put(key, group);
                    }
                    ((List) group).add(next);
                }
                VerseAdapter verseAdapter = searchResultsActivity.adapter;
                // The adapter must be set before results arrive; if it is null the helper throws
                // UninitializedPropertyAccessException naming "adapter", so the throw after it is
                // never reached.
                if (verseAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                // The chapter list is a new list of the keys in the map's order, so group position
                // i in the adapter matches the i-th key.
                List chapterList = kotlin.collections.CollectionsKt.toList(linkedHashMap.keySet());
                verseAdapter.verses = linkedHashMap;
                verseAdapter.chapters = chapterList;
                verseAdapter.notifyDataSetChanged();
                ExpandableListView expandableListView = (ExpandableListView) searchResultsActivity.findViewById(R.id.search_results_list);
                VerseAdapter resultListAdapter = searchResultsActivity.adapter;
                if (resultListAdapter != null) {
                    expandableListView.setAdapter(resultListAdapter);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
            case 3:
                ChapterListFragment chapterListFragment = (ChapterListFragment) this.target;
                androidx.paging.PagedList pagedList = (androidx.paging.PagedList) obj;
                View view = chapterListFragment.getView();
                ((ProgressBar) (view == null ? null : view.findViewById(R.id.progress_bar))).setVisibility(View.GONE);
                // A null paged list only skips the submission; the progress bar is still hidden.
                if (pagedList != null) {
                    androidx.paging.PagedListAdapter chapterListAdapter = chapterListFragment.chapterListAdapter;
                    if (chapterListAdapter == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("chapterListAdapter");
                        throw null;
                    }
                    // Submit the new list to the adapter's differ; diffing runs on its background executor
                    chapterListAdapter.submitList(pagedList);
                    // The counter rises on every submission, including a repeat of the same list,
                    // and is handed to the diff task.
                    // Submitting the instance already shown does nothing beyond bumping the
                    // counter.
                            // Diffing requires a snapshot and no current list.
                }
                // The bookmark button is shown whether or not a list arrived.
                View bookmarkRoot = chapterListFragment.getView();
                ((FloatingActionButton) (bookmarkRoot != null ? bookmarkRoot.findViewById(R.id.bookmark) : null)).setVisibility(View.VISIBLE);
                return;
            default:
                FavoriteVersesFragment favoriteVersesFragment = (FavoriteVersesFragment) this.target;
                List favoriteList = (List) obj;
                // Same grouping as the search results: one group per chapter, chapter name and
                // translator, in first-seen order.
                // Group the verses by chapter, chapter name and translator
                LinkedHashMap favoriteGroups = new LinkedHashMap();
                Iterator favoriteIterator = favoriteList.iterator();
                while (favoriteIterator.hasNext()) {
                    Object nextFavorite = favoriteIterator.next();
                    Verse favoriteVerse = (Verse) nextFavorite;
                    String favoriteKey = favoriteVerse.surahNumber + "|" + favoriteVerse.surahName + "|" + favoriteVerse.surahNameTranslation;
                    Object favoriteGroup = favoriteGroups.get(favoriteKey);
                    if (favoriteGroup == null) {
                        favoriteGroup = new ArrayList();
                        favoriteGroups.put(favoriteKey, favoriteGroup);
                    }
                    ((List) favoriteGroup).add(nextFavorite);
                }
                // Same precondition as the search branch: favoriteVersesAdapter must already be
                // initialised, or the helper throws naming that field.
                FavoriteVersesAdapter favoriteVersesAdapter = favoriteVersesFragment.favoriteVersesAdapter;
                if (favoriteVersesAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("favoriteVersesAdapter");
                    throw null;
                }
                List favoriteChapters = kotlin.collections.CollectionsKt.toList(favoriteGroups.keySet());
                favoriteVersesAdapter.verses = favoriteGroups;
                favoriteVersesAdapter.chapters = favoriteChapters;
                favoriteVersesAdapter.notifyDataSetChanged();
                View fragmentView = favoriteVersesFragment.getView();
                // The list view comes from the fragment's view; with no view, favoriteListView is
                // null and setAdapter throws, so updates must arrive while the view is created.
                ExpandableListView favoriteListView = (ExpandableListView) (fragmentView == null ? null : fragmentView.findViewById(R.id.favorite_verses));
                FavoriteVersesAdapter favoriteListAdapter = favoriteVersesFragment.favoriteVersesAdapter;
                if (favoriteListAdapter != null) {
                    favoriteListView.setAdapter(favoriteListAdapter);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("favoriteVersesAdapter");
                    throw null;
                }
        }
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Kind 0: the main screen's two tabs, the chapter list first and the favourites second.
        MainActivity mainActivity = (MainActivity) this.target;
        // Position 0 gets the chapters title and every other position the favourites title, so any
        // further tab would also read as favourites.
        tab.setText(mainActivity.getString(position == 0 ? R.string.tab_chapters : R.string.tab_favorites));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Kind 2: every new value is accepted, and the settings screen reports the change on Up.
        SettingsActivity.SettingsFragment settingsFragment = (SettingsActivity.SettingsFragment) this.target;
        // The flag is only raised here, never cleared; neither the preference nor the new value is
        // examined, so a change on any preference this listener is attached to counts.
        settingsFragment.resultChanged = true;
        return true;
    }

    public ResultsUpdateListener(SearchResultsActivity searchResultsActivity) {
        this.kind = 1;
        this.target = searchResultsActivity;
    }

    public ResultsUpdateListener(MainActivity mainActivity) {
        this.kind = 0;
        this.target = mainActivity;
    }

    public ResultsUpdateListener(FavoriteVersesFragment favoriteVersesFragment) {
        this.kind = 4;
        this.target = favoriteVersesFragment;
    }

    public ResultsUpdateListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.kind = 2;
        this.target = settingsFragment;
    }

    public ResultsUpdateListener(ChapterListFragment chapterListFragment) {
        this.kind = 3;
        this.target = chapterListFragment;
    }
}
