/*
 * Pairs the local recitations server with Android's download manager under Robolectric. route
 * redirects the app's https requests once per JVM. queued and request read the shadow download
 * manager's state. complete does the work the system does for a finished download, so tests decide
 * when and in which order downloads end.
 */
package org.gardarel.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Test side of stubs/recitations: the app's two https hosts go to it; queued downloads complete as Android would. */
final class Recitations {
    private Recitations() {
    }

    /** Sends https://api.quran.com and https://verses.quran.com to 127.0.0.1:port; other https hosts fail. */
    static synchronized void route(int port) {
        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws on a second call,
        // so a system property marks that it is installed. The port is still rewritten on every
        // call, because the handler reads it again for each connection.
        boolean installed = System.getProperty("recitations.port") != null; // once per JVM, whatever the class loader
        System.setProperty("recitations.port", String.valueOf(port));
        if (installed) {
            return;
        }
        // Returning null for other protocols leaves them to the default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals("api.quran.com") && !url.getHost().equals("verses.quran.com")) {
                    throw new IOException("no network here: " + url);
                }
                return new URL("http", "127.0.0.1", Integer.getInteger("recitations.port"), url.getFile()).openConnection();
            }
        });
    }

    /** The ids of the requests queued with the download manager. */
    static List<Long> queued(Context context) {
        List<Long> ids = new ArrayList<>();
        // An empty query matches every request, failed ones included, which is why a retried
        // download appears after the failed one.
        try (Cursor cursor = context.getSystemService(DownloadManager.class).query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        return ids;
    }

    static ShadowDownloadManager.ShadowRequest request(Context context, long id) {
        return shadowOf(shadowOf(context.getSystemService(DownloadManager.class)).getRequest(id));
    }

    /** Fetches the request's URI into its destination, marks it successful and broadcasts its completion. */
    static void complete(Context context, long id) throws IOException {
        ShadowDownloadManager.ShadowRequest request = request(context, id);
        File destination = new File(request.getDestination().getPath());
        destination.getParentFile().mkdirs();
        // The fetch goes through the routed handler, so the bytes come from the local server;
        // REPLACE_EXISTING lets a file already at the destination be overwritten.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the app's completion receiver before returning, so callers
        // can assert on the outcome right away.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
