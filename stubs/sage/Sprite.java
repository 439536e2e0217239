/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A game object drawn as its drawable with its top left corner at mX, mY. Its body is the circle
 * inside that square.
 */
public abstract class Sprite extends GameObject {
    public double mX;
    public double mY;
    protected final Drawable mDrawable;
    protected final int mWidth;
    protected final int mHeight;

    protected Sprite(GameEngine gameEngine, int drawableRes, BodyType bodyType) {
        mDrawable = gameEngine.getContext().getResources().getDrawable(drawableRes);
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
    }

    /** Called when this sprite's circular body meets another's. */
    public void onCollision(GameEngine gameEngine, Sprite otherObject) {
    }

    boolean meets(Sprite other) {
        double dx = (mX + mWidth / 2.0) - (other.mX + other.mWidth / 2.0);
        double dy = (mY + mHeight / 2.0) - (other.mY + other.mHeight / 2.0);
        double distance = (mWidth + other.mWidth) / 2.0;
        return dx * dx + dy * dy < distance * distance;
    }

    @Override
    void onDraw(Canvas canvas) {
        mDrawable.setBounds((int) mX, (int) mY, (int) mX + mWidth, (int) mY + mHeight);
        mDrawable.draw(canvas);
    }
}
