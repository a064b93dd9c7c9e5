/*
 * Wraps a java.io.File and reads name, absolute path and type from it on each call, so the type
 * reflects the disk at that moment; a missing path reads as FILE.
 */
package com.pelvorix.fs;

import java.io.File;

/** A file or folder of the local file system. */
public class FileObject implements FileEntry {
    public enum FileType {
        FILE, FOLDER;

        public boolean isDirectory() {
            return this == FOLDER;
        }
    }

    protected final File file;

    public FileObject(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    public FileType getFileType() {
        return file.isDirectory() ? FileType.FOLDER : FileType.FILE;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow the wrapped File, which compares the paths as given, so a
        // relative and an absolute form of one file are not equal.
        return o instanceof FileObject && ((FileObject) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
