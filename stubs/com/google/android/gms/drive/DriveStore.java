// Part of the Google Drive stand-in (not served here): keeps items in a folder on this machine, one
// <id>.properties metadata file and one <id>.data contents file per item.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

final class DriveStore {
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    static final String ROOT_ID = "root";
    static final int NOT_FOUND = 1502;
    static final int BAD_REQUEST = 10;

    static final String TITLE = "title";
    static final String MIME = "mimeType";
    static final String DESCRIPTION = "description";
    static final String PARENT = "parent";
    static final String TRASHED = "trashed";
    static final String CREATED = "created";
    static final String MODIFIED = "modified";
    static final String CUSTOM = "custom.";
    /** Transient key naming the item while a query sorts it; never stored. */
    private static final String ID_KEY = "\u0000id";

    /** One lock for every drive folder, so app copies sharing a folder in one process stay consistent. */
    private static final Object LOCK = new Object();
    private static volatile File rootOverride;

    private final File root;
    private final File items;
    private final File scratch;

    DriveStore(Context context) {
        File r = rootOverride;
        if (r == null) r = new File(context.getApplicationContext().getFilesDir(), "drive-standin");
        root = r;
        items = new File(root, "items");
        scratch = new File(root, "scratch");
    }

    static void setRoot(File folder) {
        rootOverride = folder;
    }

    File root() {
        return root;
    }

    // ---- item operations (all under LOCK) ----

