/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.services.drag;

import android.content.Context;
import android.view.View;

/** The view that follows a drag. */
public class DragView extends View {

    public DragView(Context context) {
        super(context);
    }
}
