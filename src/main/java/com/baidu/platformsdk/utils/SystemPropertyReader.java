/*
 * Reads Android system properties by calling SystemProperties.get(String) through reflection.
 * Building the singleton looks up the class and method once and stores the Method in a static
 * field. The static getProperty then uses that field, so it returns "" for every key until
 * getInstance has run. It also returns "" when the lookup failed, since lookup errors are only
 * logged and leave the field null.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * use java reflection to read system properties.
 *
 * @see {@link android.os.SystemProperties}
 */
public class SystemPropertyReader {

    private static final String LOG_TAG = SystemPropertyReader.class.getSimpleName();

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile SystemPropertyReader instance;

    /**
     * Set by the constructor and left null when the class or method cannot be found.
     */
    private static Method getPropertyMethod;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both building one.
     */
    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                if (instance == null) {
                    instance = new SystemPropertyReader();
                }
            }
        }
        return instance;
    }


    private SystemPropertyReader() {

        String className = "android.os.SystemProperties";
        Class clazz = loadSystemPropertiesClass(className);
        getPropertyMethod = findGetMethod(clazz);

    }

    /**
     * Load the class by the given class name.
     * Exceptions are logged and null is returned.
     */
    private static Class loadSystemPropertiesClass(final String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
            try {
                // If Class.forName fails, the system class loader gets a second try; if both fail,
                // null is returned.
                clazz = ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException ee) {
                Log.e(LOG_TAG, ee.getMessage());
            }
        }
        return clazz;
    }

    /**
     * Find the get method of SystemProperties.class by reflection.
     * Exceptions are logged and null is returned.
     */
    private static Method findGetMethod(Class clazz) {
        Method method = null;
        try {
            if (clazz != null) {
                // Looks up the one-argument get(String) overload.
                method = clazz.getMethod("get", String.class);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return method;
    }

    /**
     * 返回系统参数的值,若该参数的值不存在则返回空字符串
     */
    public static String getProperty(String key) {
        if (null == key) {
            return "";
        }
        try {
            // Typed as Object so invoke receives it as the single element of its varargs array.
            Object args = key;
            // The receiver is null because SystemProperties.get is static.
            String value = (String) (getPropertyMethod != null ? getPropertyMethod.invoke(null, args) : null);
            if (null == value) {
                return "";
            } else {
                // Surrounding whitespace is removed, so " 1 " becomes "1".
                return value.trim();
            }
        } catch (Exception e) {
            // Any reflection or cast failure is reported as "", the same as a missing value.
            return "";
        }
    }
}
