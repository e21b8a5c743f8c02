package com.ai.aif.csf.api.server.request.filter;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfException;

/**
 * Stand-in for the RPC framework's server filter: works on a request, then hands it on to the chain.
 */
public interface IFilter {

	void doFilter(UniformContext context, IFilterChain chain) throws CsfException;
}
