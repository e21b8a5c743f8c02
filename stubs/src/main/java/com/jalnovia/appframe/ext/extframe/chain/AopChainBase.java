package com.jalnovia.appframe.ext.extframe.chain;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;
import org.apache.commons.chain.impl.ChainBase;

/**
 * Stand-in for the application frame's chain of the ability platform: a commons-chain chain that
 * can also run its filters' postprocess on its own, for a failure raised outside the chain.
 */
public class AopChainBase extends ChainBase {

	/**
	 * Runs the postprocess of every filter of the chain, last first (as ChainBase does after a
	 * run), each failure of a filter ignored as ChainBase ignores it.
	 */
	public void postprocess(Context context, Exception exception) {
		for (int i = commands.length - 1; i >= 0; i--) {
			if (commands[i] instanceof Filter) {
				try {
					((Filter) commands[i]).postprocess(context, exception);
				} catch (Exception e) {
					// as in ChainBase.execute
				}
			}
		}
	}
}
