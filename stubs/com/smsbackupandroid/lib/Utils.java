/*
 * Stand-in for the maker's helper library (com.smsbackupandroid.lib), which can't be had: its file
 * helpers.
 */
package com.smsbackupandroid.lib;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    public static void copy(File src, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** A new file path in the app's pictures folder, under the given folder, named by the date. */
    public static String getFullFileName(Context context, String folder, String ext) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        String name = getDateFileName();
        File file = new File(dir, name + "." + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + "." + ext);
        }
        return file.getPath();
    }

    public static String getDateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
