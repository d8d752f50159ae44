/*
 * Zips a mixed list of a folder and a lone file, unpacks the archive into a fresh folder, and
 * compares the tree. It also covers each rejected input and an entry name that climbs out of the
 * destination. TemporaryFolder holds every path, so nothing outlives a test.
 */
package com.dralero.smartpos.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A folder with a Chinese-named file and an empty folder is zipped and unzipped intact. */
    @Test
    public void zipThenUnzipRestoresTheTree() throws Exception {
        File logs = tmp.newFolder("logs");
        // A non-ASCII name proves the entry name survives zip and unzip without being garbled.
        write(new File(logs, "交易.txt"), "sale 12.50");
        new File(logs, "empty").mkdir();
        File single = write(tmp.newFile("config.ini"), "host=127.0.0.1");
        // The out folder does not exist yet, so zip can only succeed by creating the archive's
        // parent directory.
        String zip = tmp.getRoot() + "/out/pack.zip";

        assertTrue(ZipUtil.getInstance().zip(zip, new String[]{logs.getPath(), single.getPath()}));
        File dest = tmp.newFolder("dest");
        List<String> files = ZipUtil.getInstance().unzip(zip, dest.getPath());

        // Only two regular files were written, so the count of four shows that the returned list
        // also holds directory entries.
        assertEquals(4, files.size());
        assertEquals("sale 12.50", read(new File(dest, "logs/交易.txt")));
        assertTrue(new File(dest, "logs/empty").isDirectory());
        assertEquals("host=127.0.0.1", read(new File(dest, "config.ini")));
    }

    @Test
    public void badArgumentsAndEscapingEntriesAreRefused() throws Exception {
        ZipUtil util = ZipUtil.getInstance();
        // An empty target, an empty source list and a source that does not exist each make zip
        // return false rather than throw.
        assertFalse(util.zip("", new String[]{"a"}));
        assertFalse(util.zip(tmp.getRoot() + "/a.zip", new String[0]));
        assertFalse(util.zip(tmp.getRoot() + "/b.zip", new String[]{tmp.getRoot() + "/missing.txt"}));
        assertNull(util.unzip(tmp.getRoot() + "/missing.zip", tmp.getRoot().getPath()));

        File evil = tmp.newFile("evil.zip");
        // The archive is built by hand because its entry name "../outside.txt" would resolve to
        // the temporary root, one level above the destination.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
        out.putNextEntry(new ZipEntry("../outside.txt"));
        out.write("x".getBytes(StandardCharsets.UTF_8));
        out.close();
        File dest = tmp.newFolder("safe");
        assertNull(util.unzip(evil.getPath(), dest.getPath()));
        // A null result alone is not enough; the file must also be absent where the entry pointed.
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }

    /**
     * Returns the file it wrote so that a call can create and fill a file in one expression.
     */
    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
