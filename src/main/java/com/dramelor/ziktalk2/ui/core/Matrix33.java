/*
 * Only public float fields and no behaviour; callers read and write them directly.
 */
package com.dramelor.ziktalk2.ui.core;

/** A 3x3 matrix for Math2D: fields a..i row-major. */
public class Matrix33 {
    public float a, b, c, d, e, f, g, h, i;
}
