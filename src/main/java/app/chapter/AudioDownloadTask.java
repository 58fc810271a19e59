/*
 * Finds the audio files for one chapter and for the reciter saved in the fragment's audio
 * preferences, then passes each file not yet on disk to fragment.enqueueDownload. The HTTP
 * response body is read by fragment.readStream and parsed as JSON with an "audio_files" array.
 * Files go under the fragment's files directory, in a chapter/reciter subfolder. Any exception,
 * including unset preferences, is logged and ends with an ActivityTask posted to the UI thread.
 */
package app.chapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import app.ui.ActivityTask;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AudioDownloadTask implements Runnable {
	public final ChapterFragment fragment;
	public final int chapterNumber;

	public AudioDownloadTask(ChapterFragment fragment, int chapterNumber) {
		this.fragment = fragment;
		this.chapterNumber = chapterNumber;
	}

	@Override
	public final void run() {
		try {
			SharedPreferences sharedPrefAudio = fragment.audioPreferences;
			if (sharedPrefAudio == null) {
				Intrinsics.throwUninitializedPropertyAccessException("sharedPrefAudio");
				throw null;
			}
			// Reciter 1 is used when none has been saved.
			int reciterId = sharedPrefAudio.getInt("reciter_id", 1);
			// For chapter 2 and reciter 7 this is "2/7", the same folder used both for the
			// existence check and for enqueueDownload.
			String downloadSubfolder = chapterNumber + File.separator + reciterId;
			String urlString = "https://api.quran.com/api/v4/quran/recitations/" + reciterId + "?chapter_number=" + chapterNumber;

			URL url = new URL(urlString);
			URLConnection urlConnection = url.openConnection();
			// A connection that is not HTTP leaves this null, so nothing is read and no download
			// is queued.
			HttpURLConnection httpConnection = urlConnection instanceof HttpURLConnection ? (HttpURLConnection) urlConnection : null;
			String readStream;

			if (httpConnection != null) {
				httpConnection.setReadTimeout(10000);
				httpConnection.setConnectTimeout(15000);
				httpConnection.connect();
			}

			InputStream inputStream = null;

			if (httpConnection != null) {
				inputStream = httpConnection.getInputStream();
			}

			if (inputStream != null) {
				readStream = fragment.readStream(inputStream);
				JSONArray verses = (new JSONObject(readStream)).getJSONArray("audio_files");
				final int length = verses.length();

				if (length > 0) {
					int i = 0;

					while (true) {
						int next = i + 1;
						String verseKey = verses.getJSONObject(i).getString("verse_key");

						// The file name keeps only the part after the first colon, so verse_key
						// "2:255" gives "255.mp3"; a key with no colon is used whole.
						int index = kotlin.text.StringsKt.indexOf(verseKey, ':', 0, false);
						if (index != -1) {
							verseKey = verseKey.substring(index + 1, verseKey.length());
						}

						String fileName = Intrinsics.stringPlus(verseKey, ".mp3");
						File audioFile = new File(fragment.getFilesDirPath() + File.separator + downloadSubfolder + File.separator + fileName);

						// Files already on disk are skipped, so running the task again queues only
						// the missing verses.
						if (!audioFile.exists()) {
							urlString = "https://verses.quran.com/" + verses.getJSONObject(i).getString("url");
							Uri downloadUri = Uri.parse(urlString);
							fragment.enqueueDownload(downloadUri, downloadSubfolder, fileName);
						}

						if (next >= length) {
							break;
						}

						i = next;
					}
				}
			}
		} catch (Exception e) {
			// An entry that fails stops the loop, so the entries after it are not processed.
			// getActivity returns null once the fragment is detached, and the UI task is then
			// dropped.
			Log.d("Test", String.valueOf(e.getMessage()));
			Activity activity = fragment.getActivity();  // getActivity()
			if (activity != null) {
				activity.runOnUiThread(new ActivityTask(fragment));
			}
		}
	}
}
