/*
 * Uncaught exception handler that clears the application's user data, through ActivityManager on
 * KitKat and later, or by running the pm clear shell command on its own package on older releases.
 */
package app.ui

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import org.gardarel.quran.QuranApplication

class ClearDataExceptionHandler(private val application: QuranApplication) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Wipe the app's data after any uncaught exception
        application.clearApplicationData()
    }

    private fun Context.clearApplicationData() {
        try {
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .clearApplicationUserData()
            } else {
                Runtime.getRuntime().exec("pm clear $packageName")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
