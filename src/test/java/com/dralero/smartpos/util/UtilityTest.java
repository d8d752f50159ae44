package com.dralero.smartpos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The callback-message and amount rules that the EMV job's handler and card logs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void callbackMessageIsMatchedByNameAndCarriesResultAndInfo() {
        Message msg = Utility.createCallbackMsg("msg_kernel_pboc", true, "online");
        assertTrue(Utility.isThatMsg(msg, "msg_kernel_pboc"));
        assertFalse(Utility.isThatMsg(msg, "msg_start_pboc"));
        assertTrue(msg.getData().getBoolean("result"));
        assertEquals("online", msg.getData().getString("info"));
    }

    @Test
    public void twelveDigitCentsBecomeYuan() {
        assertEquals("12.34", Utility.unformatMount("000000001234"));
        assertEquals("0.00", Utility.unformatMount("000000000000"));
    }
}
