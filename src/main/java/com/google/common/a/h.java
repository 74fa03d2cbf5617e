/*
 * Implements e by running the MessageDigest algorithm named in field a over the input and wrapping
 * the digest bytes with d.a. toString returns the label b, not the algorithm name.
 */
package com.google.common.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class h implements e {
    private final String a;
    private final String b;

    h(String algorithmName, String toString) {
        this.a = algorithmName;
        this.b = toString;
    }

    @Override
    public d a(byte[] input) {
        try {
            // A new MessageDigest is obtained on every call, so concurrent calls share no digest
            // state.
            return d.a(MessageDigest.getInstance(this.a).digest(input));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown unchecked, so callers of a never see a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return this.b;
    }
}
