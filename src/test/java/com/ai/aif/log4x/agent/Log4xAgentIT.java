/*
 * Builds an app jar with the Greeter class and starts a child JVM with the agent jar from target
 * and a generated log4x-agent.json, keeping all it prints. This is done twice: once with the full
 * log4x client classes on the classpath, and once with a jar of only the listed client classes.
 * The tests search the kept output, the agent's log file and the written class files for startup,
 * weaving, trace results, transform records and preloading. Both runs happen once, before any
 * test.
 */
package com.ai.aif.log4x.agent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.agent.sample.Greeter;
import com.ai.aif.log4x.agent.trans.adapter.impl.sample.GreeterAdapter;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;
import com.ai.aif.log4x.util.ClassUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The packaged agent started with -javaagent on the Greeter app in a child JVM. */
public class Log4xAgentIT {

	/**
	 * As a class rule, the folder exists before runApp and is deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File agentDir;
	static String output;
	static String outputVersion2;

	@BeforeClass
	public static void runApp() throws Exception {
		File app = jar(tmp.newFile("app.jar"), Greeter.class);
		// The directory or jar that Log4xManager was loaded from, with all the client classes
		// beside it.
		File stubs = new File(Log4xManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// the trace client without the log4x-3.x marker class
		File stubs2 = jar(tmp.newFile("stubs2.jar"), Log4xManager.class, Log4xClient.class, Trace.class, TraceContext.class,
				Message.class, ClassUtils.class, Logger.class);
		agentDir = tmp.newFolder("agent");
		output = run(agentDir, app, stubs);
		// Each run gets its own agent folder, so logs and written class files of the two runs do
		// not mix.
		outputVersion2 = run(tmp.newFolder("agent2"), app, stubs2);
	}

	static File jar(File file, Class<?>... classes) throws Exception {
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
			for (Class<?> clz : classes) {
				// com.ai.aif.log4x.agent.sample.Greeter becomes
				// com/ai/aif/log4x/agent/sample/Greeter.class; only the listed classes are copied,
				// not their nested classes.
				String name = clz.getName().replace('.', '/') + ".class";
				jar.putNextEntry(new JarEntry(name));
				jar.write(readAll(clz.getClassLoader().getResourceAsStream(name)));
			}
		}
		return file;
	}

	static String run(File dir, File... classpath) throws Exception {
		// The agent jar must already be built in target; Files.copy fails if the target exists,
		// which each new folder avoids.
		Files.copy(Paths.get("target", Log4xAgent.AGENT_JAR_FILE), dir.toPath().resolve(Log4xAgent.AGENT_JAR_FILE));
		// The adapter jar goes beside the agent jar, where the output shows GreeterAdapter being
		// used for greet.
		jar(new File(dir, "adapters.jar"), GreeterAdapter.class);
		// Greeter gets five headers: three woven, "missing" expected to fail, and "skipped" turned
		// off by trans false, so it never reaches the transform record.
		String json = "{\"log4x.agent.logger.level\": \"debug\", \"log4x.agent.logger.file\": \"LOGS/agent.log\","
				+ " \"log4x.agent.write.bytecode\": \"true\", \"log4x.agent.transform.tag\": \"it\","
				+ " \"log4x.javassist.load.order.1\": \"com.ai.aif.log4x.agent.sample.Greeter\","
				+ " \"transforms\": [{\"tag\": \"it\", \"classes\": [{\"name\": \"com.ai.aif.log4x.agent.sample.Greeter\", \"tag\": \"sample\","
				+ " \"methods\": [{\"header\": \"greet\"}, {\"header\": \"public int add(int a, int b)\"}, {\"header\": \"check\"},"
				+ " {\"header\": \"missing\"}, {\"header\": \"skipped\", \"trans\": \"false\"}]}]}]}";
		// The LOGS mark becomes this run's logs folder, so the log file path points inside it.
		Files.write(new File(dir, "log4x-agent.json").toPath(), json.replace("LOGS", new File(dir, "logs").getPath()).getBytes("UTF-8"));
		// Only the first two entries go on the classpath: the app jar, then the client classes.
		String cp = classpath[0] + File.pathSeparator + classpath[1];
		// Errors are merged into the normal output, so one stream holds everything the child
		// prints.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-javaagent:" + new File(dir, Log4xAgent.AGENT_JAR_FILE),
				"-cp", cp, Greeter.class.getName()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		String text = new String(readAll(java.getInputStream()), "UTF-8");
		java.waitFor();
		return text;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void startsWithTheJarDefaultsTheUserConfigAndALogFile() throws Exception {
		assertTrue(output.contains("Log4x Agent startup and set transformer complete in"));
		assertFalse(output.contains("Error initiate log4x agent"));
		// the jar's defaults set the log file size
		assertFalse(output.contains("Setting log file size not available"));
		File[] logs = new File(agentDir, "logs").listFiles();
		// Reads the first file found in the log folder; listFiles gives null when the folder is
		// missing.
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("Add new trace advice in (com.ai.aif.log4x.agent.sample.Greeter)"));
	}

	@Test
	public void wovenMethodsKeepTheirResultsAndLeaveTraces() {
		assertTrue(output, output.contains("GreeterAdapter greet"));
		// The service name uses the class name shortened to 20 characters, with each package part
		// cut to its first letter.
		assertTrue(output.contains("hello bob in c.a.a.l.a.s.Greeter.greet"));
		assertTrue(output.contains("add=5 23"));
		assertTrue(output.contains("caught negative -1"));
		assertTrue(output.contains("serviceName=c.a.a.l.a.s.Greeter.add, success=true"));
		assertTrue(output.contains("serviceName=c.a.a.l.a.s.Greeter.check, success=false"));
	}

	@Test
	public void serializableClassGetsTheDefaultSerialVersionUid() {
		// The printed serialVersionUID must equal the one computed for the unwoven Greeter, so the
		// added code must not change it.
		assertTrue(output.contains("suid=" + ObjectStreamClass.lookup(Greeter.class).getSerialVersionUID()));
	}

	@Test
	public void transformInfoWithMethodOutcomesOnlyWithTheMarkerClass() {
		assertTrue(output.contains("Transform information :TransformInfo[class=com.ai.aif.log4x.agent.sample.Greeter"));
		assertTrue(output.contains("greet=success"));
		assertTrue(output.contains("missing=failed"));
		assertFalse(output.contains("skipped="));
		// Without the marker class, the agent reports version2, still weaves greet, and writes no
		// transform information.
		assertTrue(outputVersion2, outputVersion2.contains("log4x is version2"));
		assertTrue(outputVersion2.contains("hello bob in c.a.a.l.a.s.Greeter.greet"));
		assertFalse(outputVersion2.contains("Transform information"));
	}

	@Test
	public void writesTheWovenClassFiles() throws Exception {
		byte[] woven = Files.readAllBytes(new File(agentDir, "agent-classes/com/ai/aif/log4x/agent/sample/Greeter.class").toPath());
		// ISO-8859-1 maps each byte to one character, so the woven method name can be found in the
		// raw class file.
		assertTrue(new String(woven, "ISO-8859-1").contains("greet$LOG4X"));
	}

	@Test
	public void preloadsTheOrderedClassesIntoThePool() {
		assertTrue(output.contains("Preload class: com.ai.aif.log4x.agent.sample.Greeter"));
	}
}
