/*
 * Passes the given field to Checks.check at construction and stores nothing.
 */
package app.reflect;

import app.reflect.model.internal.Checks;

import java.lang.reflect.Field;

public final class FieldWrapper {
    public FieldWrapper(Field field) {
        Checks.check(field);
    }
}
