/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.services.drag;

/** The view that follows a drag. */
public class DragView {
}
