package app.taboola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyLoaderTest {
    static File writeFile(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    /** Runs the main looper until the loads have finished. */
    static void idleUntil(List<?> results, int size) throws Exception {
        for (int i = 0; i < 500 && results.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void countsTodaysFilesByKindAndLeavesOlderOnesOut() throws Exception {
        writeFile("DCIM/a.jpg", 100);
        writeFile("DCIM/b.PNG", 100);
        writeFile("Download/setup.apk", 300);
        writeFile("Download/notes", 1);
        File old = writeFile("Music/old.mp3", 50);
        old.setLastModified(DailyLoader.getPeriodStart() - 60000);

        final List<DailyReport> results = new ArrayList<>();
        new DailyLoader().load(new DailyLoader.LoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished(DailyReport report) {
                results.add(report);
            }
        });
        idleUntil(results, 1);

        DailyReport report = results.get(0);
        assertTrue(report.hasData);
        assertEquals("4", report.getHighlightText());
        List<DailyItem> items = report.getItems();
        assertEquals(3, items.size());
        assertEquals("Images", items.get(0).title);
        assertEquals(2, items.get(0).count);
        assertEquals(200, items.get(0).size);
        assertEquals("Apps", items.get(1).title);
        assertEquals("Others", items.get(2).title);
        assertEquals(2, items.get(2).index);
        assertEquals(50f, report.percentages[0], 0.01f);
        assertEquals(25f, report.percentages[2], 0.01f);
    }

    @Test
    public void aReplacedLoadIsNotDelivered() throws Exception {
        writeFile("a.jpg", 1);
        final List<String> heard = new ArrayList<>();
        DailyLoader loader = new DailyLoader();
        loader.load(listener("first", heard));
        loader.load(listener("second", heard));
        idleUntil(heard, 1);
        assertEquals("[second]", heard.toString());
    }

    private static DailyLoader.LoadListener listener(final String name, final List<String> heard) {
        return new DailyLoader.LoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished(DailyReport report) {
                heard.add(name);
            }
        };
    }
}
