/*
 * Lists the current folder of one storage volume, opening subfolders in place and walking back up
 * on Back until the volume root. setPath fixes both the root and the current folder and must be
 * called before the page loads, since new File(null) throws.
 */
package app.taboola;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browses one storage volume from its root: folders first, then files, by name. */
public class StoragePathPage extends TransferPage {
    private String root;
    private String path;

    public void setPath(String path) {
        this.root = path;
        this.path = path;
    }

    @Override
    protected List<FileObject> loadItems() {
        List<FileObject> folders = new ArrayList<>();
        List<FileObject> files = new ArrayList<>();
        // listFiles returns null for an unreadable or missing folder, which yields an empty page.
        File[] children = new File(path).listFiles();
        if (children != null) {
            // File ordering compares the path strings, so names sort lexicographically within each
            // group.
            Arrays.sort(children);
            FileObjectFilter filter = new FileObjectFilter(AppPreferences.getInstance().isShowHiddenFiles());
            for (File child : children) {
                FileEntry entry = FileSystemManager.getInstance(getContext()).resolve(child.getPath());
                // Children the file system cannot resolve, or that the hidden-file filter rejects,
                // are left out.
                if (entry != null && filter.accept((FileObject) entry)) {
                    (child.isDirectory() ? folders : files).add((FileObject) entry);
                }
            }
        }
        // Appending the files after the folders gives the folders-first order.
        folders.addAll(files);
        return folders;
    }

    @Override
    protected void openFolder(FileObject folder) {
        path = folder.getPath();
        reload();
    }

    /** Goes up one folder, until the volume's root. */
    @Override
    public boolean handleBackPressed() {
        if (path == null || path.equals(root)) {
            return false;
        }
        // E.g. with root /storage/sdcard and path /storage/sdcard/DCIM, Back moves to
        // /storage/sdcard, and the next Back returns false at the root.
        path = new File(path).getParent();
        reload();
        return true;
    }
}
