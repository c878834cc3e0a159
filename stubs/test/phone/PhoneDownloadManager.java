/*
 * Phone stand-in: the DownloadManager really fetching what the app enqueues. Robolectric keeps the
 * request; this fetches its URI (through the JVM's proxy, so from stubs/data_server.py) into its
 * destination on a worker thread, sets its size, bytes so far and status, and then broadcasts
 * ACTION_DOWNLOAD_COMPLETE on the main thread, as the phone would. Its query answers the sizes
 * to getInt too, as the phone's does. The app targets SDK 28, so the phone gives it the legacy
 * external storage, where a download may go to any folder.
 */
package phone;

import android.app.DownloadManager;
import android.os.Environment;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(DownloadManager.class)
public class PhoneDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        final long id = super.enqueue(request);
        final ShadowRequest shadow = Shadow.extract(request);
        shadow.setTotalSize(-1);
        shadow.setStatus(DownloadManager.STATUS_RUNNING);
        final Uri uri = shadow.getUri();
        final File destination = new File(shadow.getDestination().getPath());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                long bytes = fetch(uri.toString(), destination);
                if (bytes >= 0) {
                    shadow.setTotalSize(bytes);
                    shadow.setBytesSoFar(bytes);
                    shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } else {
                    shadow.setStatus(DownloadManager.STATUS_FAILED);
                }
                final Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        RuntimeEnvironment.getApplication().sendBroadcast(done);
                    }
                });
            }
        }, "download-" + id).start();
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                // Robolectric's cursor gives the status to getInt and the sizes to getLong only
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }

    /** A request on a phone that gives the app the legacy external storage. */
    @Implements(DownloadManager.Request.class)
    public static class PhoneRequest extends ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = new File(Environment.getExternalStorageDirectory(), dirType);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
            }
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    /** The number of bytes written, or -1 when the server did not deliver the file. */
    private static long fetch(String url, File destination) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            destination.getParentFile().mkdirs();
            long total = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; total += n) {
                    out.write(buffer, 0, n);
                }
            }
            return total;
        } catch (Exception e) {
            return -1;
        }
    }
}
