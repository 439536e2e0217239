package coloring.book.engine.activities;

import com.girls.photo.editor.fairytale.coloring.R;

import java.util.Random;

/** Picks an outline to colour when no asset is given. */
public class StartNewActivity {
    private static final int[] OUTLINES = {R.drawable.outline1};

    public static int randomOutlineId() {
        // A new Random each call; with one outline this always gives it.
        return OUTLINES[new Random().nextInt(OUTLINES.length)];
    }
}
