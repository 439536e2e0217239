package coloring.book.engine;

import android.graphics.Path;

import java.io.Serializable;

/** A Path that can be serialized. */
public class SerializablePath extends Path implements Serializable {
}
