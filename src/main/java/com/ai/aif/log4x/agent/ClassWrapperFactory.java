/*
 * Builds, for each class the JVM is about to define, a CtClassWrapper over a javassist class
 * parsed from the class-file bytes, but only when the context's instrument type is javassist;
 * otherwise it returns null. One ClassPool serves every call. It starts with the system path,
 * gains each configured classpath entry at construction and each new class loader when it is first
 * seen, so that later parses can resolve the types a class refers to. Every use of the pool in
 * getWrapper runs under a lock on the pool itself.
 */
package com.ai.aif.log4x.agent;

import com.ai.aif.log4x.agent.deps.javassist.ClassPool;
import com.ai.aif.log4x.agent.deps.javassist.LoaderClassPath;
import com.ai.aif.log4x.agent.deps.javassist.NotFoundException;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.ClassWrapper;
import com.ai.aif.log4x.agent.trans.impl.CtClassWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Makes the wrapper of the configured kind for a class being loaded. Holds the one javassist pool:
 * the system path, the log4x.javassist.classpath entries and every class loader seen so far.
 */
public class ClassWrapperFactory {

	private ClassPool classPool = new ClassPool(true);

	/**
	 * The weak keys do not keep a loader alive through this set, and add returns false for a
	 * loader already seen, so each loader's path is appended once.
	 */
	private Set<ClassLoader> loaders = Collections.newSetFromMap(new WeakHashMap<ClassLoader, Boolean>());

	public ClassWrapperFactory(Log4xAgentContext context) {
		for (String path : context.classpathes()) {
			try {
				// A missing entry is logged and skipped, so one bad path does not stop the factory
				// from being built.
				classPool.appendClassPath(path);
			} catch (NotFoundException e) {
				Logger.warn("Javassist class path not found: " + path);
			}
		}
	}

	public ClassPool getClassPool() {
		return classPool;
	}

	public ClassWrapper getWrapper(ClassLoader loader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer, Log4xAgentContext context) {
		// The comparison ignores case, and a null instrument type also fails it, so that class
		// gets no wrapper.
		if (!Log4xAgentContext.INSTRUMENT_JAVASSIST.equalsIgnoreCase(context.loadInstrumentType())) {
			return null;
		}
		synchronized (classPool) {
			// A null loader, as passed for classes of the bootstrap loader, adds no path.
			if (loader != null && loaders.add(loader)) {
				classPool.appendClassPath(new LoaderClassPath(loader));
			}
			try {
				return new CtClassWrapper(classPool.makeClass(new ByteArrayInputStream(classfileBuffer)), loader,
						protectionDomain, context);
			} catch (IOException e) {
				// A class file that cannot be read is reported as an unchecked error that names
				// the class.
				throw new IllegalArgumentException("Bad class file of " + className, e);
			}
		}
	}
}
