/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/** The view the engine draws its sprites on, layer by layer. */
public class StandardGameView extends View {
    private List<List<GameObject>> mLayers;

    public StandardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setLayers(List<List<GameObject>> layers) {
        mLayers = layers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayers == null) {
            return;
        }
        for (List<GameObject> layer : mLayers) {
            for (GameObject gameObject : layer) {
                gameObject.onDraw(canvas);
            }
        }
    }
}
