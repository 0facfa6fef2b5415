// Stand-in for Drive's DriveContents (not served here): a read stream over a stored file, or a write stream into a scratch file that a commit/create moves into the drive.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final int mode;
    private final DriveId driveId; // null for new contents (createContents)
    private final File file;       // stored data (read) or scratch file (write)
    private InputStream in;
    private OutputStream out;
    private boolean closed;

    DriveContents(int mode, DriveId driveId, File file, InputStream openedForReading) {
        this.mode = mode;
        this.driveId = driveId;
        this.file = file;
        this.in = openedForReading;
    }

    /** Only for contents opened read-only. */
    public synchronized InputStream getInputStream() {
        checkOpen();
        if (mode != DriveFile.MODE_READ_ONLY) throw new IllegalStateException("Contents were not opened for reading");
        return in;
    }

    /** Only for new contents or contents opened write-only. */
    public synchronized OutputStream getOutputStream() {
        checkOpen();
        if (mode != DriveFile.MODE_WRITE_ONLY) throw new IllegalStateException("Contents were not opened for writing");
        if (out == null) {
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("Cannot write drive contents: " + file, e);
            }
        }
        return out;
    }

    int mode() {
        return mode;
    }

    DriveId driveId() {
        return driveId;
    }

    File file() {
        return file;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    /** Closes any open stream and marks the contents used up. */
    synchronized void close() {
        closed = true;
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
            // already closed by the caller
        }
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
            // already closed by the caller
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("Contents have already been committed or closed");
    }
}
