/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The view the engine draws its sprites on. */
public class StandardGameView extends View {

    public StandardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
