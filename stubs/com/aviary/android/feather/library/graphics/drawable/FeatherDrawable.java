/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.graphics.drawable;

import android.graphics.Canvas;

/** A drawable whose current size can be read; a Drawable subclass implements the rest. */
public interface FeatherDrawable {
    float getCurrentWidth();

    float getCurrentHeight();

    int getIntrinsicWidth();

    int getIntrinsicHeight();

    void setBounds(int left, int top, int right, int bottom);

    void setAlpha(int alpha);

    void draw(Canvas canvas);
}
