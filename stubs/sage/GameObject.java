/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.graphics.Canvas;

/** Something the engine updates every frame. */
public abstract class GameObject {
    int mLayer;

    /** Called when the object joins the engine. */
    public abstract void startGame(GameEngine gameEngine);

    public abstract void onUpdate(long elapsedMillis, GameEngine gameEngine);

    public void onRemovedFromGameEngine() {
    }

    public void addToGameEngine(GameEngine gameEngine, int layer) {
        gameEngine.addGameObject(this, layer);
    }

    void onDraw(Canvas canvas) {
    }
}
