/*
 * Scanline flood fills. fill uses a PixelMatcher to test pixels and a PixelSetter that paints a
 * whole horizontal run. fillRaw works on flat arrays where a nonzero mask byte marks a fillable
 * pixel; it writes either the colour or glitter blended with it into pixels, and opaque red into
 * markPixels. Both take seeds from a FIFO queue, grow each seed left and right into a run, then
 * queue seeds from the rows above and below.
 */
package coloring.book.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import com.girls.photo.editor.fairytale.coloring.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
	private static class Pixel {
		public Pixel(int x, int y) {
			_x = x;
			_y = y;
		}

		public int _x;
		public int _y;
	}

	public interface PixelMatcher {
		boolean match(int x, int y);
	}

	public interface PixelSetter {
		void set(int xLeft, int xRight, int y);
	}

	/**
	 * The matcher must reject already set pixels and coordinates outside the image, because runs
	 * are probed one past each end and one row above and below; otherwise the loops never end.
	 */
	public static void fill(int x, int y, PixelMatcher matcher, PixelSetter setter) {
		Queue<Pixel> q = new LinkedList<FloodFill.Pixel>();
		q.add(new Pixel(x, y));

		while (!q.isEmpty()) {
			Pixel n = q.remove();
			int nWestX = n._x;
			int nEastX = n._x;
			int nY = n._y;

			if (matcher.match(nWestX, nY)) {
				while (matcher.match(nWestX, nY))
					--nWestX;
				++nWestX;

				while (matcher.match(nEastX, nY))
					++nEastX;

				setter.set(nWestX, nEastX, nY);

				boolean bLastUp = false;
				boolean bLastDown = false;

				for (int nX = nWestX; nX < nEastX; ++nX) {
					boolean match;
					//try up
					match = matcher.match(nX, nY - 1);
					// Only the first pixel of each stretch of matches is queued: matches above at
					// x 3, 4, 5 and 8 give seeds at 3 and 8.
					if (match && !bLastUp) {
						q.add(new Pixel(nX, nY - 1));
					}
					bLastUp = match;
					
					//try down
					match = matcher.match(nX, nY + 1);
					if (match && !bLastDown) {
						q.add(new Pixel(nX, nY + 1));
					}
					bLastDown = match;
				}
			}
		}
	}

	
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BITMAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		// createBitmap can return the source itself, which then must stay alive.
		if(resizedBitmap != bm)
			bm.recycle();
		return resizedBitmap;
	}

	/**
	 * Overlay of texture channel B with colour channel A: B 64 and A 200 give 100, while B 192 and
	 * A 200 give 255 - 27 = 228.
	 */
	private static int blendOverlay(int B, int A)
	{
		return B < 128 ? (A * B * 2 / 255) : 255 - (((255 - A) * (255 - B) * 2 / 255));
	}
	
	/**
	 * Arrays are row-major with stride width, and x, y must lie inside the image. Clearing the
	 * mask as runs are filled means each pixel is painted once and the queue drains.
	 */
	public static void fillRaw(Context context, int x, int y, int width, int height, byte[] mask, int[] pixels, int[] markPixels, int color, boolean isGlitter) {
		Bitmap bmGlitter = null;
		int pxGlitter[] = null;
		int glitterR = 0;
		int glitterG = 0;
		int glitterB = 0;
		if(isGlitter){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			bmGlitter = getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.glitter1, opt), width, width);
			pxGlitter = new int[bmGlitter.getWidth() * bmGlitter.getHeight()];
			bmGlitter.getPixels(pxGlitter, 0, bmGlitter.getWidth(), 0, 0, bmGlitter.getWidth(), bmGlitter.getHeight());
			glitterR = Color.red(color);
			glitterG = Color.green(color);
			glitterB = Color.blue(color);
		}
		
		Queue<Pixel> q = new LinkedList<FloodFill.Pixel>();
		q.add(new Pixel(x, y));

		while (!q.isEmpty()) {
			Pixel n = q.remove();
			int nWestX = n._x;
			int nEastX = n._x;
			int nY = n._y;
			int position = nY * width;

			if (mask[position + nWestX] != 0) {
				while (nWestX >= 0 && mask[position + nWestX] != 0)
					--nWestX;
				++nWestX;

				while (nEastX < width && mask[position + nEastX] != 0)
					++nEastX;
				
				Arrays.fill(mask, position + nWestX, position + nEastX, (byte)0);
				
				if(isGlitter){
				
					// The flat index wraps over the width by width texture: with width 100, i
					// 10050 (row 100, column 50) reads texture pixel 50.
					for(int i = position + nWestX; i < position + nEastX; i++){
						pixels[i] = Color.rgb(
								blendOverlay(Color.red(pxGlitter[i % pxGlitter.length]), glitterR),
								blendOverlay(Color.green(pxGlitter[i % pxGlitter.length]), glitterG),
								blendOverlay(Color.blue(pxGlitter[i % pxGlitter.length]), glitterB));
						
						}
				}else
					Arrays.fill(pixels, position + nWestX, position + nEastX, color);
				
				Arrays.fill(markPixels, position + nWestX, position + nEastX, 0xffff0000);

				boolean bLastUp = false;
				boolean bLastDown = false;

				for (int nX = nWestX; nX < nEastX; ++nX) {
					boolean match;
					//try up
					if(nY > 0){
						// position - width is the same column one row up; the nY guards keep both
						// probes inside the mask.
						match = mask[position + nX - width] != 0;
						if (match && !bLastUp) {
							q.add(new Pixel(nX, nY - 1));
						}
						bLastUp = match;
					}
					
					//try down
					if(nY + 1 < height){
						match = mask[position + nX + width] != 0;
						if (match && !bLastDown) {
							q.add(new Pixel(nX, nY + 1));
						}
						bLastDown = match;
					}
				}
			}
		}
		
		if(bmGlitter != null)
			bmGlitter.recycle();
		
	}
}
