/*
 * Single-argument function taking a T1 and returning an RT.
 */
package com.dramelor.ziktalk2.andre;

public interface GeneralReturnCallback1<RT, T1> {
    RT apply(T1 v);
}
