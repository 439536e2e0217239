/*
 * Holds a list of Paint objects and a colour. Its copy builds a new Paint from each entry, so
 * editing the copy's paints leaves the source's paints unchanged.
 */
package coloring.book.engine;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * màu, nét vẽ, dấu ấn
 */
public class MagicPaint {
	public List<Paint> magicPaint = new ArrayList<Paint>();
	public int color = Color.RED;
	public MagicPaint(){}
	public MagicPaint createMagicPaintCopy(){
		MagicPaint magicPaint = new MagicPaint();
		for(int j = 0; j < this.magicPaint.size(); j++){
			Paint paint = new Paint(this.magicPaint.get(j));
			magicPaint.magicPaint.add(paint);
		}
		magicPaint.color = this.color;
		return magicPaint;
	}
}
