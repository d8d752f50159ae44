/*
 * Runs FileUtils against real files in a JUnit temporary folder, with Robolectric supplying the
 * Application for the open-file intent. The first test carries files through save, move, rename,
 * edit and read, so each later assertion depends on the earlier steps having placed files in the
 * archive directory. The second test feeds missing paths and bad names and checks each method's
 * failure signal, which differs by method: the input path, null, false or a status constant.
 */
package com.dralero.smartpos.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Receipts are saved with a byte order mark, moved to an archive, renamed and read back. */
    @Test
    public void saveMoveRenameAndReadTextFiles() throws Exception {
        File today = tmp.newFolder("today");
        String receipt = today + "/receipt.txt";
        assertTrue(FileUtils.saveStringToFile(receipt, "油品 12.50", "utf-8"));
        assertTrue(FileUtils.saveStringToFile(today + "/note.txt", "total 12.50\nfee 0", "GBK"));
        new File(today, "sub").mkdir();
        assertTrue(FileUtils.saveStringToFile(today + "/sub/a.txt", "x", "Unicode"));

        String archive = tmp.getRoot() + "/archive";
        // Null means success: the whole today tree, sub directory included, ends up in archive and
        // the source is gone.
        assertNull(FileUtils.moveDir(today.getPath(), archive));
        assertFalse(today.exists());
        // note.txt already exists in the archive, so the receipt gets the free name note(1).txt,
        // which the call returns.
        String renamed = FileUtils.renameFile(archive + "/receipt.txt", archive + "/note.txt", false, true);
        // The search text is a regular expression, so the dot is escaped to match only a literal
        // dot.
        FileUtils.replaceStringInFile(archive + "/note.txt", "12\\.50", "13.00");

        assertEquals(archive + "/note(1).txt", renamed);
        assertEquals("UTF-8", FileUtils.getCharset(renamed));
        assertEquals("油品 12.50", FileUtils.readStringFromFile(renamed));
        assertEquals("Unicode", FileUtils.getCharset(archive + "/sub/a.txt"));
        // The "Unicode" save writes the mark FF FE, then 'x' as the little-endian pair 0x78 0x00.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE, 'x', 0}, Files.readAllBytes(new File(archive, "sub/a.txt").toPath()));
        assertEquals("x", FileUtils.readStringFromFile(archive + "/sub/a.txt"));
        // note.txt carries no byte order mark and is reported as GBK.
        assertEquals("GBK", FileUtils.getCharset(archive + "/note.txt"));
        // Every line comes back ending in \r\n, the last one included, although the text was saved
        // with a bare \n.
        assertEquals("total 13.00\r\nfee 0\r\n", FileUtils.readFile(new File(archive, "note.txt"), "GB-2312").toString());
        File[] byName = FileUtils.listFilesSortByName(archive);
        // note(1).txt sorts before note.txt because '(' (0x28) comes before '.' (0x2E).
        assertEquals(Arrays.asList("note(1).txt", "note.txt", "sub"),
                Arrays.asList(byName[0].getName(), byName[1].getName(), byName[2].getName()));
        assertEquals(archive + "/note(1).bak", FileUtils.replaceExtensionName(renamed, "bak"));

        Application app = RuntimeEnvironment.getApplication();
        // For a .txt file an ACTION_VIEW intent typed text/plain is started, which Robolectric
        // records instead of launching.
        FileUtils.openFileOnAndroid(app, new File(renamed));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void missingFilesAndBadNamesAreReported() throws Exception {
        String missing = tmp.getRoot() + "/missing.txt";
        // On failure copyFile returns the source path it could not copy.
        assertEquals(missing, FileUtils.copyFile(missing, tmp.getRoot() + "/copy.txt"));
        assertEquals(missing, FileUtils.deleteFile(missing));
        // An existing directory gets the same answer as a missing file and is left in place, which
        // the save into it further down relies on.
        assertEquals(tmp.getRoot().getPath(), FileUtils.deleteFile(tmp.getRoot().getPath()));
        assertNull(FileUtils.renameFile(missing, tmp.getRoot() + "/b.txt", true, false));
        assertNull(FileUtils.readStringFromFile(missing));
        assertNull(FileUtils.getCharset(missing));
        // The parent directory "none" does not exist, so creating x inside it is refused.
        assertEquals(FileUtils.NOT_ALLOWED, FileUtils.createDir(tmp.getRoot() + "/none", "x"));
        // The temporary folder's own name already exists in its parent, so EXISTS comes back.
        assertEquals(FileUtils.EXISTS, FileUtils.createFile(tmp.getRoot().getParent(), tmp.getRoot().getName()));
        // Missing parent directories are not created, so the save fails.
        assertFalse(FileUtils.saveStringToFile(tmp.getRoot() + "/no/such/dir.txt", "x", "UTF-8"));

        // no charset: the platform's, without a byte order mark
        String plain = tmp.getRoot() + "/plain.txt";
        assertTrue(FileUtils.saveStringToFile(plain, "abc", null));
        // "abc" is ASCII, so with an ASCII-compatible default charset its bytes equal the UTF-8
        // ones.
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(plain).toPath()));

        // The missing source is not reported among the failures, and the out directory is created
        // to receive plain.txt.
        List<String> failed = FileUtils.copyFiles(Arrays.asList(missing, plain), tmp.getRoot() + "/out");
        assertTrue(failed.isEmpty());
        assertTrue(new File(tmp.getRoot(), "out/plain.txt").isFile());
    }
}
