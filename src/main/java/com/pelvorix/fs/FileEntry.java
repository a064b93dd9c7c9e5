package com.pelvorix.fs;

/** One entry of a file system the app browses: its path, name and whether it is a folder. */
public class FileEntry {
    private final String path;
    private final String name;
    private final boolean directory;

    public FileEntry(String path, String name, boolean directory) {
        this.path = path;
        this.name = name;
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
