// stand-in for library SimpleCropView (com.isseiaoki:simplecropview 1.1.8), not served
package com.isseiaoki.simplecropview.util;

public class Logger {
    public static boolean enabled = false;
}
