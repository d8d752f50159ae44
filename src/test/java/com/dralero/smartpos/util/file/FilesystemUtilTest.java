/*
 * Checks that FilesystemUtil reads internal and external storage and available RAM from the
 * system, and formats byte counts as two-decimal strings with binary units. Robolectric shadows
 * supply the block counts and memory figures.
 */
package com.dralero.smartpos.util.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FilesystemUtilTest {

    /** Storage and memory figures are read from the system and shown with their unit. */
    @Test
    public void reportsStorageAndMemory() {
        // ShadowStatFs counts 4096-byte blocks, so the 512 available blocks give 2 MiB while the
        // 600 free blocks would give about 2.34MB; the "2.00MB" assertion thus shows that
        // available blocks are used, not free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 512);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external card counts only if it is mounted, so the state is set first; 2048 and 1024
        // blocks give 8 MiB and 4 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2048, 0, 1024);
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 shifted left 30 bits is 3 × 1,073,741,824 bytes, formatted as "3.00GB".
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        FilesystemUtil util = new FilesystemUtil();

        assertEquals(4096L * 1000, util.getTotalRomSize());
        assertEquals("2.00MB", util.format(util.getAvailableRomSize()));
        assertEquals("8.00MB", util.format(util.getTotalExternalMemorySize()));
        assertEquals("4.00MB", util.format(util.getAvailableExternalMemorySize()));
        assertEquals("3.00GB", util.format(util.getAvailableRamSize(context)));
        // Units step by 1024, so 1536 bytes is 1.5 KB.
        assertEquals("1.50KB", util.format(1536));
    }
}
