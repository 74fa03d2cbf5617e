/*
 * Hashes text through g.a() and checks the d result: its hex string for "abc", the value 256 from
 * a(), equality between inputs, and hashCode.
 */
package com.google.common.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HashTest {
    private static d sha256(String text) {
        return g.a().a(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sha256AsHex() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256("abc").toString());
        assertEquals(256, sha256("abc").a());
    }

    @Test
    public void equalityAndHashCode() {
        assertEquals(sha256("abc"), sha256("abc"));
        assertNotEquals(sha256("abc"), sha256("abd"));
        // A d built from only the first four digest bytes differs from the full digest, even
        // though its hashCode reads the same four bytes.
        assertNotEquals(sha256("abc"), d.a(new byte[]{(byte) 0xba, 0x78, 0x16, (byte) 0xbf}));
        // First four bytes ba 78 16 bf, little-endian.
        assertEquals(0xbf1678ba, sha256("abc").hashCode());
        // Two bytes read little-endian give 1 + 2 × 256 = 513.
        assertEquals(513, d.a(new byte[]{1, 2}).hashCode());
    }
}
