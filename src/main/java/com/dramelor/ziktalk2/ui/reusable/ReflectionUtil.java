/*
 * Copies field values by reflection from one object to another, including private and inherited
 * fields.
 */
package com.dramelor.ziktalk2.ui.reusable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReflectionUtil {

    /**
     * Walks the class and each superclass up to Object, collecting their declared fields, static
     * ones included.
     */
    private static List<Field> getAllFields(final Class clazz) {
        final List<Field> fields = new ArrayList<Field>();
        Class currentClass = clazz;
        do {
            Collections.addAll(fields, currentClass.getDeclaredFields());
            currentClass = currentClass.getSuperclass();
        } while (currentClass != null);
        return fields;
    }

    /**
     * Fields come from the runtime class of from, so to must be an instance of that class.
     * Field.set throws IllegalArgumentException otherwise, which is not caught here.
     */
    public static <T> void copyFields(final T to, final T from) {
        final List<Field> fields = ReflectionUtil.getAllFields(from.getClass());
        if (fields == null) {
            return;
        }

        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                // A shallow copy: reference fields end up pointing at the same objects as in from.
                // Any field that refuses access is reported and skipped.
                field.set(to, field.get(from));
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
