package coloring.book.engine;

import android.graphics.Path;

/** The Path of a brush stroke. */
public class SerializablePath extends Path {
}
