package app.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;

import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.chapter.ChapterListFragment;
import app.data.Verse;
import app.favorites.FavoriteVersesAdapter;
import app.favorites.FavoriteVersesFragment;
import org.gardarel.quran.MainActivity;
import org.gardarel.quran.SearchResultsActivity;
import org.gardarel.quran.SettingsActivity;
import org.gardarel.quran.meaning.R;

import q0.n_2;

public final class ResultsUpdateListener implements com.google.android.material.tabs.c_2.b_2, n_2, Preference.d_2 {
    public final int kind;
    public final Object target;

    @Override
    public void a(Object obj) {
        // The kind is fixed by the constructor and decides which cast is applied to the target;
        // kind 4 lands in the default branch.
        switch (this.kind) {
            case 1:
                SearchResultsActivity searchResultsActivity = (SearchResultsActivity) this.target;
                List list = (List) obj;
                int defaultValue = SearchResultsActivity.defaultValue;
                i2.e_2.d(searchResultsActivity, "this$0");
                ((ProgressBar) searchResultsActivity.findViewById(R.id.progress_bar)).setVisibility(8);
                TextView searchResults = (TextView) searchResultsActivity.findViewById(R.id.search_results);
                i2.e_2.c(list, "versesSurahTranslations");
                // An empty list shows the "no results" text built with "." instead of the results
                // heading.
                searchResults.setText(!list.isEmpty() ? searchResultsActivity.getString(R.string.search_results)
                        : i2.e_2.g(searchResultsActivity.getString(R.string.no_search_results), "."));
                ((TextView) searchResultsActivity.findViewById(R.id.search_results_number)).setText(searchResultsActivity.getResources().getQuantityString(R.plurals.chapter_verses, list.size(), Integer.valueOf(list.size())));
                // With no results, the count line is hidden and the query chip loses its icon.
                if (list.isEmpty()) {
                    ((TextView) searchResultsActivity.findViewById(R.id.search_results_number)).setVisibility(8);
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
                    // The key joins chapter, chapter name and translator with "|". The same
                    // chapter in two translations gives two groups. LinkedHashMap keeps groups in
                    // the order they were first seen, and verses inside a group keep their
                    // incoming order.
                    String key = verse.chapter + "|" + verse.chapterName + "|" + verse.translator;
                    Object group = linkedHashMap.get(key);
                    if (group == null) {
                        group = new ArrayList();
                        linkedHashMap.put(key, group);
                    }
                    ((List) group).add(next);
                }
                VerseAdapter verseAdapter = searchResultsActivity.adapter;
                // The adapter must already exist when results arrive; a null adapter ends in a
                // throw.
                if (verseAdapter == null) {
                    i2.e_2.h("adapter");
                    throw null;
                }
                // The chapter list comes from the key set, so it follows the same first-seen group
                // order as the map.
                List chapterList = s2.e_2.t(linkedHashMap.keySet());
                // Both fields are replaced before notifyDataSetChanged so the adapter never
                // reports a mix of old groups and new keys.
                verseAdapter.verses = linkedHashMap;
                verseAdapter.chapters = chapterList;
                verseAdapter.notifyDataSetChanged();
                ExpandableListView expandableListView = (ExpandableListView) searchResultsActivity.findViewById(R.id.search_results_list);
                VerseAdapter verseAdapter2 = searchResultsActivity.adapter;
                if (verseAdapter2 != null) {
                    // Set the adapter only after its data is filled, so the first layout already
                    // shows the grouped results.
                    expandableListView.setAdapter(verseAdapter2);
                    return;
                } else {
                    i2.e_2.h("adapter");
                    throw null;
                }
            case 3:
                ChapterListFragment chapterListFragment = (ChapterListFragment) this.target;
                t0.h_2 pagedList = (t0.h_2) obj;
                int defaultFlag = ChapterListFragment.DEFAULT_FLAG;
                i2.e_2.d(chapterListFragment, "this$0");
                View view = chapterListFragment.H;
                ((ProgressBar) (view == null ? null : view.findViewById(R.id.progress_bar))).setVisibility(8);
                // A null list skips the adapter update but still hides the progress bar and shows
                // the bookmark button.
                if (pagedList != null) {
                    t0.i_2 chapterListAdapter = chapterListFragment.chapterListAdapter;
                    if (chapterListAdapter == null) {
                        i2.e_2.h("chapterListAdapter");
                        throw null;
                    }
                    // Submit the new list to the adapter's differ; diffing runs on its background executor
                    t0.a_2 differ = chapterListAdapter.c;
                    // The first list submitted fixes the g() flag. A later list whose flag differs
                    // is rejected while a current list or snapshot exists.
                    if (differ.e == null && differ.f == null) {
                        differ.d = pagedList.g();
                    } else if (pagedList.g() != differ.d) {
                        throw new IllegalArgumentException("AsyncPagedListDiffer cannot handle both contiguous and non-contiguous lists.");
                    }
                    // The counter rises on every submission, including a repeat of the same list,
                    // and is handed to the diff task.
                    int generation = ++differ.g;
                    t0.h_2 current = differ.e;
                    // Submitting the instance already shown does nothing beyond bumping the
                    // counter.
                    if (pagedList != current) {
                        t0.h_2 snapshot = differ.f;
                        // Nothing was shown before, so the list is installed directly with no
                        // diff.
                        if (current == null && snapshot == null) {
                            differ.e = pagedList;
                            pagedList.b(null, differ.h);
                            differ.a.c(0, pagedList.size());
                            differ.b(null, pagedList, null);
                        } else {
                            // Detach the callback from the current list and freeze it as the
                            // snapshot; lists whose i() is false are wrapped in t0.n_2 first.
                            if (current != null) {
                                current.n(differ.h);
                                t0.h_2 currentList = differ.e;
                                differ.f = !currentList.i() ? new t0.n_2<>(currentList) : currentList;
                                differ.e = null;
                            }
                            t0.h_2 previousSnapshot = differ.f;
                            // Diffing requires a snapshot and no current list.
                            if (previousSnapshot == null || differ.e != null) {
                                throw new IllegalStateException("must be in snapshot state to diff");
                            }
                            t0.h_2 newSnapshot = pagedList.i() ? pagedList : new t0.n_2<>(pagedList);
                            differ.b.a.execute(new t0.b_2(differ, previousSnapshot, newSnapshot, generation, pagedList, null));
                        }
                    }
                }
                // 0 is View.VISIBLE: the bookmark button is shown whether or not a list arrived.
                View bookmarkRoot = chapterListFragment.H;
                ((FloatingActionButton) (bookmarkRoot != null ? bookmarkRoot.findViewById(R.id.bookmark) : null)).setVisibility(0);
                return;
            default:
                FavoriteVersesFragment favoriteVersesFragment = (FavoriteVersesFragment) this.target;
                List list2 = (List) obj;
                int initialPosition = FavoriteVersesFragment.INITIAL_POSITION;
                i2.e_2.d(favoriteVersesFragment, "this$0");
                // Same grouping as the search results: one group per chapter, chapter name and
                // translator, in first-seen order.
                i2.e_2.c(list2, "versesSurahTranslations");
                // Group the verses by chapter, chapter name and translator
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                Iterator iterator2 = list2.iterator();
                while (iterator2.hasNext()) {
                    Object next2 = iterator2.next();
                    Verse verse2 = (Verse) next2;
                    String key2 = verse2.chapter + "|" + verse2.chapterName + "|" + verse2.translator;
                    Object group2 = linkedHashMap2.get(key2);
                    if (group2 == null) {
                        group2 = new ArrayList();
                        linkedHashMap2.put(key2, group2);
                    }
                    ((List) group2).add(next2);
                }
                FavoriteVersesAdapter favoriteVersesAdapter = favoriteVersesFragment.favoriteVersesAdapter;
                if (favoriteVersesAdapter == null) {
                    i2.e_2.h("favoriteVersesAdapter");
                    throw null;
                }
                List chapterList2 = s2.e_2.t(linkedHashMap2.keySet());
                favoriteVersesAdapter.verses = linkedHashMap2;
                favoriteVersesAdapter.chapters = chapterList2;
                // Notify only after both fields are replaced, then attach the adapter to the list
                // view.
                favoriteVersesAdapter.notifyDataSetChanged();
                View view2 = favoriteVersesFragment.H;
                ExpandableListView expandableListView2 = (ExpandableListView) (view2 == null ? null : view2.findViewById(R.id.favorite_verses));
                FavoriteVersesAdapter favoriteVersesAdapter2 = favoriteVersesFragment.favoriteVersesAdapter;
                if (favoriteVersesAdapter2 != null) {
                    expandableListView2.setAdapter(favoriteVersesAdapter2);
                    return;
                } else {
                    i2.e_2.h("favoriteVersesAdapter");
                    throw null;
                }
        }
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
