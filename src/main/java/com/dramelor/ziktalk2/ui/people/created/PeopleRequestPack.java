/*
 * Wraps one GetUsersPacket created along with the pack. getUsersPacket returns that same instance
 * on every call, so changes made through it persist in the pack.
 */
package com.dramelor.ziktalk2.ui.people.created;

import com.dramelor.ziktalk2.data.GetUsersPacket;

public final class PeopleRequestPack {
    private GetUsersPacket usersPacket = new GetUsersPacket();

    /* Constructor */
    public PeopleRequestPack() {
        super();
    }

    /* value getter */
    public final GetUsersPacket getUsersPacket() {
        return this.usersPacket;
    }
}
