/*
 * Caches typefaces by asset path so a font already loaded is served from the map. The static lock
 * guards that shared map across threads.
 */
package coloring.book.engine.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Keeps one Typeface per asset path. */
public class TypefaceManager {
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized Typeface createFromAsset(AssetManager assets, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
