/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

public enum BodyType {
    Circular
}
