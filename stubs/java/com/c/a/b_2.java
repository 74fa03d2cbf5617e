// Stand-in for a window colour library that can't be named: the colour configuration that
// a_2.a(b_2) applies; a is the status bar colour, b the navigation bar colour (ARGB ints).
package com.c.a;

public class b_2 {
    public int a;
    public int b;
}
