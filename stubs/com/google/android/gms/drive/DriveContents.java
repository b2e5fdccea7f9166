/*
 * Stand-in for Google Play services' DriveContents: the bytes of an opened file (read side), or
 * new contents collected in memory until DriveFolder.createFile writes them (write side).
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final byte[] read;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /** read: the opened file's bytes, null for new contents. */
    DriveContents(byte[] read) {
        this.read = read;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(read);
    }

    public OutputStream getOutputStream() {
        return written;
    }

    byte[] getWritten() {
        return written.toByteArray();
    }
}
