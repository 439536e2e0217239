package coloring.book.engine;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Host fix: Robolectric 4.18.1 lists the files of an asset folder's subfolders as "sub/file";
 * Android lists the subfolder "sub" once. Registered in robolectric.properties.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            // A null list passes through unchanged.
            return null;
        }
        // The TreeSet drops repeats, so "sub/a" and "sub/b" give "sub" once. It also returns the
        // names sorted.
        TreeSet<String> children = new TreeSet<String>();
        for (String name : names) {
            children.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return children.toArray(new String[0]);
    }
}
