/*
 * Only three public float fields and no behaviour; callers use them directly.
 */
package com.dramelor.ziktalk2.ui.core;

/** A column vector (x, y, w) for Math2D. */
public class Vector3 {
    public float a, b, c;
}
