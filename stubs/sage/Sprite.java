/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.graphics.drawable.Drawable;

/** A game object drawn as its drawable at mX, mY. */
public abstract class Sprite extends GameObject {
    public double mX;
    public double mY;
    protected final Drawable mDrawable;
    protected final BodyType mBodyType;

    protected Sprite(GameEngine gameEngine, int drawableRes, BodyType bodyType) {
        mDrawable = gameEngine.getContext().getResources().getDrawable(drawableRes);
        mBodyType = bodyType;
    }
}
