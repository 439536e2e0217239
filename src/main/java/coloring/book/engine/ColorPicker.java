/*
 * Vertical hue strip: a gradient through red, magenta, blue, cyan, green, yellow and back to red
 * is filled top to bottom, and a handle drawable marks the chosen position. A touch turns its y
 * into a fraction of the height, blends the two neighbouring gradient stops at that fraction and
 * reports the resulting HSV hue to the listener. setColor goes the other way and places the handle
 * at 1 - hue/360, which matches the stop order.
 */
package coloring.book.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.girls.photo.editor.fairytale.coloring.R;

public class ColorPicker extends View {
	private int color = Color.RED;

	/**
	 * -1 means no position has been set yet; onDraw then centres the handle on the bottom edge.
	 */
	private float position = -1;
	private float hue = 1;

	private Paint mPaint;
	private Paint mHandlePaint;

	private int[] mColors;
	private Drawable mHandle;
	private OnColorChange onColorChange;

	public static interface OnColorChange {
		public void onChangeHue(float hue);
	}

	public void setOnColorChange(OnColorChange onColorChange) {
		this.onColorChange = onColorChange;
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColor(context);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColor(context);
	}

	public ColorPicker(Context context) {
		super(context);
		initColor(context);
	}

	public void initColor(Context context) {

		// Seven stops make six equal segments; the first and last stops are both red, so the strip
		// wraps.
		mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);

		mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHandlePaint.setStyle(Paint.Style.STROKE);
		mHandlePaint.setStrokeWidth(8);

		mHandlePaint.setColor(Color.BLACK);

		setHue(0.5f);
		mHandle = context.getResources().getDrawable(R.drawable.select_color);

	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Hue falls as the strip goes down: blue (hue 240) gives 1 - 240/360 = 0.333, which is the
		// stop at index 2 of 6.
		position = 1f - hsv[0] / 360f;
		setHue(hsv[0]);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The shader is rebuilt on every draw so it follows the current height.
		LinearGradient gradient = new LinearGradient(0f, 0f, 0f, getHeight(), mColors, null, Shader.TileMode.REPEAT);
		mPaint.setShader(gradient);

		canvas.drawRect(0f, 0f, getWidth(), getHeight(), mPaint);

		if (position == -1) {
			mHandle.setBounds(0, getHeight() - mHandle.getIntrinsicHeight() / 2, getWidth(), getHeight() + mHandle.getIntrinsicHeight() / 2);
		} else {
			mHandle.setBounds(0, (int) (position * getHeight() - mHandle.getIntrinsicHeight() / 2), getWidth(), (int) (position * getHeight() + mHandle.getIntrinsicHeight() / 2));
		}
		mHandle.draw(canvas);
	}

	void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	private int floatToByte(float x) {
		return Math.round(x);
	}

	private int pinToByte(int n) {
		if (n < 0)
			n = 0;
		else if (n > 255)
			n = 255;
		return n;
	}

	/**
	 * Linear blend of one channel: s = 0, d = 255, p = 0.5 gives 0 + round(127.5) = 128.
	 */
	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	// unit is 0..1, 0 returns color[0], 1 returns color[last], values in
	// between blend the two neighbouring entries.
	private int interpColor(int color[], float unit) {
		if (unit <= 0)
			return color[0];
		if (unit >= 1)
			return color[color.length - 1];

		// Scales onto the stop indices: with 7 stops, unit 0.6 gives p = 3.6, so i = 3, and the
		// result lies 60% of the way from cyan to green.
		float p = unit * (color.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = color[i];
		int c1 = color[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	private int rotateColor(int rgb, float rad) {
		int R = Color.red(rgb);
		int G = Color.green(rgb);
		int B = Color.blue(rgb);

		// rotate the hue in YUV space
		ColorMatrix cm = new ColorMatrix();
		ColorMatrix tmp = new ColorMatrix();

		cm.setRGB2YUV();
		// Rotating about the first YUV axis, luma, turns the chroma plane; setRotate takes
		// degrees, so the radians are converted.
		tmp.setRotate(0, rad * 180 / (float) Math.PI);
		cm.postConcat(tmp);
		tmp.setYUV2RGB();
		cm.postConcat(tmp);

		final float[] a = cm.getArray();

		// Only the RGB coefficients of the 4x5 matrix are applied, and its offset column is
		// ignored; results are rounded and clamped to 0..255, and alpha is carried over unchanged.
		int ir = floatToByte(a[0] * R + a[1] * G + a[2] * B);
		int ig = floatToByte(a[5] * R + a[6] * G + a[7] * B);
		int ib = floatToByte(a[10] * R + a[11] * G + a[12] * B);

		return Color.argb(Color.alpha(rgb), pinToByte(ir), pinToByte(ig), pinToByte(ib));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float y = event.getY();
		float unit = y / getHeight();
		// A touch above the top wraps to the lower part of the strip; a touch below the bottom
		// gives a unit above 1, which interpColor treats as the last stop.
		if (unit < 0)
			unit += 1;
		position = unit;

		if (onColorChange != null) {
			// The colour and hue are worked out only when a listener is set, but the handle
			// position moves either way.
			color = interpColor(mColors, unit);
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			onColorChange.onChangeHue(hsv[0]);
		}

		invalidate();
		return true;
	}
}
