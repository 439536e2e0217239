package coloring.book.engine;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/** A Path that can be serialized: it keeps its points and is built again from them when read back. */
public class SerializablePath extends Path implements Serializable {
    // {x, y} for a move, {x1, y1, x2, y2} for a curve; a line is a curve with its control point at its end
    private ArrayList<float[]> points = new ArrayList<float[]>();

    @Override
    public void moveTo(float x, float y) {
        points.add(new float[]{x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        points.add(new float[]{x, y, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        points.add(new float[]{x1, y1, x2, y2});
        super.quadTo(x1, y1, x2, y2);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (float[] p : points) {
            if (p.length == 2) super.moveTo(p[0], p[1]);
            else super.quadTo(p[0], p[1], p[2], p[3]);
        }
    }
}
