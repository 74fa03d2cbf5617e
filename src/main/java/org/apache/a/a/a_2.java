/*
 * Null-tolerant case helpers: null in gives null out, upper and lower case use String's
 * default-locale conversions, and c title-cases only the first character.
 */
package org.apache.a.a;

public class a_2 {
    public static String a(String str) {
        return str == null ? null : str.toUpperCase();
    }

    public static String b(String str) {
        return str == null ? null : str.toLowerCase();
    }
    public static String c(String str) {
        if(str != null) {
            int strLen = str.length();
            if(strLen == 0) {
                return str;
            } else {
                char firstChar = str.charAt(0);
                // An empty string or one whose first letter is already title case comes back as
                // the same instance; otherwise "hello" becomes "Hello".
                if(Character.isTitleCase(firstChar)) {
                    return str;
                } else {
                    StringBuilder sb = new StringBuilder(strLen);
                    sb.append(Character.toTitleCase(firstChar));
                    sb.append(str.substring(1));
                    return sb.toString();
                }
            }
        } else {
            return str;
        }
    }
}
