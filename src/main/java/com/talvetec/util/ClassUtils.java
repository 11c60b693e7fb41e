package com.talvetec.util;

/**
 * Class name utilities.
 */
public class ClassUtils {

    /**
     * Get the resource name of a class file, e.g. "a.b.Outer$Inner" gives "a/b/Outer$Inner.class".
     *
     * @param className binary class name
     * @return class file resource name
     */
    public static String getClassFile(String className) {
        return className.replace('.', '/') + ".class";
    }
}
