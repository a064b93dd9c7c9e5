/*
 * Lists a folder's parent as ".." and its children, sorted and passed through the filter, in a
 * ListView that is the dialog's content. Tapping a folder reopens the list there; tapping a file
 * does nothing. open is the one place that changes current, entries and the adapter, so entries
 * always mirrors the shown names by position. setFolderOnly reloads the current folder, and show
 * applies the stored width once the window exists.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.ui.dialog.CommonDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses folders from a start path: ".." goes up, a folder opens. The folder being
 * browsed is the chosen one. The neutral button, without a listener, makes a new folder and opens it.
 */
public class FileChooserDialog extends CommonDialog {
    private final FileObjectFilter filter;
    private final ListView listView;
    /**
     * Parallel to the adapter's names: the File at a position is the one shown there, with the
     * parent first when there is one.
     */
    private final List<File> entries = new ArrayList<>();
    private File current;
    private boolean folderOnly;
    private int width;

    public FileChooserDialog(Context context, String startPath, FileObjectFilter filter, int width) {
        super(context);
        this.filter = filter;
        this.width = width;
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // The position indexes entries directly, which works because open fills entries
                // and names in the same order.
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    open(entry);
                }
            }
        });
        setContentView(listView);
        // Opens the start folder right away, while folderOnly is still false, so files are listed
        // until setFolderOnly(true) reloads without them.
        open(new File(startPath));
    }

    private void open(File folder) {
        current = folder;
        entries.clear();
        List<String> names = new ArrayList<>();
        // A root folder has no parent and so gets no ".." row.
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        // listFiles gives null for an unreadable path or one that is not a folder; the list then
        // holds only the ".." row.
        File[] children = folder.listFiles();
        if (children != null) {
            // File's natural order compares path names, and within one folder that is name order,
            // case-sensitive on Android, so "B" comes before "a".
            Arrays.sort(children);
            for (File child : children) {
                // With folderOnly set, only folders pass; every child must also pass the filter,
                // which sees it wrapped as a FileObject. The ".." row is added without the filter.
                if ((child.isDirectory() || !folderOnly) && filter.accept(new FileObject(child))) {
                    entries.add(child);
                    names.add(child.getName());
                }
            }
        }
        // A fresh adapter replaces the old one on every open.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void setMultiSelect(boolean multiSelect) {
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
    }

    public void setFolderOnly(boolean folderOnly) {
        this.folderOnly = folderOnly;
        // Reloads at once so the change shows without navigating.
        open(current);
    }

    public void setDialogWidth(int width) {
        // Only stored; it takes effect at the next show, which sets the window layout.
        this.width = width;
    }

    @Override
    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        // Only a null listener gets the make-folder behaviour; a listener that is given replaces
        // it.
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File folder = new File(current, "New folder");
                    // Numbering starts at 2 and rises until a name is free: if "New folder" and
                    // "New folder 2" exist, "New folder 3" is made.
                    for (int i = 2; folder.exists(); i++) {
                        folder = new File(current, "New folder " + i);
                    }
                    // When mkdirs fails the list stays where it was and no message is shown.
                    if (folder.mkdirs()) {
                        open(folder);
                    }
                }
            };
        }
        super.setNeutralButton(text, listener);
    }

    public FileObject getCurrentDirectory() {
        return new FileObject(current);
    }

    @Override
    public void show() {
        super.show();
        // The window layout can be set only after super.show has created the window; the height
        // wraps the content.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
