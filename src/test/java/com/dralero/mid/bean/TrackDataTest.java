/*
 * Checks how TrackData derives the card number from track 2 bytes: the digits up to the first
 * separator, with the sentinels dropped. It returns an empty string, never null, when there is no
 * track 2 or the bytes do not begin with digits.
 */
package com.dralero.mid.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackDataTest {

    /** The card number is the digits of track 2 before its first separator, sentinels left out. */
    @Test
    public void cardNoIsTheTrackTwoDigitsBeforeTheSeparator() {
        TrackData data = new TrackData();
        data.setSecondTrackData("6222021234567890123=49121011234".getBytes());
        assertEquals("6222021234567890123", data.getCardNo());
        // The leading ';' is skipped and the digits stop at '>', giving 4761739001010119.
        data.setSecondTrackData(";4761739001010119>1512?".getBytes());
        assertEquals("4761739001010119", data.getCardNo());
        // Without any separator, the whole digit string is the card number.
        data.setSecondTrackData("6225881234567890".getBytes());
        assertEquals("6225881234567890", data.getCardNo());
    }

    /** The caller measures the card number at once, so it is never null, also for no or odd bytes. */
    @Test
    public void cardNoIsEmptyWithoutTrackTwoAndNeverNull() {
        TrackData data = new TrackData();
        assertEquals("", data.getCardNo());
        // These bytes do not begin with a digit, so the result is empty even though a later byte
        // is a digit.
        data.setSecondTrackData(new byte[] { (byte) 0xC8, (byte) 0xFF, 0x31 });
        assertEquals("", data.getCardNo());
        data.setSecondTrackData(new byte[0]);
        assertEquals("", data.getCardNo());
    }
}
