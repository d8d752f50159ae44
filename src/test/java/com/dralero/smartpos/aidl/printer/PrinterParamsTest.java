/*
 * Builds four PrinterParams of different data types: centred bold text, left-and-right text, an
 * image, and a paper feed with appended bytes. It sends them as one typed list through a Parcel
 * and checks that each comes back in order with the fields its type uses. The image case checks
 * the bitmap's pixels as well as its size.
 */
package com.dralero.smartpos.aidl.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterParamsTest {

    /** A receipt's elements cross a Parcel one after another, each with its type's fields. */
    @Test
    public void printElementsSurviveAParcelInSequence() {
        // Left at its default data type with only text styling set, so this element checks the
        // plain-text fields.
        PrinterParams title = new PrinterParams();
        title.setText("RECEIPT");
        title.setAlign(PrinterParams.ALIGN.CENTER);
        title.setTypeface(PrinterParams.TYPEFACE.KAITI);
        title.setTextSize(32);
        title.setBold(true);
        title.setMarginLeft(8);

        PrinterParams amount = new PrinterParams();
        // The right-hand size, double height and margin are set apart from the left text, so the
        // asserts can tell the right side's fields from the left's.
        amount.setDataType(PrinterParams.DATATYPE.LEFT_AND_RIGHT_TEXT);
        amount.setText("Total");
        amount.setRightText("12.50");
        amount.setTextSizeRight(20);
        amount.setDoubleHeightRight(true);
        amount.setMarginLeftRight(4);

        // The bitmap is 16 by 8 with only the left 8 columns painted black. After the trip, pixel
        // (2,2) must be black and pixel (12,2) must still be transparent; a uniform image could
        // not show whether pixel positions were kept.
        Bitmap logo = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                logo.setPixel(x, y, Color.BLACK);
            }
        }
        PrinterParams image = new PrinterParams();
        image.setDataType(PrinterParams.DATATYPE.IMAGE);
        image.setBitmap(logo);
        image.setImgWidth(16);
        image.setImgHeigth(8);

        PrinterParams feed = new PrinterParams();
        feed.setDataType(PrinterParams.DATATYPE.FEED_LINE);
        feed.setFeedlineNum(3);
        // The appended bytes travel as a raw array and must keep their order.
        feed.setAppendData(new byte[]{1, 2, 3});

        List<PrinterParams> sent = new ArrayList<PrinterParams>();
        sent.add(title);
        sent.add(amount);
        sent.add(image);
        sent.add(feed);
        Parcel parcel = Parcel.obtain();
        // writeTypedList writes the count, then each element as a non-null marker followed by its
        // writeToParcel data. createTypedArrayList reads them back with CREATOR in the same order.
        parcel.writeTypedList(sent);
        // Rewinds so the list is read starting from its count.
        parcel.setDataPosition(0);
        List<PrinterParams> got = parcel.createTypedArrayList(PrinterParams.CREATOR);

        assertEquals(4, got.size());
        assertEquals("RECEIPT", got.get(0).getText());
        assertEquals(PrinterParams.ALIGN.CENTER, got.get(0).getAlign());
        assertEquals(PrinterParams.TYPEFACE.KAITI, got.get(0).getTypeface());
        assertEquals(32, got.get(0).getTextSize());
        assertTrue(got.get(0).isBold());
        assertEquals(8, got.get(0).getMarginLeft());
        // The checks on later elements pass only if each earlier element read back exactly what it
        // wrote.
        assertEquals("12.50", got.get(1).getRightText());
        assertEquals(20, got.get(1).getTextSizeRight());
        assertTrue(got.get(1).isDoubleHeightRight());
        assertEquals(4, got.get(1).getMarginLeftRight());
        Bitmap printed = got.get(2).getBitmap();
        assertEquals(16, printed.getWidth());
        assertEquals(Color.BLACK, printed.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, printed.getPixel(12, 2));
        assertEquals(8, got.get(2).getImgHeigth());
        assertEquals(3, got.get(3).getFeedlineNum());
        assertArrayEquals(new byte[]{1, 2, 3}, got.get(3).getAppendData());
    }
}
