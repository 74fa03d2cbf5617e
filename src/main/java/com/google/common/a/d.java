/*
 * Represents a hash result as a sequence of bytes and defines how such results compare, hash and
 * print. equals first checks that both report the same bit count from a(), then defers to the
 * subclass byte comparison a(d). hashCode and toString read the bytes through d(), which a_2
 * overrides to return its own array rather than the copy c() makes, so callers of d() must not
 * modify what they get. The static factory a(byte[]) wraps the caller's array in a_2.
 */
package com.google.common.a;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nullable;

public abstract class d {
    private static final char[] a =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    d() {
    }

    static d a(byte[] bytes) {
        return new a_2(bytes);
    }

    public abstract int a();

    public abstract byte[] c();

    abstract boolean a(d hashCode);

    public abstract int b();

    byte[] d() {
        return this.c();
    }

    @Override
    public final boolean equals(@Nullable Object object) {
        if (!(object instanceof d)) {
            return false;
        } else {
            d that = (d) object;
            return this.a() == that.a() && this.a(that);
        }
    }

    @Override
    public final int hashCode() {
        // With 32 or more bits the first four bytes from b() are the hash; shorter values pack
        // every byte little-endian, so bytes {0x01, 0x02} give 0x0201 = 513.
        if (this.a() >= 32) {
            return this.b();
        } else {
            byte[] bytes = this.d();
            int val = bytes[0] & 255;

            for (int i = 1; i < bytes.length; ++i) {
                val |= (bytes[i] & 255) << i * 8;
            }

            return val;
        }
    }

    @Override
    public final String toString() {
        byte[] bytes = this.d();
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        byte[] array = bytes;
        int length = bytes.length;

        for (int index = 0; index < length; ++index) {
            byte b = array[index];
            // Each byte becomes two lowercase hex digits, high nibble first; the & 15 masks away
            // sign extension, so byte 0xAB (-85) gives indices 10 and 11, printed "ab".
            sb.append(a[b >> 4 & 15]).append(a[b & 15]);
        }

        return sb.toString();
    }

    private static final class a_2 extends d implements Serializable {
        final byte[] a;

        a_2(byte[] bytes) {
            this.a = (byte[]) Preconditions.checkNotNull(bytes);
        }

        @Override
        public int a() {
            return this.a.length * 8;
        }

        @Override
        public byte[] c() {
            return (byte[]) this.a.clone();
        }

        @Override
        boolean a(d that) {
            if (this.a.length != that.d().length) {
                return false;
            } else {
                boolean areEqual = true;

                for (int i = 0; i < this.a.length; ++i) {
                    // Every byte is compared without stopping at the first mismatch; the lengths
                    // were already found equal above.
                    areEqual &= this.a[i] == that.d()[i];
                }

                return areEqual;
            }
        }

        @Override
        public int b() {
            Preconditions.checkState(this.a.length >= 4, "HashCode#asInt() requires >= 4 bytes (it only has %s bytes).", new Object[]{Integer.valueOf(this.a.length)});
            // Little-endian: byte 0 is the low byte, so {1, 0, 0, 0} reads as 1.
            return this.a[0] & 255 | (this.a[1] & 255) << 8 | (this.a[2] & 255) << 16 | (this.a[3] & 255) << 24;
        }

        @Override
        byte[] d() {
            return this.a;
        }
    }
}
