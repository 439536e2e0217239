/*
 * Draws a palette of 21 colour circles in three staggered rows of six, seven and eight, between
 * back and forward arrow drawables, and turns taps into callbacks. loadColors fills the colour
 * array from a page-numbered resource array and must run before the first draw. onMeasure, onDraw
 * and onTouchEvent each work out the same geometry from the view width, so the drawn circles and
 * their hit boxes stay aligned. The selected index and the glitter flag are shared by drawing and
 * touch handling, and setPalletteColor syncs the selection from outside.
 */
package coloring.book.engine;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.girls.photo.editor.fairytale.coloring.R;

public class CircleColorView extends View {

    private Paint paint = new Paint();
    private Paint paintSelected=new Paint();
    private Drawable mForward;
    private Drawable mBack;
    /**
     * Callbacks to the host: a tapped colour with the current glitter flag, and taps on the right
     * or left arrow.
     */
    public static interface OnColor {
        public void onColorChoosed(int color, boolean isGlitter);
        public void onPageRight();
        public void onPageLeft();
    }
    private OnColor onColor;
    private int palletteColor;
    private int[] colors;
    /**
     * Index into colors of the circle that gets the white centre dot; -1 means no selection, and
     * no circle index ever equals it.
     */
    private int selectedColorIndex=-1;
    private Drawable glitterMask;
    /**
     * When true, each circle is overlaid with the glitter mask, and reported colours carry this
     * flag.
     */
    private boolean isGlitter=false;
    private Context context;

