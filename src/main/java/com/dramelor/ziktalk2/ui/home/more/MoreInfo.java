/*
 * Stateless base class extended by both More separator info types.
 */
package com.dramelor.ziktalk2.ui.home.more;

public class MoreInfo {
    public MoreInfo() {
        super();
    }
}
