/*
 * Final, stateless MoreInfo subclass, told apart only by its type.
 */
package com.dramelor.ziktalk2.ui.home.more;

public final class MoreSeparatorInfo extends MoreInfo {
    public MoreSeparatorInfo() {
        super();
    }
}
