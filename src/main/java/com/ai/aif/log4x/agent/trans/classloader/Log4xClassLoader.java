package com.ai.aif.log4x.agent.trans.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Defines its own copy of the classes found under one path (a directory or a jar), and asks its
 * parent only for the others. Used inside a transform, its classes do not reach the transformer: the
 * JVM does not call transformers again for a class defined while one of them runs on that thread.
 */
public class Log4xClassLoader extends URLClassLoader {

	public Log4xClassLoader(String path, ClassLoader parent) throws MalformedURLException {
		super(path == null ? new URL[0] : new URL[] { new File(path).toURI().toURL() }, parent);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> clz = findLoadedClass(name);
			if (clz == null) {
				try {
					clz = findClass(name);
				} catch (ClassNotFoundException e) {
					return super.loadClass(name, resolve);
				}
			}
			if (resolve) {
				resolveClass(clz);
			}
			return clz;
		}
	}
}
