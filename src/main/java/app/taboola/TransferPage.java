/*
 * Shows a folder's entries in a multiple-choice list, filled by a background Worker that loads
 * through loadItems and posts the result to the main thread. Taps on files toggle them in the
 * shared static SelectionHolder set, and taps on folders go to openFolder. Every change is
 * mirrored back to the list's check marks and to the activity's confirm button. reload clears the
 * selection and starts a new worker, so the selection never outlives the list it was made from.
 */
package app.taboola;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvorix.android.view.SelectionHolder;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the file selection screen: a list of files, loaded by a worker thread, that the user
 * ticks to send. Folders are opened, not ticked. The ticked files are the ones in SelectionHolder.
 */
public abstract class TransferPage extends Fragment {
    /**
     * Mirrors the list rows by position; replaced only on the main thread, in showItems.
     */
    protected final List<FileObject> items = new ArrayList<>();
    private ListView listView;
    private Worker worker;

    /** Tells the screen that the selection changed. */
    public interface TransferPageListener {
        void updateConfirmButton(int selected);
    }

    /** Loads a page's files in the background; cancel stops it from showing them. */
    public class Worker extends Thread {
        /**
         * volatile so a cancel from the main thread is seen when the posted runnable checks it.
         */
        volatile boolean cancelled;

        @Override
        public void run() {
            // Runs off the main thread; only the posted runnable touches the items and views.
            final List<FileObject> loaded = loadItems();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A cancelled worker still loads but drops its result, so a page closed
                    // meanwhile is not refilled.
                    if (!cancelled) {
                        showItems(loaded);
                    }
                }
            });
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /** The page's files and folders; runs on the worker thread. */
    protected abstract List<FileObject> loadItems();

    /** Called when a folder in the list is tapped. */
    protected void openFolder(FileObject folder) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        // Multiple choice lets the list draw check marks; selectionChanged resets them from
        // SelectionHolder after each tap, so a tapped folder is not left checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileObject item = items.get(position);
                if (item.getFileType().isDirectory()) {
                    openFolder(item);
                } else if (!SelectionHolder.selected.remove(item)) {
                    SelectionHolder.selected.add(item);
                }
                selectionChanged();
            }
        });
        // The first load starts as soon as the view exists; listView is set before it, so
        // showItems can fill it.
        reload();
        return listView;
    }

    /** Loads the list again, with nothing selected. */
    protected void reload() {
        // The selection is static and shared, so reloading one page clears the ticks made on any
        // page.
        SelectionHolder.clear();
        worker = new Worker();
        worker.start();
    }

    private void showItems(List<FileObject> loaded) {
        items.clear();
        items.addAll(loaded);
        List<String> names = new ArrayList<>();
        for (FileObject item : items) {
            // Folders get a trailing slash, e.g. "DCIM/", to set them apart from files.
            names.add(item.getFileType().isDirectory() ? item.getName() + "/" : item.getName());
        }
        // The view may be gone by the time the result arrives; the items are still updated.
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        }
        selectionChanged();
    }

    private void selectionChanged() {
        // Without an adapter there are no rows to check yet.
        if (listView != null && listView.getAdapter() != null) {
            for (int i = 0; i < items.size(); i++) {
                listView.setItemChecked(i, SelectionHolder.selected.contains(items.get(i)));
            }
        }
        // Only an activity that implements the listener hears the new count.
        if (getActivity() instanceof TransferPageListener) {
            ((TransferPageListener) getActivity()).updateConfirmButton(getSelectedCount());
        }
    }

    public Worker getWorker() {
        return worker;
    }

    public List getSelectedFiles() {
        return SelectionHolder.selected;
    }

    public int getSelectedCount() {
        return SelectionHolder.selected.size();
    }

    /** The number of files that can be ticked. */
    public int getItemCount() {
        int count = 0;
        for (FileObject item : items) {
            if (!item.getFileType().isDirectory()) {
                count++;
            }
        }
        return count;
    }

    public boolean canInvertSelection() {
        return getItemCount() > 0;
    }

    public void selectAll() {
        // Clearing first drops ticks from other pages, so the selection then holds exactly this
        // page's files.
        SelectionHolder.clear();
        for (FileObject item : items) {
            if (!item.getFileType().isDirectory()) {
                SelectionHolder.selected.add(item);
            }
        }
        selectionChanged();
    }

    public void unselectAll() {
        SelectionHolder.clear();
        selectionChanged();
    }

    public void invertSelection() {
        // Toggles each file, removing ticked ones and adding the rest, e.g. 2 of 5 ticked becomes
        // the other 3; ticks from other pages stay.
        for (FileObject item : items) {
            if (!item.getFileType().isDirectory() && !SelectionHolder.selected.remove(item)) {
                SelectionHolder.selected.add(item);
            }
        }
        selectionChanged();
    }

    /** Back on the page: true when the page used it. */
    public boolean handleBackPressed() {
        return false;
    }
}
