/*
 * Shows one chapter's verses in a list, opens a bottom sheet for a long-pressed verse, and plays
 * or downloads per-verse audio. onCreate asks the activity-scoped ChapterViewModel for the chapter
 * in the saved or locale-derived translation, and onCreateView observes the result. Touches arrive
 * through onVerseTouch, which records the verse and feeds the event to a gesture detector whose
 * handlers read those fields. playAudio plays the next local MP3, or starts an AudioDownloadTask
 * when the file is missing. enqueueDownload records each DownloadManager id in downloadIds, and
 * downloadReceiver, registered only between onResume and onPause, resumes playback once every id
 * has ended.
 */
package app.chapter

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.model.Verse
import app.ui.ActivityTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.l4digital.fastscroll.FastScrollRecyclerView
import org.gardarel.quran.ChapterActivity
import org.gardarel.quran.meaning.R
import java.io.File
import java.io.InputStream
import java.util.concurrent.Executors
import kotlin.properties.Delegates

class ChapterFragment : Fragment(), VerseListAdapter.VerseTouchListener {

    companion object {
        /**
         * Maps each reciter display name to the id stored under "reciter_id" in the "audio"
         * preferences. playAudio uses that id as a folder in the audio path, and setupBottomSheet
         * searches the map by value to preselect the spinner, so its keys must match the spinner's
         * names exactly.
         */
        val reciterIds = mapOf(
            "Abdulbasit Abdussamad" to 1,
            "Mohamed Siddiq al-Minshawi" to 8,
            "Abdul Rahman Al Sudais" to 3,
            "Sa`ud ash-Shuraym" to 10,
            "Mishary Rashid Alafasy" to 7
        )
    }

    /**
     * Zero-based chapter index read from the arguments; every path, download and view-model call
     * adds one, so index 0 means chapter 1. If the argument is absent, the first read throws
     * IllegalStateException.
     */
    var surahNumber by Delegates.notNull<Int>()
    var chapterVersesNumber by Delegates.notNull<Int>()
    /**
     * Text of the last touched verse; showVerseDialog splits it on blank lines and shows the third
     * part, so it needs at least three parts.
     */
    var selectedVerse by Delegates.notNull<String>()
    /**
     * Id of the last touched verse, used as the favorites key and handed to the activity on a tap.
     */
    var selectedVerseId by Delegates.notNull<Int>()
    /**
     * Verse number of the file the next playAudio call plays; it advances after each start, so 5
     * plays 5.mp3 and leaves 6.
     */
    var audioVerseNumber = 1
    /**
     * List position scrolled to the top when playback starts, advanced together with
     * audioVerseNumber; a long press resets both only while the player exists and is idle.
     */
    var scrollPosition = 0
    var selectedVerseNumber = 1
    var pendingVerseIndex = 0
    var selectedVerseIndex = -1

    lateinit var viewModel: ChapterViewModel
    lateinit var gestureDetector: GestureDetector
    lateinit var verseListAdapter: VerseListAdapter
    lateinit var verseTranslations: List<Verse>
    lateinit var layoutManager: LinearLayoutManager
    lateinit var bookmarkPreferences: SharedPreferences
    lateinit var favoritePreferences: SharedPreferences
    lateinit var audioPreferences: SharedPreferences
    lateinit var smoothScroller: RecyclerView.SmoothScroller
    lateinit var dialogView: View
    lateinit var bottomSheet: BottomSheetDialog
    lateinit var downloadManager: DownloadManager
    /**
     * Ids of queued downloads not yet reported finished; an empty list marks the end of the whole
     * batch.
     */
    val downloadIds = ArrayList<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { surahNumber = it.getInt("org.lightquest.quran.ui.chapter.CHAPTER_NUMBER") }

        // Scoped to the activity, so fragments of the same activity share one view model; a
        // detached fragment throws here.
        viewModel = ViewModelProvider(activity ?: throw Exception("Invalid Activity")).get(ChapterViewModel::class.java)

