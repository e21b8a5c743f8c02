/*
 * Checks that Log4xTransformer weaves class bytes as its Log4xAgentConfig says, with the config
 * loaded from an XML file or from a JSON stream. Each weaving test reads raw class bytes and
 * passes them to transform. It defines the woven bytes in a fresh Loader and invokes methods by
 * reflection while System.out is captured. The printed finished traces are then read from the
 * capture. The JSON test goes no further than parsing and the class choice made by
 * Log4xAgentContext.
 */
package com.ai.aif.log4x.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.agent.config.Log4xAgentConfig;
import com.ai.aif.log4x.agent.deps.javassist.ClassPool;
import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtNewMethod;
import com.ai.aif.log4x.agent.sample.Greeter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The config shapes and their rules, through the transformer in this JVM. */
public class TransformConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * defineClass bypasses parent delegation, so this loader can hold a woven second copy of a
	 * class whose name the parent has already loaded.
	 */
	static class Loader extends ClassLoader {
		Loader() {
			// The parent is the test's own loader, so the woven code resolves Log4xManager to the
			// same class the test asserts on.
			super(Greeter.class.getClassLoader());
		}

		/**
		 * A Loader can define each name once; defining the same name again throws LinkageError, so
		 * each test that weaves uses a new Loader.
		 */
		Class<?> define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}

	@Test
	public void xmlConfigWeavesWithTheNamedAdapter() throws Exception {
		File xml = tmp.newFile("log4x-agent.xml");
		// The property picks transform tag "xml". Under it, greet is selected by its full header
		// and check by its bare name with trans="false", and Greeter is given GreeterAdapter.
		Files.write(xml.toPath(), ("<configuration>"
				+ "<property><name>log4x.agent.transform.tag</name><value>xml</value></property>"
				+ "<transform tag=\"xml\">"
				+ "<class name=\"com.ai.aif.log4x.agent.sample.Greeter\" adapter=\"com.ai.aif.log4x.agent.trans.adapter.impl.sample.GreeterAdapter\">"
				+ "<method header=\"public String greet(String name)\"/><method header=\"check\" trans=\"false\"/></class>"
				+ "</transform></configuration>").getBytes("UTF-8"));
		// init runs before transform here, as in the other weaving test.
		Log4xTransformer transformer = new Log4xTransformer(new Log4xAgentConfig(xml.getAbsolutePath()));
		transformer.init();
		// The bytes come from the compiled class file rather than the loaded class, so the
		// transformer sees the class unwoven.
		byte[] bytes = Files.readAllBytes(Paths.get(Greeter.class.getResource("Greeter.class").toURI()));
		// The class name is in the JVM's slash form, and classBeingRedefined is null, as on a
		// first load.
		byte[] woven = transformer.transform(Greeter.class.getClassLoader(), "com/ai/aif/log4x/agent/sample/Greeter", null,
				Greeter.class.getProtectionDomain(), bytes);
		Class<?> greeter = new Loader().define(Greeter.class.getName(), woven);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The PrintStream autoflushes, so everything printed during the call is in the buffer
		// before it is read.
		System.setOut(new PrintStream(printed, true));
		Object result;
		try {
			// newInstance needs a public no-arg constructor, which Greeter has by default.
			result = greeter.getMethod("greet", String.class).invoke(greeter.newInstance(), "bob");
		} finally {
			System.setOut(out);
		}
		// The serviceName shortens each package segment to its first letter, so
		// com.ai.aif.log4x.agent.sample.Greeter.greet becomes c.a.a.l.a.s.Greeter.greet.
		assertEquals("hello bob in c.a.a.l.a.s.Greeter.greet", result);
		assertTrue(printed.toString(), printed.toString().contains("GreeterAdapter greet"));
		assertTrue(printed.toString().contains("serviceName=c.a.a.l.a.s.Greeter.greet, success=true"));
		// A method marked trans="false" must leave no generated method whose name starts with
		// check$.
		for (Method method : greeter.getDeclaredMethods()) {
			assertFalse(method.getName(), method.getName().startsWith("check$"));
		}
	}

	@Test
	public void methodWithATypeMissingFromThePoolStaysAndAnUndeclaredFailureFinishesTheTrace() throws Exception {
		// Orphan.find returns a type that the transformer's class pool cannot find
		ClassPool own = new ClassPool(true);
		// Both classes exist only in this separate pool, so the transformer's pool cannot resolve
		// Missing when it sees find's return type.
		CtClass missing = own.makeClass("com.ai.aif.log4x.agent.sample.Missing");
		CtClass orphan = own.makeClass("com.ai.aif.log4x.agent.sample.Orphan");
		orphan.addMethod(CtNewMethod.make("public com.ai.aif.log4x.agent.sample.Missing find() { return null; }", orphan));
		orphan.addMethod(CtNewMethod.make("public String trim(String s) throws java.io.IOException { return s.trim(); }", orphan));
		Log4xAgentConfig config = new Log4xAgentConfig();
		// Both methods are selected by bare name under tag "t", with no adapter named.
		config.loadResourceJsonStream(new ByteArrayInputStream(("{\"log4x.agent.transform.tag\": \"t\", \"transforms\": [{\"tag\": \"t\","
				+ " \"classes\": [{\"name\": \"" + orphan.getName() + "\", \"methods\": [{\"header\": \"find\"}, {\"header\": \"trim\"}]}]}]}").getBytes("UTF-8")));
		Log4xTransformer transformer = new Log4xTransformer(config);
		transformer.init();
		byte[] woven = transformer.transform(Greeter.class.getClassLoader(), "com/ai/aif/log4x/agent/sample/Orphan", null,
				Greeter.class.getProtectionDomain(), orphan.toBytecode());
		Loader loader = new Loader();
		// Reflection on Orphan's public methods resolves find's return type, so Missing must be
		// defined in the same loader before getMethod runs.
		loader.define(missing.getName(), missing.toBytecode());
		Class<?> orphanClass = loader.define(orphan.getName(), woven);
		Object instance = orphanClass.newInstance();
		// find still runs and returns null, although its return type is missing from the
		// transformer's pool.
		assertEquals(null, orphanClass.getMethod("find").invoke(instance));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The cast passes one null argument rather than a null varargs array, so s.trim()
			// throws NullPointerException, which trim does not declare.
			orphanClass.getMethod("trim", String.class).invoke(instance, (Object) null);
			fail();
		} catch (InvocationTargetException e) {
			// Method.invoke wraps whatever the method throws, so the original exception is the
			// cause.
			assertTrue(e.getCause() instanceof NullPointerException);
		} finally {
			System.setOut(out);
		}
		// The undeclared exception still finishes the trace and marks it failed.
		assertTrue(printed.toString(), printed.toString().contains("serviceName=c.a.a.l.a.s.Orphan.trim, success=false"));
		// No trace is left open on this thread after the failure.
		assertNull(Log4xManager.client().getCurrentTrace());
	}

	@Test
	public void jsonConfigSkipsCommentsAndClassesNotToTransform() throws Exception {
		Log4xAgentConfig config = new Log4xAgentConfig();
		config.loadResourceJsonStream(new ByteArrayInputStream(("{ // a comment\n"
				+ "\"log4x.agent.transform.tag\": \"t\", /* another */ \"url\": \"http://host//x\",\n"
				+ "\"transforms\": [{\"tag\": \"t\", \"classes\": [{\"name\": \"a.Kept\"}, {\"name\": \"a.Dropped\", \"trans\": \"false\"}]}]"
				+ "}").getBytes("UTF-8")));
		assertEquals("http://host//x", config.getProperty("url"));
		Log4xAgentContext context = new Log4xAgentContext(config);
		// Only a class entry with trans "false" is left out; a class entry with no trans field is
		// instrumented.
		assertTrue(context.isInsturmentClaz("a.Kept"));
		assertFalse(context.isInsturmentClaz("a.Dropped"));
	}
}
