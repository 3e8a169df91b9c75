/*
 * Carries a single user id string as an open PeopleInfo subtype.
 */
package com.dramelor.ziktalk2.ui.people.created.cells

open class PeopleUserInfo(val mId: String) : PeopleInfo()