    DriveId rootFolder() throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            return new DriveId(ROOT_ID);
        }
    }

    DriveId createFolder(DriveId parent, MetadataChangeSet changes) throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            requireFolder(parent);
            if (changes == null || changes.title() == null) throw fail(BAD_REQUEST, "A folder needs a title");
            if (changes.mimeType() != null && !FOLDER_MIME.equals(changes.mimeType())) {
                throw fail(BAD_REQUEST, "A folder must have the folder MIME type");
            }
            String id = newId();
            Properties p = newItem(parent, changes);
            p.setProperty(MIME, FOLDER_MIME);
            writeMeta(id, p);
            return new DriveId(id);
        }
    }

    DriveId createFile(DriveId parent, MetadataChangeSet changes, DriveContents contents) throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            requireFolder(parent);
            if (contents == null || contents.driveId() != null || contents.isClosed()) {
                throw fail(BAD_REQUEST, "createFile needs unused contents from createContents");
            }
            if (changes != null && FOLDER_MIME.equals(changes.mimeType())) {
                throw fail(BAD_REQUEST, "Use createFolder for folders");
            }
            contents.close();
            String id = newId();
            Properties p = newItem(parent, changes);
            if (p.getProperty(TITLE) == null) p.setProperty(TITLE, "Untitled");
            if (p.getProperty(MIME) == null) p.setProperty(MIME, "application/octet-stream");
            moveInto(contents.file(), dataFile(id));
            writeMeta(id, p);
            return new DriveId(id);
        }
    }

    Metadata metadata(DriveId id) throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            return toMetadata(id.resourceId(), readMeta(id));
        }
    }

    MetadataBuffer query(Query query) throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            final List<Properties> metas = new ArrayList<>();
            File[] files = items.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (!name.endsWith(".properties")) continue;
                    String id = name.substring(0, name.length() - ".properties".length());
                    if (ROOT_ID.equals(id)) continue;
                    Properties p = load(f);
                    if (p == null) continue;
                    if (query == null || query.matches(p)) {
                        p.setProperty(ID_KEY, id);
                        metas.add(p);
                    }
                }
            }
            Comparator<Properties> order = query == null ? null : query.comparator();
            if (order != null) Collections.sort(metas, order);
            List<Metadata> result = new ArrayList<>();
            for (Properties p : metas) {
                result.add(toMetadata(p.getProperty(ID_KEY), p));
            }
            return new MetadataBuffer(result);
        }
    }

    DriveContents newContents() throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            return new DriveContents(DriveFile.MODE_WRITE_ONLY, null, scratchFile(), null);
        }
    }

    DriveContents open(DriveId id, int mode) throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            Properties p = readMeta(id);
            if (FOLDER_MIME.equals(p.getProperty(MIME))) throw fail(BAD_REQUEST, "A folder has no contents");
            if (mode == DriveFile.MODE_READ_ONLY) {
                File data = dataFile(id.resourceId());
                if (!data.exists()) writeBytes(data, new byte[0]);
                // The stream is opened now: a later commit replaces the file by rename, so this
                // reader keeps seeing the contents as they were when opened.
                try {
                    return new DriveContents(mode, id, data, new FileInputStream(data));
                } catch (IOException e) {
                    throw fail(NOT_FOUND, "Drive contents are missing: " + e.getMessage());
                }
            }
            if (mode == DriveFile.MODE_WRITE_ONLY) {
                return new DriveContents(mode, id, scratchFile(), null);
            }
            throw fail(BAD_REQUEST, "Unsupported open mode " + mode);
        }
    }

    void commit(DriveContents contents, MetadataChangeSet changes) throws ApiException {
        synchronized (LOCK) {
            ensureLayout();
            if (contents == null || contents.isClosed()) throw fail(BAD_REQUEST, "Contents already committed or closed");
            if (contents.driveId() == null) throw fail(BAD_REQUEST, "New contents are committed with createFile");
            if (contents.mode() != DriveFile.MODE_WRITE_ONLY) throw fail(BAD_REQUEST, "Contents were opened read-only");
            DriveId id = contents.driveId();
            Properties p = readMeta(id);
            contents.close();
            moveInto(contents.file(), dataFile(id.resourceId()));
            apply(p, changes);
            p.setProperty(MODIFIED, Long.toString(now(p)));
            writeMeta(id.resourceId(), p);
        }
    }

    void discard(DriveContents contents) {
        synchronized (LOCK) {
            if (contents == null) return;
            contents.close();
            File f = contents.file();
            if (f != null && f.getParentFile() != null && f.getParentFile().equals(scratch)) f.delete();
        }
    }

    // ---- helpers ----

    private void ensureLayout() throws ApiException {
        if (!items.isDirectory() && !items.mkdirs()) throw fail(BAD_REQUEST, "Cannot create drive folder " + items);
        if (!scratch.isDirectory() && !scratch.mkdirs()) throw fail(BAD_REQUEST, "Cannot create drive folder " + scratch);
        File rootMeta = metaFile(ROOT_ID);
        if (!rootMeta.exists()) {
            Properties p = new Properties();
            long t = System.currentTimeMillis();
            p.setProperty(TITLE, "My Drive");
            p.setProperty(MIME, FOLDER_MIME);
            p.setProperty(TRASHED, "false");
            p.setProperty(CREATED, Long.toString(t));
            p.setProperty(MODIFIED, Long.toString(t));
            writeMeta(ROOT_ID, p);
        }
    }

    private void requireFolder(DriveId id) throws ApiException {
        if (id == null) throw fail(BAD_REQUEST, "No parent folder");
        Properties p = readMeta(id);
        if (!FOLDER_MIME.equals(p.getProperty(MIME))) throw fail(BAD_REQUEST, id + " is not a folder");
    }

    private Properties newItem(DriveId parent, MetadataChangeSet changes) {
        Properties p = new Properties();
        long t = System.currentTimeMillis();
        p.setProperty(PARENT, parent.resourceId());
        p.setProperty(TRASHED, "false");
        p.setProperty(CREATED, Long.toString(t));
        p.setProperty(MODIFIED, Long.toString(t));
        apply(p, changes);
        return p;
    }

    private static void apply(Properties p, MetadataChangeSet changes) {
        if (changes == null) return;
        if (changes.title() != null) p.setProperty(TITLE, changes.title());
        if (changes.mimeType() != null) p.setProperty(MIME, changes.mimeType());
        if (changes.description() != null) p.setProperty(DESCRIPTION, changes.description());
        for (Map.Entry<CustomPropertyKey, String> e : changes.custom().entrySet()) {
            String key = CUSTOM + e.getKey().getVisibility() + "." + e.getKey().getKey();
            if (e.getValue() == null) p.remove(key);
            else p.setProperty(key, e.getValue());
        }
    }

    /** A modified time later than the stored one, even within the same millisecond. */
    private static long now(Properties p) {
        long t = System.currentTimeMillis();
        try {
            long old = Long.parseLong(p.getProperty(MODIFIED, "0"));
            if (t <= old) t = old + 1;
        } catch (NumberFormatException ignored) {
            // keep t
        }
        return t;
    }

    private Metadata toMetadata(String id, Properties p) {
        long modified;
        try {
            modified = Long.parseLong(p.getProperty(MODIFIED, "0"));
        } catch (NumberFormatException e) {
            modified = 0;
        }
        return new Metadata(new DriveId(id), new Date(modified), p.getProperty(TITLE),
                Boolean.parseBoolean(p.getProperty(TRASHED, "false")));
    }

    private Properties readMeta(DriveId id) throws ApiException {
        if (id == null) throw fail(NOT_FOUND, "No drive id");
        Properties p = load(metaFile(id.resourceId()));
        if (p == null) throw fail(NOT_FOUND, "Drive item not found: " + id);
        return p;
    }

    private static Properties load(File f) {
        if (!f.isFile()) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    private void writeMeta(String id, Properties p) throws ApiException {
        File tmp = scratchFile();
        try (OutputStream out = new FileOutputStream(tmp)) {
            p.store(out, "drive stand-in item " + id);
        } catch (IOException e) {
            tmp.delete();
            throw fail(BAD_REQUEST, "Cannot write metadata: " + e.getMessage());
        }
        moveInto(tmp, metaFile(id));
    }

    private void moveInto(File from, File to) throws ApiException {
        if (!from.exists()) {
            writeBytes(to, new byte[0]);
            return;
        }
        if (from.renameTo(to)) return;
        try {
            copy(from, to);
        } finally {
            from.delete();
        }
    }

    private void copy(File from, File to) throws ApiException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } catch (IOException e) {
            throw fail(BAD_REQUEST, "Cannot copy drive contents: " + e.getMessage());
        }
    }

    private void writeBytes(File to, byte[] bytes) throws ApiException {
        try (OutputStream out = new FileOutputStream(to)) {
            out.write(bytes);
        } catch (IOException e) {
            throw fail(BAD_REQUEST, "Cannot write drive contents: " + e.getMessage());
        }
    }

    private File scratchFile() throws ApiException {
        try {
            return File.createTempFile("contents", ".tmp", scratch);
        } catch (IOException e) {
            throw fail(BAD_REQUEST, "Cannot create scratch file: " + e.getMessage());
        }
    }

    private File metaFile(String id) {
        return new File(items, id + ".properties");
    }

    private File dataFile(String id) {
        return new File(items, id + ".data");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static ApiException fail(int code, String message) {
        return new ApiException(new Status(code, message));
    }
}
