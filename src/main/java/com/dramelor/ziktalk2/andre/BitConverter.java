/*
 * Splits an int into four little-endian bytes: 258 gives 2, 1, 0, 0.
 */
package com.dramelor.ziktalk2.andre;

/** Integers as the upload format's bytes: four bytes, least significant first. */
public class BitConverter {
    public static byte[] getBytes(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }
}
