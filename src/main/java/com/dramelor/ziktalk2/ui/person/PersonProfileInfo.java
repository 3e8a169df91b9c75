/*
 * Empty base class that the person-profile info classes extend; holds no state.
 */
package com.dramelor.ziktalk2.ui.person;

public class PersonProfileInfo {

    public PersonProfileInfo() { }
}
