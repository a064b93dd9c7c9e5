/*
 * Accepts a file when hidden files are shown or its name does not begin with a dot.
 */
package com.pelvorix.fs;

/** Decides which files a list shows: by default all but hidden ones (names starting with "."). */
public class FileObjectFilter {
    private final boolean showHidden;

    public FileObjectFilter() {
        this(false);
    }

    public FileObjectFilter(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public boolean accept(FileObject file) {
        // Only the name is tested, not the path, so a plain-named file inside a hidden folder
        // still passes.
        return showHidden || !file.getName().startsWith(".");
    }
}
