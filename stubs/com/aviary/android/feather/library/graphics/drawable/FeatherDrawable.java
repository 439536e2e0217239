/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.graphics.drawable;

/** A drawable whose current size can be read. */
public interface FeatherDrawable {
    float getCurrentWidth();

    float getCurrentHeight();
}
