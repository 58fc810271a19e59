/*
 * Search results screen. For a SEARCH intent it trims the "query" extra, picks a translation
 * language, and asks the chapter view model to search verses, surahs and translations. It shows
 * the query in a chip and stores it on the adapter. In every case it then attaches a
 * ResultsUpdateListener to the view model's search results, so the screen updates as results
 * arrive.
 */
package org.gardarel.quran;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import app.chapter.ChapterViewModel;

import com.google.android.material.chip.Chip;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import org.gardarel.quran.meaning.R;

import androidx.lifecycle.ViewModelProvider;

import app.ui.ResultsUpdateListener;
import app.ui.VerseAdapter;

public final class SearchResultsActivity extends AppCompatActivity {
    public static final int UNSET_FLAG;
    public ChapterViewModel chapterViewModel;
    public VerseAdapter adapter;

    static {
        UNSET_FLAG = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_results);
        this.chapterViewModel = new ViewModelProvider(this).get(ChapterViewModel.class);
        adapter = new VerseAdapter(this);

        // Only the SEARCH action starts a search; any other launch just attaches the results
        // observer below.
        if (Intrinsics.areEqual("android.intent.action.SEARCH", this.getIntent().getAction())) {
            String query = this.getIntent().getStringExtra("query");
            // A missing "query" extra skips the search and leaves the chip and adapter unchanged.
            if (query != null) {
                String q = StringsKt.trim(query).toString();
                ChapterViewModel viewModel = this.chapterViewModel;
                if (viewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }

                Configuration config = this.getResources().getConfiguration();
                // Takes the language of the first configured locale, cut to at most two letters;
                // for example, a French locale yields "fr".
                String language = androidx.core.os.ConfigurationCompat.getLocales(config).get(0).getLanguage();
                String languageCode = StringsKt.take(language, 2);
                // A stored "verse_translations" value wins. Without one, devices set to French
                // default to "fr" and every other language to "en". The file name is the package
                // name plus "_preferences", the androidx preference library's default file.
                String locale = String.valueOf(this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                        .getString("verse_translations", Intrinsics.areEqual(languageCode, "fr") ? "fr" : "en"));

                viewModel.searchVersesSurahsTranslations(q, locale);

                ((Chip)this.findViewById(R.id.search_query)).setText(q);
                // The adapter keeps the same trimmed text that was sent to the search.
                adapter.query = q;
            }
        }

        ChapterViewModel viewModel = this.chapterViewModel;
        if (viewModel != null) {
            // The observer is bound to this activity's lifecycle and receives each new results
            // value from the view model.
            ResultsUpdateListener observer = new ResultsUpdateListener(this);
            viewModel.searchResults.observe(this, observer);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

}
