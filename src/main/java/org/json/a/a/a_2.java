/*
 * Creating an instance builds a b_2 over a null Reader, with b null and c zero.
 */
package org.json.a.a;

import java.io.Reader;

public class a_2 {
    private b_2 a;
    private c b;
    private int c;

    public a_2() {
        this.b = null;
        this.c = 0;
        this.a = new b_2((Reader)null);
    }
}
