/*
 * Vertical opacity strip: it fades from the current colour at the top to transparent at the bottom
 * and draws a handle at the chosen level. A touch maps its y to an alpha between 0 and 255, with
 * the top opaque, and reports it. setColorAlpha places the handle from an alpha set elsewhere,
 * using the inverse mapping.
 */
package coloring.book.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.girls.photo.editor.fairytale.coloring.R;

public class ColorPickerAlpha extends View {

	private int color = Color.RED;
	private float alpha = 0xFF;

	private Paint mPaint;
	private Paint mHandlePaint;

	private Drawable mHandle;
	private OnColorChange onColorChange;

	public static interface OnColorChange {
		public void onChangeAlpha(float alpha);
	}

	public void setOnColorChange(OnColorChange onColorChange) {
		this.onColorChange = onColorChange;
	}

	public ColorPickerAlpha(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColor(context);
	}

	public ColorPickerAlpha(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColor(context);
	}

	public ColorPickerAlpha(Context context) {
		super(context);
		initColor(context);
	}

	public void initColor(Context context) {

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);

		mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHandlePaint.setStyle(Paint.Style.STROKE);
		mHandlePaint.setStrokeWidth(8);

		mHandlePaint.setColor(Color.BLACK);

		mHandle = context.getResources().getDrawable(R.drawable.select_color);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The end colour 0 is fully transparent black, so the strip fades from the current colour
		// to nothing.
		LinearGradient gradient = new LinearGradient(0f, 0f, 0f, getHeight(), color, 0, Shader.TileMode.REPEAT);
		mPaint.setShader(gradient);
		canvas.drawRect(0f, 0f, getWidth(), getHeight(), mPaint);

		// Inverse of the touch mapping: alpha 255 puts the handle at the top and alpha 0 at the
		// bottom.
		float pos = (0xFF - alpha) / 0xFF;
		mHandle.setBounds(0, (int) (pos * getHeight() - mHandle.getIntrinsicHeight() / 2), getWidth(), (int) (pos * getHeight() + mHandle.getIntrinsicHeight() / 2));
		mHandle.draw(canvas);
	}

	void setColor(int color) {
		this.color = color;
		invalidate();
	}

	void setColorAlpha(float alpha) {
		this.alpha = alpha;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float y = event.getY();
		float pos = y / getHeight();
		// For height 300, a touch at y = 75 gives pos 0.25 and alpha 191.25; the value stays
		// fractional and is clamped, so touches outside the view report 0 or 255.
		alpha = 0xFF - pos * 0xFF;

		if (alpha > 0xFF)
			alpha = 0xFF;
		else if (alpha < 0x00) {
			alpha = 0;
		}

		if (onColorChange != null) {
			onColorChange.onChangeAlpha(alpha);
		}

		invalidate();
		return true;
	}
}
