package com.ai.aif.csf.api.client.service.protocol.invoker;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.zookeeper.client.URL;

/**
 * Stand-in for the RPC framework's request control info: the service's client settings (the cross
 * center flag and the chosen host are not needed by the stand-in invoker).
 */
public class RequestControlBean {

	private final ClientServiceInfoBean serviceBean;

	public RequestControlBean(ClientServiceInfoBean serviceBean, boolean isCrossCenter, URL host) {
		this.serviceBean = serviceBean;
	}

	public ClientServiceInfoBean getServiceBean() {
		return serviceBean;
	}
}
