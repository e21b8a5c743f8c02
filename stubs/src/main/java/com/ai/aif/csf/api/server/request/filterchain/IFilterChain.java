package com.ai.aif.csf.api.server.request.filterchain;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;

/**
 * Stand-in for the RPC framework's server filter chain: runs the next filter, after the last one the
 * service.
 */
public interface IFilterChain {

	void doFilter(UniformContext context) throws CsfException;
}
