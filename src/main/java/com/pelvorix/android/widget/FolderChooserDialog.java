/*
 * A FileChooserDialog at full width whose extra methods map onto the parent's: setShowFiles(false)
 * turns on folder-only listing, and getCurrentFolder returns the browsed folder.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

/** The folder chooser of the settings screen: a FileChooserDialog whose browsed folder is chosen. */
public class FolderChooserDialog extends FileChooserDialog {
    public FolderChooserDialog(Context context, String startPath, FileObjectFilter filter, int selectionMode) {
        super(context, startPath, filter, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setShowFiles(boolean showFiles) {
        // Inverts the flag, so showing files means folderOnly is false, and the list reloads at
        // once.
        setFolderOnly(!showFiles);
    }

    /** Kept for the caller; the chosen folder is always the one being browsed. */
    public void setSelectionMode(int selectionMode) {
    }

    public FileObject getCurrentFolder() {
        return getCurrentDirectory();
    }
}