        // Update the list of verses based on language. Default to french language if french is the language of the app, default to english language otherwise. Used for families of languages, not very precise for languages like chinese and portuguese.
        val fragmentContext = context as Context
        val language = ConfigurationCompat.getLocales(resources.configuration)[0].language
        val sharedPreferences = fragmentContext.getSharedPreferences(fragmentContext.packageName + "_preferences",
            Context.MODE_PRIVATE)
        // The view model receives the one-based chapter number, e.g. index 1 loads chapter 2.
        viewModel.setVersesSurahsTranslations(
            surahNumber + 1,
            sharedPreferences.getString("verse_translations", if (language.take(2) == "fr") "fr" else "en").toString()
        )

        verseListAdapter = VerseListAdapter(context as Context, this)
        layoutManager = LinearLayoutManager(context)

        activity?.let {
            bookmarkPreferences = it.getSharedPreferences(getString(R.string.bookmark_preferences), Context.MODE_PRIVATE)
            favoritePreferences = it.getSharedPreferences("favorites", Context.MODE_PRIVATE)
            audioPreferences = it.getSharedPreferences("audio", Context.MODE_PRIVATE)
            // Scrolls a target verse to the top of the list rather than the nearest edge.
            smoothScroller = TopSmoothScroller(context)
            // Must run before showVerseDialog or setDownloading, which both read dialogView.
            setupBottomSheet()

            downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true claims the gesture; without it the detector reports no long press
                // or tap-up for the sequence.
                override fun onDown(e: MotionEvent?) = true
                override fun onLongPress(e: MotionEvent) {
                    selectedVerseNumber = verseTranslations[selectedVerseIndex].verseNumber
                    // Rows whose verseNumber is 0 open no sheet.
                    if (selectedVerseNumber != 0) {
                        val mediaPlayer = (activity as ChapterActivity).mediaPlayer
                        // With a null player the comparison is false, so only an existing, idle
                        // player lets the pressed verse become the playback start.
                        if (mediaPlayer?.isPlaying == false) {
                            audioVerseNumber = selectedVerseNumber
                            scrollPosition = selectedVerseIndex
                        }
                        pendingVerseIndex = selectedVerseIndex
                        showVerseDialog()
                    }
                }

                // A tap passes the verse id to the activity and flips its bars between shown and
                // hidden.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val chapterActivity = activity as ChapterActivity
                    chapterActivity.verseId = selectedVerseId
                    if (chapterActivity.barsVisible) chapterActivity.hideBars() else chapterActivity.showBars()
                    return true
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_chapter, container, false)
        // The font and view go to VersesLoadedCallback; observing with viewLifecycleOwner stops
        // delivery once this view is destroyed.
        val font = Typeface.createFromAsset(view.context?.assets, "fonts/QCF_BSML.TTF")
        viewModel.versesResult.observe(
            viewLifecycleOwner,
            VersesLoadedCallback(this, view, font)
        )

