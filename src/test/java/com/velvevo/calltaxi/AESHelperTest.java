package com.velvevo.calltaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESHelperTest {

    @Test
    public void encryptsToUpperHexAndDecryptsBackWithTheSameSeedOnly() {
        String hex = AESHelper.encrypt("0912345678密碼", "seed");
        assertEquals(hex.toUpperCase(), hex);
        assertEquals(64, hex.length()); // 16 UTF-8 bytes: one more block of padding
        assertEquals("0912345678密碼", AESHelper.decrypt(hex, "seed"));
        // the key is the seed padded with '0' to 16 characters
        assertEquals("0912345678密碼", AESHelper.decrypt(hex, "seed000000000000"));
        assertNotEquals("0912345678密碼", AESHelper.decrypt(hex, "other"));
        assertNull(AESHelper.decrypt("00", "seed"));
    }
}
