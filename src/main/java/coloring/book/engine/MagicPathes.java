/*
 * Groups SerializablePath objects with their MagicPaint, brush number, colour, tag and an
 * operation number.
 */
package coloring.book.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * nét vẽ
 */
public class MagicPathes {
	public List<SerializablePath> pathes = new ArrayList<SerializablePath>();
	public MagicPaint paint = new MagicPaint();
	public int brushNumber = 0;
	public int color;
	public long currentOp = 0;
	public int tag = -1;
	public MagicPathes(long currentOperation){
		currentOp = currentOperation;
	}
	/**
	 * The copy starts with no paths and tag -1, and keeps only the paint, brush number and colour.
	 */
	public MagicPathes createPaintCopy(long currentOperation){
		MagicPathes magicPath = new MagicPathes(currentOperation);
		magicPath.paint = paint.createMagicPaintCopy();
		magicPath.brushNumber = brushNumber;
		magicPath.color = color;
		return magicPath;
	}
}
