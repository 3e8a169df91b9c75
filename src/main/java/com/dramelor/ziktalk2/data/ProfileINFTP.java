/*
 * Mutable record of four strings and one int, with no logic.
 */
package com.dramelor.ziktalk2.data;

public final class ProfileINFTP {
    public String p;
    public int t;
    public String f;
    public String i;
    public String n;
}
