package coloring.book.engine.sticker;

import java.io.Serializable;

/** A placed sticker, as the paint screen saves it. */
public class StickerValues implements Serializable {
    /**
     * Held at 1 so that saved stickers still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String stickerName;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float[] matrixValues;
    public float rotation;
}
