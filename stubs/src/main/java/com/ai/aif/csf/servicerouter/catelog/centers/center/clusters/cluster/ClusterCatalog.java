package com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster;

import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.group.GroupCatalog;

/**
 * Stand-in for the RPC framework's cluster of a center: a caller from another center gets the group
 * of hosts open to other centers, a caller of the same center all hosts.
 */
public class ClusterCatalog {

	private final String centerCode;

	public ClusterCatalog(String centerCode) {
		this.centerCode = centerCode;
	}

	public GroupCatalog choseGroup(boolean crossCenter) {
		return new GroupCatalog(centerCode, crossCenter);
	}
}
