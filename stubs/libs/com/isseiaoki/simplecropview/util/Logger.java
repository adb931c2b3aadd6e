// Stand-in for SimpleCropView (com.isseiaoki:simplecropview, not served by any registry).
package com.isseiaoki.simplecropview.util;

public class Logger {
    public static boolean enabled = false;
}
