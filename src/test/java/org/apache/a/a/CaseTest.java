/*
 * Pins the results of a_2's static methods a, b and c on mixed-case text, and checks that each
 * gives null for null and the empty string for the empty string.
 */
package org.apache.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CaseTest {
    @Test
    public void upperAndLower() {
        assertEquals("ON/OFF 2", a_2.a("on/Off 2"));
        assertEquals("on/off 2", a_2.b("ON/Off 2"));
        assertNull(a_2.a(null));
        assertNull(a_2.b(null));
        assertEquals("", a_2.a(""));
        assertEquals("", a_2.b(""));
    }

    @Test
    public void capitalizeChangesOnlyTheFirstCharacter() {
        assertEquals("Salon tV", a_2.c("salon tV"));
        assertEquals("Salon", a_2.c("Salon"));
        assertNull(a_2.c(null));
        assertEquals("", a_2.c(""));
    }
}
