package com.c3733.sdk.robolectric;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import dalvik.system.BaseDexClassLoader;

/**
 * Stand-in for ART's dex loading, which Robolectric lacks: classes are loaded from the jar at the
 * loader's dexPath with a URLClassLoader under the loader's parent.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader
{
    @RealObject
    private BaseDexClassLoader realLoader;
    private String dexPath;
    private URLClassLoader jarLoader;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent)
    {
        // Only dexPath is kept and is later read as one jar, while BaseDexClassLoader accepts a
        // list of files joined by the path separator.
        this.dexPath = dexPath;
    }

    @Implementation
    protected synchronized Class<?> findClass(String name) throws ClassNotFoundException
    {
        if (jarLoader == null) {
            try {
                jarLoader = new URLClassLoader(new URL[] {new File(dexPath).toURI().toURL()}, realLoader.getParent());
            } catch (Exception e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        return jarLoader.loadClass(name);
    }
}
