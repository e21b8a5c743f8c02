package com.ai.bce.util;

import com.ai.appframe2.service.ServiceFactory;

/**
 * Stand-in for the business component engine's service lookup: the application frame's service
 * for the interface.
 */
public class BceSVUtil {

	public static Object getSVService(Class serviceInterface) {
		return ServiceFactory.getService(serviceInterface);
	}
}
