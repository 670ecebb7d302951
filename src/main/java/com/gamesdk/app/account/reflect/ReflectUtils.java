/*
 * forName resolves the class once; a failure of any kind stores null, and invoke then returns null
 * for every call.
 */
package com.gamesdk.app.account.reflect;

import java.lang.reflect.Method;

/**
 * Calls a class's static methods by name; a class or method that is not there makes the call do nothing.
 */
public class ReflectUtils {

    private final Class<?> type;

    private ReflectUtils(Class<?> type) {
        this.type = type;
    }

    public static ReflectUtils forName(String className) {
        try {
            return new ReflectUtils(Class.forName(className));
        } catch (Throwable e) {
            return new ReflectUtils(null);
        }
    }

    /** Calls the static method that takes as many arguments as given; returns its result, or null. */
    public Object invoke(String method, Object[] args) {
        if (type == null) {
            return null;
        }
        // Only public methods are seen. A match by name and argument count whose invoke throws,
        // such as an instance method called without a receiver, is skipped, and the next match is
        // tried. args must not be null.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(null, args);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }
}
