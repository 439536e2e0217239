/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

/** Something the engine updates every frame. */
public abstract class GameObject {

    public abstract void startGame(GameEngine gameEngine);

    public abstract void onUpdate(long elapsedMillis, GameEngine gameEngine);

    public void onRemovedFromGameEngine() {
    }

    public void addToGameEngine(GameEngine gameEngine, int layer) {
        gameEngine.addGameObject(this, layer);
    }
}
