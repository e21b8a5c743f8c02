package com.ai.aif.log4x.agent;

import com.ai.aif.log4x.agent.config.Log4xAgentConfig;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * log4x Agent that adds log4x instrumentation to the JVM.
 * 
 */
public class Log4xAgent {

	/**
	 * Name of the log4x Agent JAR.
	 */
	public static final String AGENT_JAR_FILE = "lo4x-agent.jar";

	/**
	 * Name of the agent class.
	 */
	public static final String AGENT_CLASS_NAME = Log4xAgent.class.getName();

	/**
	 * Per Class.getClassLoader this is null when the bootstrap loader defines the class.
	 */
	public static final ClassLoader AGENT_CLASSLOADER = Log4xAgent.class.getClassLoader();

	/**
	 * Is the agent currently running.
	 */
	private static volatile boolean isRunning = false;

	/**
	 * When the agent started up.
	 */
	private static long agentStartTime;

	/**
	 * Entry point for pre-main attach.
	 * 
	 * @param agentArgs agent args
	 * @param inst {@link Instrumentation} instance
	 */
	public static void premain(String agentArgs, Instrumentation inst) {
	
		// The "" default lets a JVM without the property pass the 1.5 check.
		String javaVersion = System.getProperty("java.version", "");

		// ensure that we don't start up on 1.5
		if (javaVersion.startsWith("1.5")) {
			Logger.error("----------------------------------------------------------");
			Logger.error("This version of the log4x Agent does not support Java 1.5.");
			Logger.error("----------------------------------------------------------");
			return;
		}
		// isRunning is set only after a successful start, so a failed start leaves it false and a
		// later premain call tries again.
		if (isRunning) {
			// already running, stop now
			Logger.info("Warn Log4x Agent is already running! Check if more than one -javaagent switch is used on the start script.");
			return;
		}
		startAgent(agentArgs, inst);
	}

	static void startAgent(String agentArgs, Instrumentation inst) {
		try {
			// The time is taken before the config is read, so the logged startup time covers
			// config load, transformer init and registration.
			agentStartTime = System.currentTimeMillis();

			Log4xAgentConfig agentConfig = new Log4xAgentConfig("agent/log4x-agent.json");
			Log4xTransformer transformer = new Log4xTransformer(agentConfig);

			transformer.init();
			// The transformer is registered only after init() succeeds. If anything throws, the
			// error is logged, the agent is not marked running and the JVM continues.
			inst.addTransformer(transformer);

			logStartupInfo();
			isRunning = true;
		} catch (Exception e) {
			Logger.error(e, "Error bootstrapping log4x agent:" + e);
		}
	}

	/**
	 * Get the time when the Agent was started.
	 * 
	 * @return agent start time in milliseconds since midnight January 1, 1970 UTC
	 */
	public static long getAgentStartTime() {
		return agentStartTime;
	}

	/**
	 * Add the Log4x Agent JAR file to the system classloader search.
	 * 
	 * @param inst Instrumentation instance for adding the Jar
	 */
	@SuppressWarnings("unused")
	private static void appendJarToSystemClassLoaderSearch(Instrumentation inst) {
		URL jarUrl = getAgentJarUrl();
		JarFile jarFile = getAgentJarFile(jarUrl);
		// If the jar cannot be found or opened, nothing is appended.
		if (jarFile != null) {
			inst.appendToSystemClassLoaderSearch(jarFile);
		}
	}

	private static JarFile getAgentJarFile(URL jarUrl) {
		if (jarUrl == null) {
			return null;
		}
		try {
			// keep a literal '+' in the path from being decoded as a space
			return new JarFile(URLDecoder.decode(jarUrl.getFile().replace("+", "%2B"), "UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Get the URL for the Log4x Agent JAR file.
	 * 
	 * @return agent jar URL
	 */
	public static URL getAgentJarUrl() {
		ClassLoader cl = AGENT_CLASSLOADER;
		if ((cl instanceof URLClassLoader)) {
			// Only a URLClassLoader can be searched. Any other loader, or a null one, gives null.
			for (URL url : ((URLClassLoader) cl).getURLs()) {
				// This is a suffix match on the URL path, e.g. "/opt/x/lo4x-agent.jar". Any name
				// ending in that text also matches.
				if (url.getFile().endsWith(AGENT_JAR_FILE)) {
					return url;
				}
				// If we're running from an IDE, check if our class happens to be in the classpath:
				String JAR_FILE_PATH = Log4xAgent.class.getName().replace('.', '/') + ".class"; //$NON-NLS-1$
				JarFile jarFile = null;
				try {
					// Entries that cannot be opened as a jar, such as directories, throw
					// IOException and are skipped.
					jarFile = new JarFile(url.getFile());
					ZipEntry agentEntry = jarFile.getEntry(JAR_FILE_PATH);
					if (agentEntry != null) {
						return url;
					}
				} catch (IOException e) {
					// ignore
				} finally {
					try {
						if (jarFile != null) {
							jarFile.close();
						}
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return null;
	}

	/**
	 * Log when the agent startup completes.
	 */
	private static void logStartupInfo() {
		// E.g. a start at 1000 ms and completion at 1250 ms logs "250ms".
		long agentStartupTime = System.currentTimeMillis() - getAgentStartTime();
		Logger.info("Log4x Agent startup and set transformer complete in " + agentStartupTime + "ms");

	}

	/**
	 * 
	 * @return the designated AGENT_CLASSLOADER (possibly <code>null</code>)
	 */
	public static ClassLoader getClassLoader() {
		return AGENT_CLASSLOADER;
	}

}
