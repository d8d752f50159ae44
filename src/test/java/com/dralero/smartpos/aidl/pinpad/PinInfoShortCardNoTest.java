package com.dralero.smartpos.aidl.pinpad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinInfoShortCardNoTest {

    /** A card number shorter than 16 digits, taken as given (type 0), used to loop for ever. */
    @Test(timeout = 10000)
    public void fifteenDigitCardNumberGivesItsPanField() {
        PinInfo info = new PinInfo();
        info.setCardNoDealType(0);
        info.setCardno("622202123456789");
        assertEquals("0000202123456789", info.getCardno());
    }
}
