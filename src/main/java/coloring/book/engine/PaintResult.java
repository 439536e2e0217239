package coloring.book.engine;

/** What a fill or a stroke changed: the pixels it touched, as they were before and after it. */
public class PaintResult {
    private int[] index = new int[0];
    private int[] before = new int[0];
    private int[] after = new int[0];

    /** Keeps the pixels that differ between the picture before and after the operation. */
    void record(int[] oldPixels, int[] newPixels) {
        // Two passes: the first counts the changed pixels so the three arrays get their exact
        // size. Both pictures must be the same length; an unchanged picture leaves the arrays
        // empty, and apply then does nothing.
        int count = 0;
        for (int i = 0; i < oldPixels.length; i++) {
            if (oldPixels[i] != newPixels[i]) count++;
        }
        index = new int[count];
        before = new int[count];
        after = new int[count];
        count = 0;
        for (int i = 0; i < oldPixels.length; i++) {
            if (oldPixels[i] != newPixels[i]) {
                index[count] = i;
                before[count] = oldPixels[i];
                after[count++] = newPixels[i];
            }
        }
    }

    /** Puts the touched pixels back as they were before the operation (undo) or after it (redo). */
    void apply(int[] pixels, boolean undo) {
        int[] values = undo ? before : after;
        for (int i = 0; i < index.length; i++) {
            pixels[index[i]] = values[i];
        }
    }
}