        return view
    }

    override fun onPause() {
        super.onPause()
        // Stores the first fully visible position, which is -1 when no row is fully visible.
        bookmarkPreferences.edit()
            .putInt("bookmark_chapter_position", layoutManager.findFirstCompletelyVisibleItemPosition()).apply()
        (activity as ChapterActivity).run {
            // Leaving the screen stops audio and resets the activity's audio controls.
            mediaPlayer?.reset()
            resetAudioControls(false)
        }
        // Pairs with the registration in onResume; completions arriving while unregistered are
        // replayed there from downloadIds.
        context?.unregisterReceiver(downloadReceiver)
        bottomSheet.dismiss()
        // Puts the sheet back to its audio panel, but downloadIds is kept so pending downloads are
        // checked again on resume.
        setDownloading(false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Builds a fresh dialogView and bottomSheet, replacing the previous instances before the
        // sheet is shown again.
        setupBottomSheet()
        // 5859: request code of the external storage permission request
        if (requestCode == 5859 && grantResults.isNotEmpty())
            // When granted, the sheet reopens and playAudio runs again, now passing the permission
            // check and starting the download.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showVerseDialog()
                playAudio()
            } else (activity as ChapterActivity).run {
                // On refusal a long snackbar explains that audio cannot be downloaded, with its
                // text forced to white.
                Snackbar.make(
                    findViewById(android.R.id.content),
                    getString(R.string.downloading_audio_files_impossible),
                    Snackbar.LENGTH_LONG
                ).apply {
                    ((view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView.setTextColor(
                        android.graphics.Color.WHITE
                    )
                }.show()
            }
    }

    override fun onResume() {
        super.onResume()

        context?.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Downloads that ended while the receiver was unregistered are handled now.
        downloadIds.toList().forEach {
            // Iterates a copy, because the receiver removes ids from downloadIds while handling
            // them and would otherwise break the loop; ids still running match no status branch
            // and stay queued.
            downloadReceiver.onReceive(context, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, it))
        }
        (activity as ChapterActivity).run {
            // Reloads translations with the same rule as onCreate, then clears the flag so the
            // reload and toast happen once per change.
            if (settingsChanged) {
                val fragmentContext = context as Context
                val language = ConfigurationCompat.getLocales(resources.configuration)[0].language
                val sharedPreferences = fragmentContext.getSharedPreferences(fragmentContext.packageName + "_preferences",
                    Context.MODE_PRIVATE)
                viewModel.setVersesSurahsTranslations(
                    surahNumber + 1,
                    sharedPreferences.getString("verse_translations", if (language.take(2) == "fr") "fr" else "en").toString()
                )
                Toast.makeText(context,
                    getString(R.string.translations_preference_change),
                    Toast.LENGTH_SHORT
                ).show()
                settingsChanged = false
            }
        }
    }

    override fun onVerseTouch(
        event: MotionEvent,
        verseId: Int,
        verse: String,
        verseIndex: Int,
        verseNumber: Int
    ) {
        selectedVerseId = verseId
        selectedVerse = verse
        gestureDetector.onTouchEvent(event)
        // The detector sees the event before the index is stored; a long press fires after a
        // delay, so it reads the index set by the same press.
        selectedVerseIndex = verseIndex
    }

    /**
     * Any duration string other than "long" gives a short toast.
     */
    fun showToast(message: String, duration: String = "long") =
        Toast.makeText(context, message, if (duration == "long") Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

    /**
     * Uses the app's external files directory when external storage is mounted, otherwise the
     * internal files directory.
     */
    fun getFilesDirPath(): String =
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            requireActivity().getExternalFilesDir(null)!!.absolutePath
        else requireActivity().filesDir.absolutePath

    /**
     * Builds <files dir>/<chapter>/<reciter id>/<verse>.mp3, e.g. index 1, reciter 7, verse 3
     * gives .../2/7/3.mp3.
     */
    fun playAudio() {
        // Plays selected verse if already downloaded.
        val path =
            "${getFilesDirPath()}${File.separator}${surahNumber + 1}${File.separator}${audioPreferences.getInt(
                "reciter_id",
                1
            )}${File.separator}$audioVerseNumber.mp3"

        // For an existing file the sheet hides and the list scrolls to scrollPosition before both
        // counters advance, so the following call targets the next verse.
        if (File(path).exists()) {
            bottomSheet.hide()
            view?.findViewById<FastScrollRecyclerView>(R.id.recycler_view)?.let { recyclerView ->
                (recyclerView.layoutManager as LinearLayoutManager).run {
                    smoothScroller.targetPosition = scrollPosition
                    startSmoothScroll(smoothScroller)
                    scrollPosition++
                    audioVerseNumber++
                }
            }
            // Prepares the MediaPlayer and starts it when ready.
            val chapterActivity = activity as ChapterActivity
            try {
                // reset returns the player to idle so setDataSource is allowed; prepareAsync
                // returns at once and ChapterPreparedListener is called when the player is ready.
                chapterActivity.mediaPlayer?.run {
                    reset()
                    setDataSource(path)
                    setOnPreparedListener(ChapterPreparedListener(chapterActivity))
                    prepareAsync()
                    setOnCompletionListener(ChapterCompletionListener(this@ChapterFragment, chapterActivity))
                }
            } catch (e: Exception) {
                // Errors from setting the source or preparing are only logged, and no playback
                // starts.
                Log.d("Test", "Audio error exception: ${e.message}")
            }
        } else {
            // Downloads the audio files. Prompts the user for external storage permission if needed.
            val connectivityManager =
                (context as Context).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A network counts only if it offers cellular, Wi-Fi or Ethernet transport; before API
            // 23 the deprecated NetworkInfo types are checked instead.
            val hasInternetConnection =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    activeNetwork != null && (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                } else {
                    @Suppress("DEPRECATION")
                    connectivityManager.activeNetworkInfo?.run {
                        type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI
                                || type == ConnectivityManager.TYPE_ETHERNET
                    } == true
                }
            if (hasInternetConnection) {
                // Only API 23 to 28 needs the runtime check; earlier releases grant it at install
                // and later ones need none for app-specific storage.
                val hasExternalStoragePermission =
                    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.P)
                        (context as Context).checkPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Process.myPid(),
                            Process.myUid()
                        ) == PackageManager.PERMISSION_GRANTED
                    else true

                // Keeps the screen on and switches the sheet to its downloading panel before the
                // task starts.
                if (hasExternalStoragePermission) {
                    (activity as ChapterActivity).setKeepScreenOn(true)
                    val downloadChapterNumber = surahNumber + 1
                    setDownloading(true)

                    // New thread, handled by a single thread executor.
                    val executorService = Executors.newSingleThreadExecutor()
                    // Each call makes its own executor; shutdown lets the submitted task finish
                    // and then frees the thread.
                    executorService.execute(
                        AudioDownloadTask(
                            this,
                            downloadChapterNumber

                        )
                    )
                    executorService.shutdown()
                } else {
                    bottomSheet.hide()
                    val shouldProvideRationale =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            (activity as ChapterActivity).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        else false

                    // When a rationale is due, an indefinite snackbar shows the request and its OK
                    // action goes to VerseActionListener; otherwise the system dialog appears,
                    // answered in onRequestPermissionsResult.
                    if (shouldProvideRationale) {
                        (activity as ChapterActivity).run {
                            Snackbar.make(
                                findViewById(android.R.id.content),
                                getString(R.string.external_storage_access_required),
                                Snackbar.LENGTH_INDEFINITE
                            ).apply {
                                (view as ViewGroup).getChildAt(0).apply {
                                    (this as SnackbarContentLayout).messageView.setTextColor(
                                        android.graphics.Color.WHITE
                                    )
                                }
                            }.setAction(
                                "OK",
                                VerseActionListener(
                                    this@ChapterFragment,
                                    3
                                )
                            ).show()
                        }
                    } else {
                        requestStoragePermission()
                    }
                }
            } else showToast(getString(R.string.no_internet_connection))
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it, even on failure.
     */
    fun readStream(stream: InputStream) =
        stream.bufferedReader().use { it.readText() }

    fun requestStoragePermission() {
        requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            5859
        )
    }

    fun showVerseDialog() {
        dialogView.findViewById<TextView>(R.id.verse_info).let {
            // Shows the third blank-line-separated part of the verse text; fewer parts throw
            // IndexOutOfBoundsException.
            selectedVerse.split("\n\n").also { string -> it.text = string[2] }
        }
        // A stored 0 or a missing key means the verse is not a favorite, so the button offers to
        // add it.
        dialogView.findViewById<Button>(R.id.favorite_button).let {
            it.text = getString(
                if (favoritePreferences.getInt(
                        selectedVerseId.toString(),
                        0
                    ) == 0
                ) R.string.favorite_add else R.string.favorite_remove
            )
        }
        bottomSheet.show()
    }

    /**
     * Each call creates a new sheet and wires its buttons to VerseActionListener with distinct
     * integer codes.
     */
    fun setupBottomSheet() {
        dialogView = View.inflate(context, R.layout.bottom_sheet, null)
        bottomSheet = ChapterBottomSheet(context as Context)
        bottomSheet.setContentView(dialogView)
        dialogView.findViewById<Button>(R.id.share_button).setOnClickListener(
            VerseActionListener(
                this,
                0
            )
        )
        dialogView.findViewById<Button>(R.id.favorite_button).setOnClickListener(
            VerseActionListener(
                this,
                1
            )
        )
        dialogView.findViewById<ImageView>(R.id.play_icon).setOnClickListener(
            VerseActionListener(
                this,
                2
            )
        )
        dialogView.findViewById<Spinner>(R.id.reciters).run {
            val reciterNames = arrayOf(
                "Abdulbasit Abdussamad",
                "Mohamed Siddiq al-Minshawi",
                "Abdul Rahman Al Sudais",
                "Sa`ud ash-Shuraym",
                "Mishary Rashid Alafasy"
            )
            val adapter = ArrayAdapter(context, R.layout.reciters_item, reciterNames)
            this.adapter = adapter
            // Preselects the name whose id equals the saved one, default 1; first throws if the
            // saved id is not in the map.
            setSelection(
                adapter.getPosition(
                    reciterIds.filter { it.value ==  audioPreferences.getInt("reciter_id", 1)}.keys.first())
            )
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) = audioPreferences.edit().run {
                    // Saves the chosen reciter's id, which the next playAudio call places in the
                    // file path.
                    putInt("reciter_id", reciterIds[parent!!.getItemAtPosition(position) as String]!!)
                    apply()
                }
            }
        }
    }

    /**
     * The file lands at getExternalFilesDir(subPath)/fileName, e.g. "2/7" and "3.mp3" give the
     * same path playAudio checks when storage is mounted.
     */
    fun enqueueDownload(uri: Uri, subPath: String, fileName: String) {
        downloadIds.add(
            downloadManager.enqueue(
                DownloadManager.Request(uri).apply {
                    // Downloads may use mobile or Wi-Fi but not roaming, and show no system
                    // notification.
                    setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                    setAllowedOverRoaming(false)
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                    setDestinationInExternalFilesDir(context, subPath, fileName)
                }
            )
        )
    }

    val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != null &&
                intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE
            ) {
                val downloadQuery: DownloadManager.Query = DownloadManager.Query()
                // A missing extra yields 0, which matches no queued id.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                downloadQuery.setFilterById(downloadId)
                // Ignores completions for ids this fragment did not queue.
                val filteredList = downloadIds.filter { it == downloadId }
                if (filteredList.count() > 0) {
                    (context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(downloadQuery).use { cursor ->
                        if (cursor.moveToFirst()) {
                            if (cursor.count > 0) {
                                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                                // Pending or running ids match neither branch and stay in
                                // downloadIds.
                                when (status) {
                                    // Playback restarts when the last outstanding id ends and
                                    // has succeeded. When it has failed, the sheet returns to its
                                    // normal state with a message.
                                    DownloadManager.STATUS_SUCCESSFUL -> {
                                        // Only the last outstanding id restores the audio panel
                                        // and calls playAudio, which now finds the file.
                                        downloadIds.remove(downloadId)
                                        if (downloadIds.isEmpty()) {
                                            setDownloading(false)
                                            playAudio()
                                        }
                                    }
                                    DownloadManager.STATUS_FAILED -> {
                                        // Logs the failure reason, then removes the id like a
                                        // success would.
                                        Log.d("Test", "Download error: ${cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))}")
                                        downloadIds.remove(downloadId)
                                        if (downloadIds.isEmpty()) {
                                            (activity as ChapterActivity).setKeepScreenOn(false)
                                            ActivityTask(this@ChapterFragment).run()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun setDownloading(downloading: Boolean) {
        // Exactly one of the two panels is visible: the downloading panel while downloading, the
        // audio panel otherwise.
        dialogView.findViewById<LinearLayout>(R.id.audio).visibility = if (downloading) View.GONE else View.VISIBLE
        dialogView.findViewById<LinearLayout>(R.id.downloading).visibility = if (downloading) View.VISIBLE else View.GONE
    }

    class TopSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * SNAP_TO_START aligns the target row's top with the list's top.
         */
        override fun getVerticalSnapPreference() = SNAP_TO_START
    }
}
