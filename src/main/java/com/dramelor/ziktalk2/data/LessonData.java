/*
 * Mutable lesson record holding three String arrays, two numbers and several strings, with no
 * logic.
 */
package com.dramelor.ziktalk2.data;

public final class LessonData {
    public String[] teachingLangs;
    public String image;
    public String[] urls;
    public String[] learnersLangs;
    public int level;
    public double weight;
    public String shortDesc;
    public String id;
    public String title;
    public String categoryId;
    public String desc;
}
