/*
 * Checks ShellCmdTool.chmod against a real temp file: success is reported and shows in the file's
 * POSIX permissions, while a missing path gives false.
 */
package com.dralero.basestation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

public class ShellCmdToolTest {

    /** The tool runs its commands through the factory's shell and reports their outcome. */
    @Test
    public void chmodChangesTheFileAndAFailingCommandGivesFalse() throws Exception {
        File file = File.createTempFile("shellcmd", ".txt");
        file.deleteOnExit();
        ShellCmdTool tool = new ShellCmdTool();

        assertTrue(tool.chmod("600", file.getPath()));
        // Reading POSIX permissions needs a POSIX file system on the test host; mode 600 reads
        // back as owner read and write only.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        assertFalse(tool.chmod("600", file.getPath() + ".missing"));
    }
}
