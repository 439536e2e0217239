/*
 * Walks the asset tree recursively on a background thread, creating folders on external storage
 * and streaming each file across. The first IOException stops the whole copy.
 */
package coloring.book.engine.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's pictures, assets sd/ and its folders, into getExternalFilesDir(null)/assets/sd/.
 * The result is false when the copy fails.
 */
public class CopyAssetsAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Top-level asset folders to copy, each into a folder of the same name under the target.
     */
    private static final String[] FOLDERS = {"sd"};
    private final Context context;

    public CopyAssetsAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File target = new File(context.getExternalFilesDir(null), "assets");
        try {
            for (String folder : FOLDERS) {
                copy(context.getAssets(), folder, new File(target, folder));
            }
            return true;
        } catch (IOException e) {
            Log.e("AssetsUtils", "copy failed", e);
            return false;
        }
    }

    /**
     * A path that lists children is treated as a folder and recursed into; a path with none is
     * opened as a file.
     */
    private void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            // An existing folder from an earlier run is reused; only a failed mkdirs on a missing
            // folder aborts.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("can't create " + target);
            }
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // Existing files are overwritten, and both streams close even when copying throws.
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            AssetsUtils.copyFileWithoutSecurity(in, out);
        }
    }
}
