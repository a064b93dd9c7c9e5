/*
 * Lets resolve return either a FileObject or an ApkFile under one type that gives the path.
 */
package com.pelvorix.fs;

/** A file known by its path. */
public interface FileEntry {
    String getPath();
}
