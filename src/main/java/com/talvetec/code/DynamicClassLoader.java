/*
 * Loads each class from its class-file resource through a loader of its own, so a loaded class can
 * later be dropped and defined again. loadClass hands names starting with "java." to the parent
 * and answers its own class name with the loader's class. Any other name is looked up in a static
 * map shared by all instances. On a miss, loadClass creates a new DynamicClassLoader typed with
 * that class name, whose load() reads the bytes, defines the class and records it in the map;
 * unload removes the entry for the loader's type.
 */
package com.talvetec.code;

import com.talvetec.util.ClassUtils;
import com.talvetec.util.collection.reference.WeakValueMap;
import com.talvetec.util.io.IOUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class loader to dynamically load classes.
 */
public class DynamicClassLoader extends ClassLoader {

    public static final String DYNAMIC_LOADED_CLASS_NAME = DynamicClassLoader.class.getName();

    private static Log log = LogFactory.getLog(DynamicClassLoader.class);
    /**
     * Keyed by class name; every read and write happens while holding the map's own lock.
     */
    private static Map<String, Class<?>> classMap = new WeakValueMap<String, Class<?>>();
    private String type;

    public DynamicClassLoader() {
        this(DynamicClassLoader.class.getClassLoader(), DynamicClassLoader.DYNAMIC_LOADED_CLASS_NAME);
    }

    private DynamicClassLoader(final ClassLoader parent, final String type) {
        super(parent);
        this.type = type;
    }

    public Class<?> unload() {
        if (log.isDebugEnabled()) {
            log.debug("Unload class '" + type + "'");
        }
        synchronized (classMap) {
            return classMap.remove(type);
        }
    }

    public String getType() {
        return type;
    }

    public <T> Class<T> loadClass(Class<T> type) throws ClassNotFoundException {
        return (Class<T>) loadClass(type.getName());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {

        if (name.startsWith("java.")) {
            return getParent().loadClass(name);
        }

        if(name.equals(DYNAMIC_LOADED_CLASS_NAME)) {
            // Returns the loader's own class instead of defining it again in a child loader, so
            // references to it resolve to the one Class already loaded.
            return getClass();
        }

        Class<?> result;
        synchronized (classMap) {
            result = classMap.get(name);
            if (result == null) {
                // Each class gets a fresh loader whose type is the class name, and that loader
                // also resolves the classes the new class refers to.
                result = new DynamicClassLoader(getParent(), name).load();
            }
        }
        return result;
    }

    private Class<?> load() throws ClassNotFoundException {

        // getResource consults the parent first; when no class file is found, the parent's
        // loadClass decides and the result is not put in the map.
        URL url = getResource(ClassUtils.getClassFile(type));
        if (url == null) {
            return getParent().loadClass(type);
        }

        if (log.isDebugEnabled()) {
            log.debug("Load class '" + type + "'");
        }

        byte[] bytes;
        try {
            bytes = IOUtils.read(url.openStream());
        } catch (IOException exception) {
            throw new ClassNotFoundException("Error loading class '" + type + "'", exception);
        }

        Class<?> result = defineClass(type, bytes, 0, bytes.length);
        // Runs inside loadClass's synchronized block, the only caller of load().
        classMap.put(type, result);

        return result;
    }

    @Override
    public String toString() {
        ClassLoader parent = getParent();
        // For nested dynamic loaders the prefix is the parent's own toString, so the chain of
        // types is printed, e.g. "AppClassLoader:a.B".
        String prefix = (parent instanceof DynamicClassLoader) ? parent.toString() : parent.getClass().getSimpleName();
        return prefix + ":" + type;
    }
}
