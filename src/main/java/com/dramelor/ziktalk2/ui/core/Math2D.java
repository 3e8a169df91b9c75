/*
 * Supplies 2D affine transforms as 3×3 float matrices. Each matrix is stored row-major in fields
 * a–i, so a b c is the top row and g h i the bottom row. Vectors are column vectors (a, b, c) with
 * c as the homogeneous coordinate. The set* methods overwrite every entry of an existing matrix,
 * multiply composes two matrices, and transform applies a matrix to a vector. Every method writes
 * into a caller-supplied output object instead of allocating a new one.
 */
package com.dramelor.ziktalk2.ui.core;

public class Math2D {
    /**
     * Multiplies by π/180 in float precision, so 180 becomes about 3.1415927.
     */
    public static float toRadians(float angdeg) {
        return angdeg * 0.017453292F;
    }

    // Inverse through the adjugate divided by the determinant.
    public static void invert(Matrix33 matrix, Matrix33 in) {
        // The determinant is expanded along the first row. A zero determinant makes invDet
        // infinite, and the output entries then become infinite or NaN. matrix must be a different
        // object from in, because later lines read entries of in after earlier lines have written
        // matrix.
        float invDet = 1.0F / (in.a * (in.e * in.i - in.f * in.h) - in.b * (in.d * in.i - in.f * in.g) + in.c * (in.d * in.h - in.e * in.g));
        matrix.a = (in.e * in.i - in.h * in.f) * invDet;
        matrix.b = (in.c * in.h - in.b * in.i) * invDet;
        matrix.c = (in.b * in.f - in.c * in.e) * invDet;
        matrix.d = (in.f * in.g - in.d * in.i) * invDet;
        matrix.e = (in.a * in.i - in.c * in.g) * invDet;
        matrix.f = (in.c * in.d - in.f * in.a) * invDet;
        matrix.g = (in.d * in.h - in.g * in.e) * invDet;
        matrix.h = (in.g * in.b - in.h * in.a) * invDet;
        matrix.i = (in.a * in.e - in.b * in.d) * invDet;
    }

    /**
     * Computes mres = a × b row by row. mres must not be a or b, because later rows read entries
     * that earlier rows have already overwritten. When the result is used with transform, b acts
     * on the vector first and a second.
     */
    public static void multiply(Matrix33 mres, Matrix33 a, Matrix33 b) {
        mres.a = a.a * b.a + a.b * b.d + a.c * b.g;
        mres.b = a.a * b.b + a.b * b.e + a.c * b.h;
        mres.c = a.a * b.c + a.b * b.f + a.c * b.i;
        mres.d = a.d * b.a + a.e * b.d + a.f * b.g;
        mres.e = a.d * b.b + a.e * b.e + a.f * b.h;
        mres.f = a.d * b.c + a.e * b.f + a.f * b.i;
        mres.g = a.g * b.a + a.h * b.d + a.i * b.g;
        mres.h = a.g * b.b + a.h * b.e + a.i * b.h;
        mres.i = a.g * b.c + a.h * b.f + a.i * b.i;
    }

    /**
     * Computes result = matrix · vec. After setTranslation(m, 5, 7), the vector (1, 2, 1) becomes
     * (6, 9, 1), while a vector with c = 0 ignores the translation. result must not be vec,
     * because vec.a is read again after result.a has been written.
     */
    public static void transform(Vector3 result, Matrix33 matrix, Vector3 vec) {
        result.a = matrix.a * vec.a + matrix.b * vec.b + matrix.c * vec.c;
        result.b = matrix.d * vec.a + matrix.e * vec.b + matrix.f * vec.c;
        result.c = matrix.g * vec.a + matrix.h * vec.b + matrix.i * vec.c;
    }

    /**
     * The nine entries go to indexes 0–8 in row-major order. Any slots past index 8 in a longer
     * array keep their old values.
     */
    public static void copyToArray(float[] array, Matrix33 m) {
        if (array.length < 9) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            array[0] = m.a;
            array[1] = m.b;
            array[2] = m.c;
            array[3] = m.d;
            array[4] = m.e;
            array[5] = m.f;
            array[6] = m.g;
            array[7] = m.h;
            array[8] = m.i;
        }
    }

    /**
     * With angdeg = 90, cos is about 0 and sin is 1, so transform maps (1, 0, 1) to about (0, 1,
     * 1).
     */
    public static void setRotation(Matrix33 matrix, float angdeg) {
        float cosc = (float) Math.cos((double) toRadians(angdeg));
        float sinc = (float) Math.sin((double) toRadians(angdeg));
        matrix.a = cosc;
        matrix.b = -sinc;
        matrix.c = 0.0F;
        matrix.d = sinc;
        matrix.e = cosc;
        matrix.f = 0.0F;
        matrix.g = 0.0F;
        matrix.h = 0.0F;
        matrix.i = 1.0F;
    }

    public static void setScale(Matrix33 matrix, float sx, float sy) {
        matrix.a = sx;
        matrix.b = 0.0F;
        matrix.c = 0.0F;
        matrix.d = 0.0F;
        matrix.e = sy;
        matrix.f = 0.0F;
        matrix.g = 0.0F;
        matrix.h = 0.0F;
        matrix.i = 1.0F;
    }

    /**
     * The offset sits in c and f, the third column, which transform multiplies by the vector's c
     * component.
     */
    public static void setTranslation(Matrix33 matrix, float x, float y) {
        matrix.a = 1.0F;
        matrix.b = 0.0F;
        matrix.c = x;
        matrix.d = 0.0F;
        matrix.e = 1.0F;
        matrix.f = y;
        matrix.g = 0.0F;
        matrix.h = 0.0F;
        matrix.i = 1.0F;
    }

    public static void setIdentity(Matrix33 matrix) {
        matrix.a = 1.0F;
        matrix.b = 0.0F;
        matrix.c = 0.0F;
        matrix.d = 0.0F;
        matrix.e = 1.0F;
        matrix.f = 0.0F;
        matrix.g = 0.0F;
        matrix.h = 0.0F;
        matrix.i = 1.0F;
    }
}
