/*
 * Wraps a javassist class together with the loader, protection domain and agent context of the
 * class being defined. A caller hands it an adapter through accept, then takes the woven bytes
 * from toByteCode, and finally calls removeClass to detach the class from its pool. Only a
 * javassist adapter acts on the class; toByteCode can also write the bytes under the context's
 * output directory.
 */
package com.ai.aif.log4x.agent.trans.impl;

import com.ai.aif.log4x.agent.Log4xAgentContext;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.ClassWrapper;
import com.ai.aif.log4x.agent.trans.adapter.JavaSisstAdapter;
import com.ai.aif.log4x.agent.trans.adapter.TransformAdapter;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.security.ProtectionDomain;

/**
 * A class being transformed with javassist, built from the bytes that the JVM is about to define.
 */
public class CtClassWrapper implements ClassWrapper {

	private CtClass ctClass;
	private ClassLoader loader;
	private ProtectionDomain protectionDomain;
	private Log4xAgentContext context;

	public CtClassWrapper(CtClass ctClass, ClassLoader loader, ProtectionDomain protectionDomain, Log4xAgentContext context) {
		this.ctClass = ctClass;
		this.loader = loader;
		this.protectionDomain = protectionDomain;
		this.context = context;
	}

	public CtClass getCtClass() {
		return ctClass;
	}

	public ClassLoader getLoader() {
		return loader;
	}

	@Override
	public String getClassName() {
		return ctClass.getName();
	}

	/**
	 * The directory or jar that the class is loaded from, or null when the JVM does not tell.
	 */
	public String getClassSourcePath() {
		if (protectionDomain == null || protectionDomain.getCodeSource() == null
				|| protectionDomain.getCodeSource().getLocation() == null) {
			return null;
		}
		URL location = protectionDomain.getCodeSource().getLocation();
		try {
			// toURI turns escapes such as %20 into a real file path; a URL that is not a valid URI
			// or has no file form falls back to its raw, still escaped, path.
			return new File(location.toURI()).getPath();
		} catch (URISyntaxException | IllegalArgumentException e) {
			return location.getPath();
		}
	}

	@Override
	public void accept(TransformAdapter adapter) throws Exception {
		if (adapter instanceof JavaSisstAdapter) {
			((JavaSisstAdapter) adapter).accept(ctClass);
		} else {
			// Any other adapter kind only logs a warning, and the class keeps its bytes unchanged.
			Logger.warn("Adapter " + adapter + " is not a javassist adapter, " + getClassName() + " is left as it is");
		}
	}

	@Override
	public byte[] toByteCode() throws Exception {
		byte[] bytes = ctClass.toBytecode();
		if (context.isNeedWriteClzFile()) {
			// For class a.b.C and location /out this gives /out/a/b/C.class, one directory per
			// package part.
			File file = new File(context.getWriteClassFileLocation(), getClassName().replace('.', File.separatorChar) + ".class");
			// The package directories are created first, because Files.write does not create
			// missing parents.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
			Logger.info("Write class file " + file);
		}
		return bytes;
	}

	@Override
	public void removeClass() {
		// Detaching drops the class from the shared pool; it has to come after toByteCode, which
		// reads the class from it.
		ctClass.detach();
	}
}
