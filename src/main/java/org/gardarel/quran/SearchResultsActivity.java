package org.gardarel.quran;

import android.content.res.Configuration;
import android.os.Bundle;

import chapter.ChapterViewModel;
import app.chapter.SearchVersesContinuation;

import com.google.android.material.chip.Chip;

import e.f_2;

import g3.i_2;
import g3.j_2;

import i2.e_2;

import org.gardarel.quran.meaning.R;

import q0.q_2;
import q0.r_2;

import app.ui.ResultsUpdateListener;
import ui.SearchResultsAdapter;

public final class SearchResultsActivity extends f_2 {
    public static final int UNSET_FLAG;
    public ChapterViewModel chapterViewModel;
    public SearchResultsAdapter adapter;

    static {
        UNSET_FLAG = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_results);
        q_2 provider = (new r_2(this)).a(ChapterViewModel.class);
        e_2.c(provider, "ViewModelProvider(this)[ChapterViewModel::class.java]");
        this.chapterViewModel = (ChapterViewModel)provider;
        adapter = new SearchResultsAdapter(this);

        // Only search intents carry a query. Other launches just observe the results.
        if (e_2.a("android.intent.action.SEARCH", this.getIntent().getAction())) {
            String query = this.getIntent().getStringExtra("query");
            if (query != null) {
                String q = i_2.K(query).toString();
                ChapterViewModel viewModel = this.chapterViewModel;
                if (viewModel == null) {
                    e_2.h("viewModel");
                    throw null;
                }

                // The saved verse_translations choice wins. Without one, the default is "fr" or
                // "en", depending on the device's first locale.
                Configuration config = this.getResources().getConfiguration();
                e_2.c(config, "resources.configuration");
                String language = d0.b_2.a(config).a.get(0).getLanguage();
                e_2.c(language, "ConfigurationCompat.getLocales(configuration)[0].language");
                String languageCode = j_2.L(language, 2);
                // packageName + "_preferences" is the default shared preferences file, the same
                // one the settings screen writes.
                String locale = String.valueOf(this.getSharedPreferences(this.getPackageName() + "_preferences", 0)
                        .getString("verse_translations", e_2.a(languageCode, "fr") ? "fr" : "en"));
                e_2.d(q, "query");

                // Results are not returned here. They arrive through searchResults, which is
                // observed below.
                t2.f_2.l(d.b_2.f(viewModel), null, 0, new SearchVersesContinuation(viewModel, q, locale, null), 3, null);

                ((Chip)this.findViewById(R.id.search_query)).setText(q);
                // The adapter gets the same query text that the chip shows.
                adapter.query = q;
            }
        }

        ChapterViewModel viewModel = this.chapterViewModel;
        if (viewModel != null) {
            ResultsUpdateListener observer = new ResultsUpdateListener(this);
            // Registered on every launch, whether or not it was a search.
            viewModel.searchResults.d(this, observer);
        } else {
            e_2.h("viewModel");
            throw null;
        }
    }

}
