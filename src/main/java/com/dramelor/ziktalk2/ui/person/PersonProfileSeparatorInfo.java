/*
 * Final, stateless PersonProfileInfo subclass, distinct only by its type.
 */
package com.dramelor.ziktalk2.ui.person;

public final class PersonProfileSeparatorInfo extends PersonProfileInfo {

    public PersonProfileSeparatorInfo() {
        super();
    }
}
