/*
 * a() returns one shared e made with "SHA-256", created only when the holder class a_2 is first
 * used.
 */
package com.google.common.a;

public final class g {
    private static final int a = (int) System.currentTimeMillis();

    public static e a() {
        return g.a_2.a;
    }

    private static class a_2 {
        static final e a = new h("SHA-256", "Hashing.sha256()");
    }
}
