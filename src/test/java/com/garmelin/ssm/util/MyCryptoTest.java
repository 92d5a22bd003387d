/*
 * Checks that MyCrypto.encrypt and decrypt round-trip non-ASCII text only under the same seed,
 * while a wrong seed, text that is not cipher text or empty input each give an empty string rather
 * than an exception.
 */
package com.garmelin.ssm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCryptoTest {

    @Test
    public void roundTripAndUnreadableText() {
        String secret = MyCrypto.encrypt("seed", "pass wörd");
        assertNotEquals("pass wörd", secret);
        assertEquals("pass wörd", MyCrypto.decrypt("seed", secret));
        assertEquals("", MyCrypto.decrypt("other seed", secret));
        assertEquals("", MyCrypto.decrypt("seed", "not cipher text"));
        assertEquals("", MyCrypto.encrypt("seed", ""));
        assertEquals("", MyCrypto.decrypt("seed", ""));
    }
}