    public CircleColorView(Context context) {
        super(context);
        this.context=context;
        init();
    }
    public CircleColorView(Context context, AttributeSet set) {
        super(context, set);
        this.context=context;
        init();
    }
    public CircleColorView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }
    public void setPalletteColor(int paletteColor,boolean isGlitter)
    {            
    	// A colour from the other mode (glitter versus plain) is ignored, so the current selection
    	// and the stored colour stay as they were.
    	if(isGlitter!=this.isGlitter)
    		return;
        this.palletteColor=paletteColor;
        //select color
        for(int i=0;i<colors.length;i++)
        {
            // The first equal entry wins when the palette holds duplicates; with no match the loop
            // falls through and the selection is cleared.
            if(colors[i]==paletteColor)
            {
            	selectedColorIndex=i;
                invalidate();
                return;
            }
        }
        selectedColorIndex=-1;
        invalidate();
    }
    public void setOnColor(OnColor onColor)
    {
        this.onColor=onColor;
    }
    public void loadColors(int page)
    {
    	// Looks up the array resource named colors_ followed by the page number, so page 3 reads
    	// colors_3; onDraw reads indices 0 to 20, so each such array needs at least 21 entries.
    	int resId = context.getResources().getIdentifier("colors_"+page, "array", context.getPackageName());
        TypedArray ta = context.getResources().obtainTypedArray(resId);
        this.colors=new int[ta.length()];
        for (int i = 0; i < this.colors.length; ++i) {
            // Undefined entries fall back to 0, a fully transparent colour.
            colors[i]=ta.getColor(i, 0);
        }
        // The TypedArray goes back to the framework here and must not be read afterwards.
        ta.recycle();
    }
	public void setGlitter(boolean isGlitter) {
		// Only stores the flag; the view changes at the next redraw, because no invalidate is
		// issued here.
		this.isGlitter=isGlitter;	
		
	}
    private void init()
    {
        // Arrow drawables come from the CircleColorViewStyle style: styleable index 0 is the back
        // arrow and index 1 the forward arrow; either may be null, and onDraw then skips it.
        TypedArray a = context.obtainStyledAttributes(R.style.CircleColorViewStyle, R.styleable.CircleColorViewAttr);
        mForward=a.getDrawable(1);
        mBack=a.getDrawable(0);
        a.recycle();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paintSelected.setColor(Color.WHITE);
        paintSelected.setStyle(Paint.Style.FILL);
        paintSelected.setAntiAlias(true);
        glitterMask=getResources().getDrawable(R.drawable.glitter_mask);
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	// Geometry is in tenths of the width. For width 1000: w = 100, hSpace = 86 (the row
    	// pitch), cr = 40 (the circle radius), and r = 36.66 truncated to 36, so the top row's
    	// centre sits at 36 + 43 = 79.
    	int width=getWidth();
    	int w=width/10;
    	int hSpace=w*13/15;
    	int cr=w*8/20;
    	double r=w;
    	r=r*5.5/15;
    	int row=(int)r+hSpace/2;
    	 // k runs on across all three rows, so indices 0-5 are the top row, 6-12 the middle row
    	 // and 13-20 the bottom row.
    	 int k=0;
    	 for(int j=1;j<7;j++)
    	 {
    		 // Top row centres step by w from 2.5w: with w = 100 they fall at 250, 350 ... 750,
    		 // centring the six circles in the width.
    		 int left=j*w+3*w/2;
    		 paint.setColor(colors[k]);
    		 canvas.drawCircle(left,row, cr, paint);
    		 if(this.isGlitter)
    		 {
        		 // The mask covers a w-by-w square around the centre, which is larger than the
        		 // circle of radius cr.
        		 glitterMask.setBounds(left-w/2, row-w/2, left+w/2, row+w/2);
        		 glitterMask.draw(canvas);
    		 }
    		 if(k==selectedColorIndex)
    		 {
    			 // The selection shows as a white dot one third of the radius; the mask is drawn
    			 // again so the dot glitters too.
    			 canvas.drawCircle(left, row, cr/3, paintSelected);
           		 if(this.isGlitter)
           		 {
                		 glitterMask.setBounds(left-w/2, row-w/2, left+w/2, row+w/2);
                		 glitterMask.draw(canvas);
           		 }
    		 }
    		 k++;
    	 }
    	 row+=hSpace;
    	 for(int j=1;j<8;j++)
    	 {
    		 // The middle row starts half a step further left (200 ... 800 for w = 100),
    		 // staggering it against the top row.
    		 int left=j*w+w;
    		 paint.setColor(colors[k]);
    		 canvas.drawCircle(left,row, cr, paint);		    		 
    		 if(this.isGlitter)
    		 {
        		 glitterMask.setBounds(left-w/2, row-w/2, left+w/2, row+w/2);
        		 glitterMask.draw(canvas);
    		 }    		 
    		 if(k==selectedColorIndex)
    		 {
    			 canvas.drawCircle(left, row, cr/3, paintSelected);
           		 if(this.isGlitter)
           		 {
                		 glitterMask.setBounds(left-w/2, row-w/2, left+w/2, row+w/2);
                		 glitterMask.draw(canvas);
           		 }    			 
    		 }
    		 k++;
    	 }
    	 row+=hSpace;
    	 for(int j=1;j<9;j++)
    	 {
    		 // Bottom row centres fall at 150 ... 850 for w = 100, eight circles in all.
    		 int left=j*w+w/2;
    		 paint.setColor(colors[k]);
    		 canvas.drawCircle(left,row, cr, paint);
    		 if(this.isGlitter)
    		 {
        		 glitterMask.setBounds(left-w/2, row-w/2, left+w/2, row+w/2);
        		 glitterMask.draw(canvas);
    		 }    		 
    		 if(k==selectedColorIndex)
    		 {
    			 canvas.drawCircle(left, row, cr/3, paintSelected);
           		 if(this.isGlitter)
           		 {
                		 glitterMask.setBounds(left-w/2, row-w/2, left+w/2, row+w/2);
                		 glitterMask.draw(canvas);
           		 }    			 
    		 }
    		 k++;
    	 }
    	 
    	if(mForward!=null)
    	{
    		// Each arrow fills the outermost tenth on its side, vertically centred in a band
    		// hSpace tall; onTouchEvent builds the same rectangles for hit testing.
    		mForward.setBounds(w*9, getHeight()/2-hSpace/2, w*10, getHeight()/2+hSpace/2);
    		mForward.draw(canvas);
    	}
    	if(mBack!=null)
    	{
    		mBack.setBounds(0, getHeight()/2-hSpace/2, w, getHeight()/2+hSpace/2);    		
    		mBack.draw(canvas);
    	}
    }
    @Override
    protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec)
    {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
    	int w=width/10;
    	int hSpace=w*13/15;
        // The height is set from the width alone and the requested height is ignored: for width
        // 1000 this gives 73 + 3 * 86 = 331 pixels.
        int height = w*11/15+hSpace*3;
        super.onMeasure(MeasureSpec.makeMeasureSpec (width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec (height, MeasureSpec.EXACTLY));
    }
    @Override
	public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only a finger lift acts. Every event returns true, so the view keeps getting the rest of
        // the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	int width=getWidth();
            	int w=width/10;
            	int hSpace=w*13/15;
            	Rect rightImgRect=new Rect(w * 9, getHeight() / 2 - hSpace / 2, w * 10, getHeight() / 2 + hSpace / 2);
            	Rect leftImgRect=new Rect(0, getHeight() / 2 - hSpace / 2, w, getHeight() / 2 + hSpace / 2);
            	int k=0;
            	// The arrows are tested before the circles, so a tap inside an arrow band never
            	// selects a colour.
            	if(x>=rightImgRect.left&&x<=rightImgRect.right)
            	{
            		if(y>=rightImgRect.top&&y<=rightImgRect.bottom)
            		{
            			if(onColor!=null)
            			onColor.onPageRight();
            			invalidate();
            			return true;
            		}            		
            	}  
            	if(x>=leftImgRect.left&&x<=leftImgRect.right)
            	{
            		if(y>=leftImgRect.top&&y<=leftImgRect.bottom)
            		{
            			if(onColor!=null)
            			onColor.onPageLeft();
            			invalidate();
            			return true;
            		}            		
            	}
            	int cr=w*8/20;
            	double r=w;
            	r=r*5.5/15;
            	int row=(int)r+hSpace/2;
            	for(int j=1;j<7;j++)
            	{
            		int left=j*w+3*w/2;
            		// Each circle's hit box is w wide and hSpace tall around its centre, larger
            		// than the drawn circle; the first box that holds the point wins.
            		if(x>=(left-w/2)&&x<=(left+w/2))
            		{
            			if(y>=(row-hSpace/2)&&y<=(row+hSpace/2))
            			{
            				// The index is stored as well as reported, so the dot moves even when
            				// no listener is set.
            				selectedColorIndex=k;
            				if(onColor!=null)
            				onColor.onColorChoosed(colors[k],isGlitter);
            				invalidate();
            				return true;
            			}
            		}
            		k++;
            	}
                row+=hSpace;
           	 for(int j=1;j<8;j++)
           	 {
           		 int left=j*w+w;
           		 if(x>=(left-w/2)&&x<=(left+w/2))
           		 {
           			 if(y>=(row-hSpace/2)&&y<=(row+hSpace/2))
           			 {
           				 selectedColorIndex=k;
           				if(onColor!=null)
           				onColor.onColorChoosed(colors[k],isGlitter);
           				 invalidate();
           				 return true;
           			 }        			 
           		 }
           		 k++;
           	 }
           	 row+=hSpace;
           	 for(int j=1;j<9;j++)
           	 {
           		 int left=j*w+w/2;
           		 if(x>=(left-w/2)&&x<=(left+w/2))
           		 {
           			 if(y>=(row-hSpace/2)&&y<=(row+hSpace/2))
           			 {
           				 selectedColorIndex=k;
           				if(onColor!=null)
           				onColor.onColorChoosed(colors[k],isGlitter);
           				 invalidate();
           				 return true;
           			 }        			 
           		 }
           		 k++;
           	 }
            	// A lift outside every arrow and circle box changes nothing.
            	break;           	
        }
        return true;
    }




}
