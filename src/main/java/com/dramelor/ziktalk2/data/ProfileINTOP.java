/*
 * Mutable record of three strings, an int and a nullable Integer.
 */
package com.dramelor.ziktalk2.data;

public final class ProfileINTOP {
    public String p;
    public int t;
    public String i;
    public String n;
    public Integer o;
}
