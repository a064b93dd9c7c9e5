/*
 * Walks every storage root recursively and collects the files whose extension is in this page's
 * list and that the file system manager resolves to an entry.
 */
package app.taboola;

import com.pelvorix.android.pop.StorageUtils;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists the files of one kind, by file name extension, found on the storage volumes. */
public class CategoryPage extends TransferPage {
    private final List<String> extensions;

    protected CategoryPage(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    @Override
    protected List<FileObject> loadItems() {
        List<FileObject> found = new ArrayList<>();
        for (String root : StorageUtils.getStoragePaths()) {
            collect(new File(root), found);
        }
        return found;
    }

    private void collect(File dir, List<FileObject> found) {
        File[] children = dir.listFiles();
        // The worker's cancel flag is checked on entering each directory, so a cancelled scan
        // stops at the next folder.
        if (children == null || getWorker().cancelled) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            // Names starting with a dot are skipped, so hidden folders are never walked.
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, found);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                FileEntry entry = FileSystemManager.getInstance(getContext()).resolve(child.getPath());
                if (entry != null) {
                    found.add((FileObject) entry);
                }
            }
        }
    }
}
