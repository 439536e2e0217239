package coloring.book.engine;

/**
 * A fill at x, y (radiusStroke 0) in its colour, plain or glitter, or the first point of a stroke
 * (radiusStroke half its width), with its operation number and what it changed.
 */
public class PaintPoint {
    /**
     * x and y are view pixels of the picture; saved files hold them in outline pixels, converted
     * by PaintView on load and save.
     */
    public int x;
    public int y;
    public PaintResult result;
    public int radiusStroke;
    public long operation;
    public int color;
    public boolean glitter;

    public PaintPoint(int x, int y, PaintResult result, int radiusStroke, long operation, int color, boolean glitter) {
        this.x = x;
        this.y = y;
        this.result = result;
        this.radiusStroke = radiusStroke;
        this.operation = operation;
        this.color = color;
        this.glitter = glitter;
    }
}
