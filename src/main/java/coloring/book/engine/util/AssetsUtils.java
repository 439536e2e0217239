package coloring.book.engine.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    /**
     * Copies until end of stream, then flushes. Neither stream is closed here; the caller owns
     * both.
     */
    public static void copyFileWithoutSecurity(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /** The assets here are stored plain, so this copies them as they are. */
    public static void copyFileSecurity(InputStream in, OutputStream out) throws IOException {
        copyFileWithoutSecurity(in, out);
    }
}
