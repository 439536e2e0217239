/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage.sound;

/** Events that a game object reports to the engine's sound manager. */
public enum GameEvent {
    BalloonPopped
}
