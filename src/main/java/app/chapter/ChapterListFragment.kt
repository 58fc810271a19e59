/*
 * Shows the chapter list in a RecyclerView and opens a chapter when a row is tapped. onCreate
 * fetches the activity-scoped ChapterViewModel first, because onCreateView builds the adapter and
 * observes pagedChapters through a ResultsUpdateListener bound to this fragment. The fragment is
 * its adapter's click listener and starts ChapterActivity with the tapped number, while the
 * bookmark button hands off to a VerseActionListener.
 */
package app.chapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ResultsUpdateListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.gardarel.quran.ChapterActivity
import org.gardarel.quran.MainActivity
import org.gardarel.quran.meaning.R

class ChapterListFragment : Fragment(), ChapterListAdapter.ChapterClickListener {
    /**
     * Public and set only in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chapterListAdapter: ChapterListAdapter
    private lateinit var viewModel: ChapterViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        chapterListAdapter = ChapterListAdapter(context as Context, this)
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed, even
        // if the fragment itself lives on.
        viewModel.pagedChapters.observe(viewLifecycleOwner, ResultsUpdateListener(this))

        val rootView = inflater.inflate(R.layout.fragment_chapter_list, container, false)
        rootView.findViewById<RecyclerView>(R.id.surah_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = chapterListAdapter
            setHasFixedSize(true)
        }
        rootView.findViewById<FloatingActionButton>(R.id.bookmark).setOnClickListener(
            VerseActionListener(
            this
        )
        )
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModelProvider is keyed on the activity, so every fragment of that activity gets
        // the same ChapterViewModel instance.
        viewModel = activity?.run {
            ViewModelProvider(this).get(ChapterViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }
    override fun onChapterClick(chapterNumber: Int) {
        (activity as MainActivity).apply {
            startActivity(
                Intent(
                    this@ChapterListFragment.context,
                    ChapterActivity::class.java
                ).putExtra("NUMBER", chapterNumber)
            )
            // Called right after startActivity so that these animations apply to this transition.
            overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
}
