/*
 * Draws a saturation and value square for one hue and reports the touched point as a saturation
 * and value pair. onDraw multiplies a vertical white-to-black gradient by a horizontal
 * white-to-hue gradient, then centres the handle drawable on the stored position.
 * setSaturationValue only records values, and the next onDraw turns them into pixels. Each touch
 * sets the position directly and passes it to the OnColorChange listener.
 */
package coloring.book.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.girls.photo.editor.fairytale.coloring.R;

public class ColorPickerRange extends View {

	private Paint mPaint;
	private Drawable mHandle;

	private int[] mColors;
	private Paint mHandlePaint;
	private int color = Color.RED;
	private float position = -1f;

	/**
	 * May stay null; onTouchEvent checks for null before calling it.
	 */
	private OnColorChange onColorChange;
	public void setOnColorChange(OnColorChange onColorChange) {
		this.onColorChange = onColorChange;
	}
	public ColorPickerRange(Context context) {
		super(context);
		initColor(context);
	}

	public ColorPickerRange(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColor(context);
	}
	
	public ColorPickerRange(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColor(context);
	}

	/**
	 * All three constructors call this: it starts at hue 0 (red) and loads the handle drawable.
	 */
	public void initColor(Context context) {
		mColors = new int[] {
				0xFFFF0000,
				0xFFFF00FF,
				0xFF0000FF,
				0xFF00FFFF,
				0xFF00FF00,
				0xFFFFFF00,
				0xFFFF0000
			};
        
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        
        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setStyle(Paint.Style.STROKE);
        
        mHandlePaint.setStrokeWidth(4);
        mHandlePaint.setColor(Color.BLACK);

        setHue(0f);
        

		mHandle = context.getResources().getDrawable(R.drawable.select_circle);
		// A software layer keeps the ComposeShader of two gradients drawn in onDraw off the
		// hardware pipeline.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		// Pending values become pixels here, once the size is known: sat 0.5 and val 0.25 in a 200
		// by 100 view give x 100 and y 75.
		if(needCalcInitialValues){
			positionX = (initialSat * getWidth());
			positionY = ((1 - initialVal) * getHeight());
			Log.d("AAA", "posX = " + positionX + " posY = " + positionY);
			needCalcInitialValues = false;
		}
		
		Shader shaderBase = new LinearGradient(0f, 0f, 0f, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
	   
		int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
	    Shader shader = new LinearGradient(0f, 0f, getWidth(), 0f, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		// MULTIPLY of the two gradients leaves white at the top left, the pure hue at the top
		// right and black along the bottom.
		Shader shaderMul =  new ComposeShader(shaderBase, shader, PorterDuff.Mode.MULTIPLY);
    	   
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shaderMul);
        canvas.drawPaint(paint);
        
		// The -9999 pair means no position has been set or touched yet, so the handle is centred
		// on the top-right corner, the full-saturation, full-value point.
		if(positionX == -9999 && positionY == -9999)
			mHandle.setBounds(getWidth() - mHandle.getIntrinsicWidth() / 2, -mHandle.getIntrinsicHeight() / 2, getWidth() + mHandle.getIntrinsicWidth() / 2, mHandle.getIntrinsicHeight() / 2);
		else
			mHandle.setBounds((int)(positionX - mHandle.getIntrinsicWidth() / 2), (int)(positionY - mHandle.getIntrinsicHeight() / 2), (int)(positionX + mHandle.getIntrinsicWidth() / 2), (int)(positionY + mHandle.getIntrinsicHeight() / 2));
		mHandle.draw(canvas);
	}
	/**
	 * Field initialisers run before any constructor body, so setHue(0f) in initColor replaces this
	 * 1 at once.
	 */
	private float hue = 1f;
	void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}
	
	private int floatToByte(float x) {
		return Math.round(x);
	}

	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	private int interpColor(int colors[], float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}

		float p = unit * (colors.length - 1);
		int i = (int)p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	private int rotateColor(int color, float rad) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		ColorMatrix cm = new ColorMatrix();
		ColorMatrix tmp = new ColorMatrix();

		cm.setRGB2YUV();
		tmp.setRotate(0, rad * 180 / (float) Math.PI);
		cm.postConcat(tmp);
		tmp.setYUV2RGB();
		cm.postConcat(tmp);

		final float[] a = cm.getArray();

		int ir = floatToByte(a[0] * r +	a[1] * g +	a[2] * b);
		int ig = floatToByte(a[5] * r +	a[6] * g +	a[7] * b);
		int ib = floatToByte(a[10] * r +	a[11] * g +	a[12] * b);

		return Color.argb(Color.alpha(color), pinToByte(ir), pinToByte(ig), pinToByte(ib));
	}

	/**
	 * Receives saturation x/width and value 1 - y/height, unclamped, so a touch outside the view
	 * gives values below 0 or above 1.
	 */
	public static interface OnColorChange{
		public void onChangeColor(float sat, float val);
	}
	private float initialSat = 0;
	private float initialVal = 0;
	private boolean needCalcInitialValues = false;
	
	/**
	 * Only stores the values and asks for a redraw, so it can be called before layout, while width
	 * and height are still 0.
	 */
	public void setSaturationValue(float sat, float val) {
		initialSat = sat;
		initialVal = val;
		needCalcInitialValues = true;
		invalidate();
	}
	
	private float positionX = -9999;
	private float positionY = -9999;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// A touch overrides any pending initial values, so the next draw keeps this position.
		needCalcInitialValues = false;
		
		positionX = x;
		positionY = y;
		
		this.position = y / getHeight();
		if (position < 0) {
			position += 1;
		}
		Log.d("AAA", "onTouchEvent posX = " + positionX + " posY = " + positionY);
		if(onColorChange != null)
			onColorChange.onChangeColor((1f / getWidth()) * x, 1f - (1f / getHeight()) * y);
		invalidate();
		// Returning true makes the view receive the later move events of the gesture.
		return true;
	}
	
	private int pinToByte(int n) {
		if (n < 0) {
			n = 0;
		} else if (n > 255) {
			n = 255;
		}
		return n;
	}
}
