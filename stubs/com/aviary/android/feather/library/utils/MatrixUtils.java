/*
 * Stand-in for the Aviary photo-editor SDK, which can't be had: written from its callers.
 */
package com.aviary.android.feather.library.utils;

import android.graphics.Matrix;

public class MatrixUtils {

    /** Maps the points (x, y pairs) through the matrix in place. */
    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }
}
