/*
 * Empty base class extended by PeopleLessonInfo and PeopleSpeaksInfo; no state.
 */
package com.dramelor.ziktalk2.ui.people.created.cells;

public class PeopleInfo {

    public PeopleInfo() {

    }
}
