/*
 * Empty public class with no fields or methods of its own.
 */
package org.json.a.a;

public class c {
}
