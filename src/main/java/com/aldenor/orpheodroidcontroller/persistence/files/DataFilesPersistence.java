/*
 * Turns a source URI into a local file, copying it on first request and reusing it afterwards,
 * then calls the handler once on the calling thread with the result. The local name is only the
 * last path segment of the URI, so two URIs that end in the same file name share one file. A zip
 * archive is also unpacked once into its own folder. Failures are logged and reported to the
 * handler as a null SourceDB.
 */
package com.aldenor.orpheodroidcontroller.persistence.files;

import android.content.Context;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps sources as files under the external files dir (assets/&lt;file name&gt;), copying a
 * missing one from its file: or http(s): URI; a .zip is also unpacked to zips/&lt;name&gt;/.
 */
public class DataFilesPersistence implements IDataPersistence {

    private static final String TAG = "DataFilesPersistence";

    private final File root;

    public DataFilesPersistence(Context context) {
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the app's internal
        // files dir is used then.
        root = external != null ? external : context.getFilesDir();
    }

    @Override
    public void getSourceByUri(String uri, PersistenceHandler handler) {
        File file = null;
        try {
            file = fetch(uri);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot get source " + uri, e);
        }
        SourceDB sourceDB = null;
        if (file != null) {
            sourceDB = new SourceDB();
            sourceDB.setUri(uri);
            sourceDB.setFilePath(file.getAbsolutePath());
        }
        handler.onSuccessLoadSource(sourceDB);
    }

    /**
     * The local file of the source, copied first when missing; null when it can't be had.
     */
    private File fetch(String uri) throws IOException {
        if (uri == null) {
            return null;
        }
        URI parsed = URI.create(uri);
        String scheme = parsed.getScheme();
        String path = parsed.getPath();
        // A URI without a scheme, or an opaque one such as "mailto:x" whose path is null, gives no
        // file.
        if (scheme == null || path == null) {
            return null;
        }
        String name = new File(path).getName();
        if (name.isEmpty()) {
            return null;
        }
        File target = new File(root, "assets/" + name);
        // A file that already exists is reused without any check of its content.
        if (!target.exists()) {
            InputStream in;
            if ("file".equalsIgnoreCase(scheme)) {
                File source = new File(parsed);
                if (!source.isFile()) {
                    return null;
                }
                in = new FileInputStream(source);
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                // Only 2xx responses are accepted; for example, 404 / 100 = 4, so a 404 gives
                // null.
                if (connection.getResponseCode() / 100 != 2) {
                    connection.disconnect();
                    return null;
                }
                in = connection.getInputStream();
            } else {
                return null;
            }
            // try-with-resources closes the file or network stream even when saving fails.
            try (InputStream input = in) {
                save(input, target);
            }
        }
        // For "tour.zip" the folder is zips/tour. It is unpacked only while that folder does not
        // exist.
        if (name.endsWith(".zip")) {
            File folder = new File(root, "zips/" + name.substring(0, name.length() - 4));
            if (!folder.exists()) {
                unzip(target, folder);
            }
        }
        return target;
    }

    private static void save(InputStream in, File target) throws IOException {
        // Creates the assets folder on first use.
        target.getParentFile().mkdirs();
        copy(in, target);
    }

    /**
     * Unpacks the zip into the destination folder; entries that would land outside it are skipped.
     */
    private static void unzip(File zip, File destination) throws IOException {
        // The trailing separator keeps a path such as zips/tour2/x from passing as inside
        // zips/tour.
        String prefix = destination.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(destination, entry.getName());
                if (!out.getCanonicalPath().startsWith(prefix)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    // copy reads the ZipInputStream only to the end of the current entry and does
                    // not close it, so the loop can go on to the next entry.
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Truncates any existing file and writes in 8 KiB chunks until the stream ends; the caller
     * closes the input.
     */
    private static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
