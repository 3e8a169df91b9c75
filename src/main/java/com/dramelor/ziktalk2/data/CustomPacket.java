/*
 * Holds one value of type T, fixed at construction.
 */
package com.dramelor.ziktalk2.data;

public final class CustomPacket<T> {
    private T value;

    public CustomPacket(T value) {
        this.value = value;
    }
}
