/*
 * Checks PinInfo two ways: a full PIN request is written to a Parcel ahead of a binder and read
 * back through CREATOR with every field and the binder intact; and setCardno together with
 * setCardNoDealType turn a card number into the 16-character string that getCardno returns.
 */
package com.dralero.smartpos.aidl.pinpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinInfoTest {

    /**
     * A PIN request crosses a Parcel as a PIN-pad call sends it, followed by the caller's
     * listener binder (the reader sizes its optional flags by what is left after them).
     */
    @Test
    public void pinRequestCrossesAParcelBeforeTheListener() {
        // The 19-digit card number is what the PIN block later cuts down to 12 digits and pads.
        // The other values are chosen so each can be told apart after the round trip.
        PinInfo info = new PinInfo((byte) 1, PinPadBuilder.PIN_ENCRYPT_MODE.MODE_ONE, "6222021234567890123",
                "000000001250", PinPadBuilder.PIN_LENGTH.MIN_LENGTH, PinPadBuilder.PIN_LENGTH.MAX_LENGTH, "A1B2",
                PinPadBuilder.DATAENCRYPT_MODE.BIT1_CBC, PinPadBuilder.PIN_CARDCAL.NEED_CARD,
                PinPadBuilder.PIN_INPUT_TIMES.TIMES_TWICE);
        info.setCancleType(PinPadBuilder.PIN_CANCEL_MODE.NORMAL);
        info.setCanclable(true);
        info.setRandomKeybord(true);
        // V8Mask is set false and showInputBox is never set, so the asserts on both check that a
        // false flag survives the trip.
        info.setV8Mask(false);
        info.setExtrasMessage("Amount 12.50");
        IBinder listener = new Binder();

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Written after the PinInfo, so the read below has to stop exactly at the end of PinInfo's
        // own data.
        parcel.writeStrongBinder(listener);
        // Rewinds to the start; without it the read would begin after the binder.
        parcel.setDataPosition(0);
        PinInfo got = PinInfo.CREATOR.createFromParcel(parcel);

        assertEquals(1, got.getWkIndex());
        assertEquals("000000001250", got.getAmount());
        // The MAX_LENGTH constant given to the constructor comes back as 12 through getMaxLenth.
        assertEquals(12, got.getMaxLenth());
        assertEquals("A1B2", got.getRandom());
        assertEquals(PinPadBuilder.DATAENCRYPT_MODE.BIT1_CBC, got.getEncryMode());
        assertEquals(PinPadBuilder.PIN_INPUT_TIMES.TIMES_TWICE, got.getInputTimes());
        assertEquals(PinPadBuilder.PIN_CANCEL_MODE.NORMAL, got.getCancleType());
        assertTrue(got.isCanclable());
        assertFalse(got.isShowInputBox());
        assertTrue(got.isRandomKeybord());
        assertFalse(got.isV8Mask());
        assertEquals("Amount 12.50", got.getExtrasMessage());
        // the PIN block's PAN: the 12 digits before the check digit
        assertEquals("0000123456789012", got.getCardno());
        // Getting the same binder object back shows that PinInfo consumed its own bytes and none
        // of the binder's.
        assertSame(listener, parcel.readStrongBinder());
    }

    /** A 15-digit number taken as given (type 0) used to loop for ever: hence the time limit. */
    @Test(timeout = 10000)
    public void cardNumberRulesForThePinBlock() {
        // A fresh PinInfo with no card number yields sixteen zeros.
        PinInfo info = new PinInfo();
        assertEquals("0000000000000000", info.getCardno());
        // The space and the last digit are both dropped, which leaves 6222021234; that is
        // left-padded with zeros to 16 characters.
        info.setCardno("62220 212345");
        assertEquals("0000006222021234", info.getCardno());
        // With deal type 0, a 16-digit number gives 0000 plus its digits 4 to 15 (202123456789).
        // The 15-digit number below gives the same string.
        info.setCardNoDealType(0);
        info.setCardno("6222021234567890");
        assertEquals("0000202123456789", info.getCardno());
        info.setCardno("622202123456789");
        assertEquals("0000202123456789", info.getCardno());
        // Type 2 returns the number unchanged, all 19 digits.
        info.setCardNoDealType(2);
        info.setCardno("6222021234567890123");
        assertEquals("6222021234567890123", info.getCardno());
        // Deal type 9 gives sixteen zeros even though the 19-digit number is still set.
        info.setCardNoDealType(9);
        assertEquals("0000000000000000", info.getCardno());
    }
}
