/*
 * Stateless PeopleInfo subclass; only its type sets it apart.
 */
package com.dramelor.ziktalk2.ui.people.created.cells;

public class PeopleLessonInfo extends PeopleInfo {

    public PeopleLessonInfo() {
        super();
    }
}
