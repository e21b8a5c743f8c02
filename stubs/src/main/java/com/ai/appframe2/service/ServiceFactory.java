package com.ai.appframe2.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the application frame's service factory: one instance per service interface, of the
 * class that the frame's naming rule gives for it (a.b.interfaces.IFooSV -> a.b.impl.FooSVImpl).
 */
public class ServiceFactory {

	private static final Map<Class, Object> SERVICES = new ConcurrentHashMap<>();

	public static Object getService(Class serviceInterface) {
		return SERVICES.computeIfAbsent(serviceInterface, ServiceFactory::create);
	}

	private static Object create(Class serviceInterface) {
		String pkg = serviceInterface.getPackage().getName();
		String name = serviceInterface.getSimpleName();
		String implName = pkg.substring(0, pkg.lastIndexOf('.')) + ".impl." + name.substring(1) + "Impl";
		try {
			return Class.forName(implName).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("No service implementation " + implName + " for " + serviceInterface.getName(), e);
		}
	}
}
