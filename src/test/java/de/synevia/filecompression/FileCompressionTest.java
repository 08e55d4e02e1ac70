/*
 * Robolectric tests of FileCompression's zip and unzip. A shared listener records the path of each
 * finished zip and the CSV and other file names that each unzip reports. The tests check the
 * written bytes, the callbacks, entries whose path points outside the target folder, and the
 * folders created for nested entries.
 */
package de.synevia.filecompression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
// A library test: it needs Android's Log, not the app.
@Config(application = Application.class)
public class FileCompressionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by onUnzipFinished; JUnit creates a new instance for each test method, so they start
     * empty.
     */
    private final List<String> csv = new ArrayList<>(), other = new ArrayList<>();
    private String zipped;

    private final FileCompression.ZIPListener listener = new FileCompression.ZIPListener() {
        @Override
        public void onZipFinished(String path) {
            zipped = path;
        }

        @Override
        public void onUnzipFinished(ArrayList<String> csvList, ArrayList<String> otherList, String destinationPath) {
            csv.addAll(csvList);
            other.addAll(otherList);
        }
    };

    @Test
    public void zipThenUnzipGivesTheSameBytes() throws Exception {
        // Folder arguments end with a slash because the expected zip path is a plain concatenation
        // of folder and name.
        String src = tmp.newFolder("src").getPath() + "/";
        String out = tmp.newFolder("out").getPath() + "/";
        byte[] data = "a;b\n1;2\n".getBytes(StandardCharsets.UTF_8);
        byte[] track = new byte[3000];
        // Bytes 0 to 255 repeated, so the file is not valid text and any character conversion
        // would change it.
        for (int i = 0; i < track.length; i++) track[i] = (byte) i;
        Files.write(new File(src, "data.csv").toPath(), data);
        Files.write(new File(src, "track.gpx").toPath(), track);

        FileCompression.zip(new String[]{"data.csv", "track.gpx"}, src, "tour.zip", listener);
        assertEquals(src + "tour.zip", zipped);
        // The archive is moved so that out holds only the archive and the later reads cannot see
        // the source files.
        Files.move(new File(zipped).toPath(), new File(out, "tour.zip").toPath());

        FileCompression.unzip("tour.zip", out, listener);
        assertArrayEquals(data, Files.readAllBytes(new File(out, "data.csv").toPath()));
        assertArrayEquals(track, Files.readAllBytes(new File(out, "track.gpx").toPath()));
        // The .csv entry is reported in the CSV list and the .gpx entry in the other list.
        assertEquals(Collections.singletonList("data.csv"), csv);
        assertEquals(Collections.singletonList("track.gpx"), other);
    }

    @Test
    public void unzipSkipsEntriesOutsideTheDestination() throws Exception {
        String out = tmp.newFolder("out").getPath() + "/";
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out + "evil.zip"))) {
            // This entry would resolve to the tmp root, one level above out, which the assertion
            // below checks.
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write(1);
            zos.putNextEntry(new ZipEntry("inside.txt"));
            zos.write(2);
        }

        FileCompression.unzip("evil.zip", out, listener);
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(out, "inside.txt").toPath()));
        // The skipped entry is not reported either.
        assertEquals(Collections.singletonList("inside.txt"), other);
    }

    @Test
    public void unzipCreatesTheFoldersOfItsEntries() throws Exception {
        String out = tmp.newFolder("out").getPath() + "/";
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out + "folders.zip"))) {
            // A folder entry, followed by a file whose parent maps/a has no entry of its own.
            zos.putNextEntry(new ZipEntry("maps/"));
            zos.putNextEntry(new ZipEntry("maps/a/b.txt"));
            zos.write(3);
        }

        FileCompression.unzip("folders.zip", out, listener);
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(new File(out, "maps/a/b.txt").toPath()));
        // The folder entry itself is not reported as a file.
        assertEquals(Collections.singletonList("maps/a/b.txt"), other);
    }
}
