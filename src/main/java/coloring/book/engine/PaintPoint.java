package coloring.book.engine;

/** A fill at x, y (radiusStroke 0), or a stroke point, with its operation number. */
public class PaintPoint {
    public int x;
    public int y;
    public PaintResult result;
    public int radiusStroke;
    public long operation;

    public PaintPoint(int x, int y, PaintResult result, int radiusStroke, long operation) {
        this.x = x;
        this.y = y;
        this.result = result;
        this.radiusStroke = radiusStroke;
        this.operation = operation;
    }
}
