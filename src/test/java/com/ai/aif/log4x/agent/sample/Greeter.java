/*
 * Sample class that the weaving tests transform. greet reports the serviceName of the current
 * trace, so its return value shows whether woven code opened a trace around it. main calls each
 * method and prints the serialVersionUID. That value is computed from the class's members because
 * none is declared, so a run before and after weaving shows whether weaving changed it.
 */
package com.ai.aif.log4x.agent.sample;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/** The app that the tests weave: greet tells which trace it runs in. */
public class Greeter implements Serializable {

	public String greet(String name) {
		Trace trace = Log4xManager.client().getCurrentTrace();
		// The suffix is empty when no trace is current.
		return "hello " + name + (trace == null ? "" : " in " + trace.get("serviceName"));
	}

	public int add(int a, int b) {
		return a + b;
	}

	public String add(String a, String b) {
		return a + b;
	}

	/**
	 * Throws only for a negative n, which gives the weaving a declared exception to pass through.
	 */
	public void check(int n) throws IOException {
		if (n < 0) {
			throw new IOException("negative " + n);
		}
	}

	public static void main(String[] args) throws Exception {
		Greeter greeter = new Greeter();
		System.out.println(greeter.greet("bob"));
		System.out.println("add=" + greeter.add(2, 3) + " " + greeter.add("2", "3"));
		try {
			greeter.check(-1);
		} catch (IOException e) {
			System.out.println("caught " + e.getMessage());
		}
		System.out.println("suid=" + ObjectStreamClass.lookup(Greeter.class).getSerialVersionUID());
	}
}
