package com.ai.aif.csf.servicerouter;

import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;

/**
 * Stand-in for the RPC framework's service router: the server cluster of a center.
 */
public class ServiceRouter {

	public static ClusterCatalog getCluster(String centerCode) {
		return new ClusterCatalog(centerCode);
	}
}
