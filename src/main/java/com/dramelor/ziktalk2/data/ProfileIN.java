/*
 * Mutable pair of strings whose setData assigns both at once.
 */
package com.dramelor.ziktalk2.data;

public final class ProfileIN {
    public String i;
    public String n;

    public final void setData(String _i, String _n) {
        i = _i;
        n = _n;
    }
}
