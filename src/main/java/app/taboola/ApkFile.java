/*
 * A file entry that also carries the label of the app it holds; the label is fixed at
 * construction.
 */
package app.taboola;

import com.pelvorix.fs.FileObject;

import java.io.File;

/** An Android package file with the name of the app it holds; sent as "label.apk". */
public class ApkFile extends FileObject {
    private final String label;

    public ApkFile(File file, String label) {
        super(file);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
