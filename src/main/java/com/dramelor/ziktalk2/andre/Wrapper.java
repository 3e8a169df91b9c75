/*
 * Mutable holder for one value whose public field any holder can reassign.
 */
package com.dramelor.ziktalk2.andre;

public class Wrapper<T> {
    public T value;
    public Wrapper(T value) {
        this.value = value;
    }
}
