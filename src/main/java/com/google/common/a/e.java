/*
 * Interface that maps an input byte array to a d value.
 */
package com.google.common.a;

public interface e {
    d a(byte[] input);
}
