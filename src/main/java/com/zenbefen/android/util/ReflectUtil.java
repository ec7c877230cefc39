/*
 * Builds an instance from a class name, trying a public constructor first and a public static
 * factory method second.
 */
package com.zenbefen.android.util;

/**
 * Makes objects of classes named at run time.
 */
public class ReflectUtil {

    /**
     * A new object of className: by its constructor of ctorTypes, or, when it has none, by its
     * static factory method of factoryTypes.
     */
    public static Object invokeByConstructor(String className, Class[] ctorTypes, Object[] ctorArgs, String factoryMethod, Class[] factoryTypes, Object[] factoryArgs) {
        try {
            Class<?> cls = Class.forName(className);
            try {
                return cls.getConstructor(ctorTypes).newInstance(ctorArgs);
            } catch (NoSuchMethodException e) {
                // Reached only when no public constructor matches ctorTypes; invoking with a null
                // receiver means the factory method must be static.
                return cls.getMethod(factoryMethod, factoryTypes).invoke(null, factoryArgs);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflective failure surfaces unchecked, with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }
}
