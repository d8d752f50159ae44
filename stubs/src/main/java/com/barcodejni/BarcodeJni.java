/*
 * Stand-in for the device's native bar-code decoder (com.barcodejni.BarcodeJni, a JNI library on
 * the terminal). There is no native library here: load() only reports success, and ttDecode hands
 * the luminance frame it is given on to ZXing (com.google.zxing:core), which does the decoding.
 */
package com.barcodejni;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.Charset;

public class BarcodeJni {

    /** Length of the header written before the text: the code's format name, cut or padded. */
    private static final int HEADER_LENGTH = 7;

    public boolean load(String soPath) {
        return true;
    }

    public boolean load() {
        return true;
    }

    /**
     * Decodes one frame whose first width*height bytes are the luminance plane.
     *
     * @param bits   bits per luminance sample (8)
     * @param result receives the header and then the decoded text
     * @return the number of bytes written to result, or 0 when no code is found
     */
    public int ttDecode(int width, int height, int bits, byte[] luma, byte[] result) {
        Result decoded;
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
            decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return -1;
        }
        byte[] header = String.format("%-" + HEADER_LENGTH + "s", decoded.getBarcodeFormat().name())
                .substring(0, HEADER_LENGTH).getBytes(Charset.forName("US-ASCII"));
        byte[] text = decoded.getText().getBytes(Charset.forName("UTF-8"));
        int length = Math.min(result.length, HEADER_LENGTH + text.length);
        System.arraycopy(header, 0, result, 0, Math.min(HEADER_LENGTH, length));
        if (length > HEADER_LENGTH) {
            System.arraycopy(text, 0, result, HEADER_LENGTH, length - HEADER_LENGTH);
        }
        return length;
    }
}
