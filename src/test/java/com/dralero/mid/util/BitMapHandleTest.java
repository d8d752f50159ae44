/*
 * Checks how pictures become printer raster commands. Each slice starts with 0x1D 0x2A, then the
 * width and the height in units of 8 dots, followed by one byte per 8-dot column, top bit first.
 * square draws test pictures whose first columns are black. Two createPrintBmp versions are
 * compared, one centring on a 48-unit line, and createPrintBmp1 first scales to a given size.
 * BitmapGenerator composes a page from image items and rotates it.
 */
package com.dralero.mid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.frame.gen.BitmapGenerator;
import com.dralero.mid.bean.PrintCmd;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitMapHandleTest {

    /** A drawn picture becomes printer raster, dark dots set, column by column, top bit first. */
    @Test
    public void drawnBitmapBecomesRasterData() {
        // white 16 x 8 picture with a black 8 x 8 square on the left
        Bitmap picture = square(16, 8, 8, Color.WHITE);

        ArrayList<byte[]> centred = BitMapHandle.createPrintBmp(picture, PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER);
        ArrayList<byte[]> plain = com.dralero.smartpos.util.file.BitMapHandle.createPrintBmp(picture);

        byte[] dots = new byte[16];
        // A black column of 8 dots is one 0xFF byte; the 8 white columns that follow are 0.
        Arrays.fill(dots, 0, 8, (byte) 0xFF);
        byte[] c = centred.get(0);
        // 2 bytes of picture centred on 48: width 1 + 24, then (48 - 2) * 4 blank columns
        assertArrayEquals(new byte[]{0x1D, 0x2A, 25, 1}, Arrays.copyOfRange(c, 0, 4));
        assertEquals(4 + 184 + 16, c.length);
        // The picture bytes come last, after the blank area.
        assertArrayEquals(dots, Arrays.copyOfRange(c, 4 + 184, c.length));
        byte[] p = plain.get(0);
        // No centring here: width 2, with the 16 dot bytes right after the header.
        assertArrayEquals(new byte[]{0x1D, 0x2A, 2, 1}, Arrays.copyOfRange(p, 0, 4));
        assertArrayEquals(dots, Arrays.copyOfRange(p, 4, p.length));
    }

    /** The generator places an image at its offset and turns the page by the rotation. */
    @Test
    public void generatorPlacesImagesAndRotates() {
        Bitmap logo = square(4, 4, 4, Color.WHITE);
        BitmapGenerator generator = new BitmapGenerator(RuntimeEnvironment.getApplication())
                .setSize(20, 10)
                .addImage(new BitmapGenerator.ImageItem(6, 3, 4, 4, logo));

        Bitmap page = generator.build();
        // The 4 x 4 logo at (6, 3) covers pixels 6 to 9 by 3 to 6.
        assertEquals(Color.BLACK, page.getPixel(6, 3));
        assertEquals(Color.BLACK, page.getPixel(9, 6));
        // Just outside the logo the page stays 0, fully transparent rather than white.
        assertEquals(0, page.getPixel(5, 3));
        assertEquals(0, page.getPixel(10, 6));

        // Rotating by 90 swaps the built page's sides: 20 x 10 becomes 10 x 20.
        Bitmap turned = generator.setRotation(90).build();
        assertEquals(10, turned.getWidth());
        assertEquals(20, turned.getHeight());
    }

    @Test
    public void oddAndLargePicturesArePaddedAndCutIntoSlices() {
        // 13 x 5 is padded to 16 x 8 with blank dots
        byte[] small = BitMapHandle.createPrintBmp(square(13, 5, 13, Color.WHITE), PrintCmd.PRINT_BMP_MODE_DEFAULT).get(0);
        assertArrayEquals(new byte[]{0x1D, 0x2A, 2, 1}, Arrays.copyOfRange(small, 0, 4));
        // Each black column has 5 dots, the top 5 bits, 0xF8; columns 0 to 12 carry it and padding
        // column 13 is 0.
        assertEquals((byte) 0xF8, small[4]);
        assertEquals((byte) 0xF8, small[4 + 12]);
        assertEquals(0, small[4 + 13]);

        // 200 x 100 is more than 2000 dots: slices of 80 rows, the rest (20) padded to 24
        ArrayList<byte[]> slices = BitMapHandle.createPrintBmp(square(200, 100, 0, Color.WHITE), PrintCmd.PRINT_BMP_MODE_DEFAULT);
        assertEquals(2, slices.size());
        assertArrayEquals(new byte[]{0x1D, 0x2A, 25, 10}, Arrays.copyOfRange(slices.get(0), 0, 4));
        assertArrayEquals(new byte[]{0x1D, 0x2A, 25, 3}, Arrays.copyOfRange(slices.get(1), 0, 4));
        // 200 columns times 3 bytes each, after the 4-byte header.
        assertEquals(4 + 200 * 3, slices.get(1).length);

        // with a given size the picture is first scaled to it, beside a blank margin of paperMode dots
        byte[] fitted = BitMapHandle.createPrintBmp1(square(16, 8, 8, Color.WHITE), 16, 32, 8).get(0);
        // 16 margin columns plus the picture scaled to 32 x 8 make 48 columns: width 6 units, one
        // byte each.
        assertArrayEquals(new byte[]{0x1D, 0x2A, 6, 1}, Arrays.copyOfRange(fitted, 0, 4));
        assertEquals(4 + 16 + 32, fitted.length);
    }

    @Test
    public void picturesScaledToSizesOffEightArePadded() {
        // scaled to 12 x 4, then padded to 16 x 8: the top 4 dots of the first 12 columns
        byte[] fitted = BitMapHandle.createPrintBmp1(square(16, 8, 16, Color.WHITE), 0, 12, 4).get(0);
        assertArrayEquals(new byte[]{0x1D, 0x2A, 2, 1}, Arrays.copyOfRange(fitted, 0, 4));
        assertEquals(4 + 16, fitted.length);
        // A scaled black column of 4 dots sets the top 4 bits, 0xF0, and column 11 is the last of
        // the 12.
        assertEquals((byte) 0xF0, fitted[4 + 11]);

        // 800 x 8 is scaled to the paper's 400 x 4, then padded to 400 x 8
        byte[] strip = com.dralero.smartpos.util.file.BitMapHandle.createPrintBmp(square(800, 8, 800, Color.WHITE)).get(0);
        // 400 columns is 50 units wide, and each column is black in its top 4 dots, 0xF0.
        assertArrayEquals(new byte[]{0x1D, 0x2A, 50, 1}, Arrays.copyOfRange(strip, 0, 4));
        assertEquals(4 + 400, strip.length);
        assertEquals((byte) 0xF0, strip[4]);
    }

    /** A picture of the given size in the background colour, black in its first columns. */
    private static Bitmap square(int width, int height, int blackColumns, int background) {
        // Every pixel outside the first blackColumns gets the background, so blackColumns 0 gives
        // a picture that is all background.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < blackColumns ? Color.BLACK : background);
            }
        }
        return bitmap;
    }
}
