package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.appframe2.complex.datasource.Database;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RPC framework's group of hosts of a center, as the coordination server registers
 * them (table CSF_SERVICE_HOST of the stand-in database): a host with a REGION_ID serves that region
 * only.
 */
public class GroupCatalog {

	private final String centerCode;
	private final boolean crossCenter;

	public GroupCatalog(String centerCode, boolean crossCenter) {
		this.centerCode = centerCode;
		this.crossCenter = crossCenter;
	}

	public List<URL> list(RouterInfo routerInfo) throws CsfException {
		List<URL> hosts = new ArrayList<>();
		try {
			for (Map<String, Object> row : Database.query("SELECT IP, PORT FROM CSF_SERVICE_HOST WHERE CENTER_CODE = ?"
					+ " AND (? = FALSE OR CROSS_CENTER = 'Y') AND (REGION_ID IS NULL OR REGION_ID = ?) ORDER BY IP, PORT",
					centerCode, crossCenter, routerInfo.get("REGION_ID"))) {
				hosts.add(new URL((String) row.get("IP"), ((Number) row.get("PORT")).intValue()));
			}
		} catch (SQLException e) {
			throw new CsfException(CsfError.ROUTER_ERROR, new Object[] { centerCode, e }, e);
		}
		return hosts;
	}
}
