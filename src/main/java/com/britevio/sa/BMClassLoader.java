/*
 * Holds one process-wide URL class loader in a static field and lets callers replace it with a
 * fresh one over a new set of jar URLs. initJars flags the previous loader through its toFinalize
 * marker and then publishes the replacement; getInstance and findClass2 use whichever loader is
 * current, and findClass2 throws ClassNotFoundException before the first initJars.
 */
package com.britevio.sa;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.atomic.AtomicBoolean;

public class BMClassLoader extends URLClassLoader {

    private AtomicBoolean toFinalize = new AtomicBoolean(false);
    /**
     * Volatile so a loader published by initJars is visible to threads that call getInstance or
     * findClass2 without taking the class lock.
     */
    private static volatile BMClassLoader main = null;

    @SuppressWarnings("finally")
	public synchronized static void initJars(final URL[] urls) {
        try {
            if (main != null) {
                main.clearAssertionStatus();
                main.toFinalize.set(true);
            }
        } catch (Throwable t) {
        } finally {
            try {
                Runtime.getRuntime().runFinalization();
            } catch (Throwable t) {
            }
            // Runs in finally so the new loader is installed even when flagging the old one
            // throws; the old loader is only flagged here, not closed.
            main = AccessController.doPrivileged(new PrivilegedAction<BMClassLoader>() {
                @Override
                public BMClassLoader run() {
                    return new BMClassLoader(urls);
                }
            });
        }
    }

    public boolean isFinalized() {
        return toFinalize.get();
    }

    public BMClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
        super(urls, parent, factory);
    }

    public BMClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public BMClassLoader(URL[] urls) {
        super(urls);
    }

    public static ClassLoader getInstance() {
        return main;
    }

    /**
     * Loads with resolve set to true through the current loader, using URLClassLoader's usual
     * parent-first delegation.
     */
    public static Class findClass2(String name) throws ClassNotFoundException {
        if (main != null) {
            Class cl = main.loadClass(name, true);
            if (cl != null) {
                return cl;
            } else {
                throw new ClassNotFoundException("Class " + name + " not found.");
            }
        }
        throw new ClassNotFoundException("ClassLoader is not initialized properly");
    }
}
