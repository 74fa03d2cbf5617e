/*
 * Keeps the Reader given to its constructor in field a.
 */
package org.json.a.a;

import java.io.Reader;

public class b_2 {
    private Reader a;

    public b_2(Reader in) {
        this.a = in;
    }
}
