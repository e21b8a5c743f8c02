/*
 * Checks how FlyingTransferObject carries a context string in its args. Saving appends one
 * trailing element prefixed with $LOG4X$. A second save while one is present, or a save of null,
 * leaves args unchanged. A remove drops the element, and a repeated remove changes nothing.
 */
package com.jalnovia.appframe.ext.flyingserver.codec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FlyingTransferObjectTest {

	@Test
	public void contextTravelsAsOneTaggedTrailingArgument() {
		FlyingTransferObject call = new FlyingTransferObject("a.Svc", "run", new Class[] { String.class }, new Object[] { "x" });
		call._saveContextInArgs("t1:5");
		call._saveContextInArgs("t1:6");
		call._saveContextInArgs(null);
		assertArrayEquals(new Object[] { "x", "$LOG4X$t1:5" }, call.getArgs());
		call._removeContextInArgs();
		call._removeContextInArgs();
		assertArrayEquals(new Object[] { "x" }, call.getArgs());
	}

	@Test
	public void callWithoutArgsCarriesOnlyTheContext() {
		// With null args, the saved context becomes the only element, and removing it leaves an
		// empty array rather than null.
		FlyingTransferObject call = new FlyingTransferObject("a.Svc", "run", new Class[0], null);
		call._saveContextInArgs("t1:5");
		assertArrayEquals(new Object[] { "$LOG4X$t1:5" }, call.getArgs());
		call._removeContextInArgs();
		assertArrayEquals(new Object[0], call.getArgs());
	}
}
