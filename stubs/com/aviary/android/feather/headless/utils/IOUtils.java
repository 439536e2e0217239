/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.headless.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
