/*
 * Shows the user's favorite verses. The favorite verse numbers are the `Int` values stored in the
 * "favorites" preferences file. `onCreate` sets up the preferences, the activity-scoped view model
 * and the adapter. `onCreateView` subscribes a `ResultsUpdateListener` to the view model's verse
 * list. `onStart` asks the view model to load those verses in the chosen translation language.
 * `onResume` resets the adapter to empty, attaches it to the list and then replays the current
 * result. `onDataChanged` repeats the load request made by `onStart`.
 */
package app.favorites

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.ResultsUpdateListener
import org.gardarel.quran.meaning.R

class FavoriteVersesFragment : Fragment(), FavoriteVersesAdapter.DataChangeListener {
    lateinit var viewModel: FavoriteViewModel
    lateinit var sharedPref: SharedPreferences
    lateinit var favoriteVersesAdapter: FavoriteVersesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a context, `onCreate` returns here and the view model and adapter stay unset.
        this.sharedPref = this.context?.getSharedPreferences(
            "favorites",
            Context.MODE_PRIVATE
        ) ?: return
        // Scoped to the activity, so the same instance and its last result outlive this fragment's
        // recreation.
        this.viewModel = this.activity?.let {
            ViewModelProvider(it)
                .get(FavoriteViewModel::class.java)
        }
            ?: throw Exception("Invalid activity")
        this.favoriteVersesAdapter = FavoriteVersesAdapter(this.context as Context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_favorite_verses, container, false)
        // Bound to the view lifecycle, so observation ends with the view rather than the fragment.
        this.viewModel.verses.observe(
            this.viewLifecycleOwner,
            ResultsUpdateListener(this)
        )

        return view
    }

    override fun onResume() {
        super.onResume()
        // Both lateinit fields are assigned before the adapter is attached, because the list
        // immediately reads `getGroupCount`.
        favoriteVersesAdapter.verses = emptyMap()
        favoriteVersesAdapter.chapters = emptyList()
        favoriteVersesAdapter.notifyDataSetChanged()
        view!!.findViewById<ExpandableListView>(R.id.favorite_verses).setAdapter(favoriteVersesAdapter)
        // The page is resumed only after it has been shown, so the load begun in onStart may already
        // have filled the adapter that was just cleared: hand its result over again.
        viewModel.verses.value?.let { ResultsUpdateListener(this).onChanged(it) }
    }

    override fun onStart() {
        super.onStart()
        // Only `Int` values count as favorites; keys and values of other types are ignored, and
        // order doesn't matter because the query sorts by verse number.
        val persistedVerses = this.sharedPref.all.values.filterIsInstance<Int>()
        // The first locale's language code, cut to two letters.
        val translationLanguage =
            ConfigurationCompat.getLocales(resources.configuration)[0].language.take(2)
        // Default preferences file of the application
        val preferences = (this.context as Context).let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }
        // A stored "verse_translations" preference wins; otherwise the default is "fr" when the
        // device language is French, and "en" for every other language.
        this.viewModel.setVersesSurahsTranslations(
            persistedVerses,
            preferences.getString("verse_translations", "fr".takeIf { translationLanguage == "fr" } ?: "en").toString()
        )
    }

    /**
     * Same request as `onStart`, so a change reported by the adapter reloads from the current
     * preferences.
     */
    override fun onDataChanged() {
        val persistedVerses = this.sharedPref.all.values.filterIsInstance<Int>()
        val translationLanguage =
            ConfigurationCompat.getLocales(resources.configuration)[0].language.take(2)
        // Default preferences file of the application
        val preferences = (this.context as Context).let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE)
        }
        this.viewModel.setVersesSurahsTranslations(
            persistedVerses,
            preferences.getString("verse_translations", "fr".takeIf { translationLanguage == "fr" } ?: "en").toString()
        )
    }

    companion object {
        const val INITIAL_POSITION = 0
    }
}
