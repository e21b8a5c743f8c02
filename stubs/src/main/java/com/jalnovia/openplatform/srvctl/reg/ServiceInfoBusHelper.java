package com.jalnovia.openplatform.srvctl.reg;

import com.ai.appframe2.complex.datasource.Database;
import com.jalnovia.openplatform.srvctl.reg.bo.BOAopSrvServiceInfoBean;
import com.jalnovia.openplatform.srvctl.reg.ivalues.IBOAopSrvServiceInfoValue;

import java.util.Map;

/**
 * Stand-in for the ability platform's registry of backend services: looks a service up by its code
 * in AOP_SRV_SERVICE_INFO.
 */
public class ServiceInfoBusHelper {

	/**
	 * The service with this code, or null if none is registered.
	 */
	public static IBOAopSrvServiceInfoValue getServiceInfoContextByServiceCode(String serviceCode) throws Exception {
		Map<String, Object> row = Database.queryOne("SELECT * FROM AOP_SRV_SERVICE_INFO WHERE SERVICE_CODE = ?", serviceCode);
		return row == null ? null : new BOAopSrvServiceInfoBean(row);
	}
}
