package coloring.book.engine;

/** What a fill changed. */
public class PaintResult {
}
