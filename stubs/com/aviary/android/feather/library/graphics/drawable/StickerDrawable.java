/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/** A sticker: the bitmap decoded from a stream, drawn into the drawable's bounds. */
public class StickerDrawable extends Drawable implements FeatherDrawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public StickerDrawable(Resources resources, InputStream stream, String name, String packName) {
        bitmap = BitmapFactory.decodeStream(stream);
    }

    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
    }

    public void setDropShadow(boolean dropShadow) {
    }

    public int getBitmapWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public float getCurrentWidth() {
        return getBounds().isEmpty() ? bitmap.getWidth() : getBounds().width();
    }

    @Override
    public float getCurrentHeight() {
        return getBounds().isEmpty() ? bitmap.getHeight() : getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
