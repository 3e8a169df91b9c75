/*
 * Empty class with no fields; its constructor only calls super().
 */
package com.dramelor.ziktalk2.ui.invite;

public class InviteInfo {

    public InviteInfo() {
        super();
    }
}
