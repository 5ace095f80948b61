/*
 * Runs ConMgr against the server Server starts once before all tests: a handle from connect
 * selects whole and filtered tables, select gives null for a function definition, an unknown
 * handle makes exec and close throw naming that handle, and a non-numeric port makes connect throw
 * NumberFormatException.
 */
package com.elteren.ideas.experiment.kdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConMgrTest {

	@BeforeClass
	public static void startServer() throws Exception {
		Server.start();
	}

	@Test
	public void selectsTablesAndNothingElse() throws Exception {
		ConMgr manager = new ConMgr();
		int handle = manager.connect("localhost", "5000");
		// Twenty rows come back although taq holds seven, because the server's take repeats rows
		// from the start.
		assertEquals(20, manager.select(handle, "20#select from taq").getRowCount());
		KxTable msft = manager.select(handle, "select from taq where sy=`MSFT");
		assertEquals(Arrays.asList("MSFT", "MSFT"), msft.getColumnAsString("sy"));
		assertNull(manager.select(handle, "f: {[x] x}"));
		manager.close(handle);
	}

	@Test
	public void refusesAHandleNeverGiven() throws Exception {
		ConMgr manager = new ConMgr();
		try {
			manager.exec(7, "select from taq");
			fail();
		} catch (Exception e) {
			assertEquals("Can't find handle:=7", e.getMessage());
		}
		try {
			manager.close(7);
			fail();
		} catch (Exception e) {
			assertEquals("Can't find handle:=7", e.getMessage());
		}
	}

	@Test(expected = NumberFormatException.class)
	public void refusesAPortThatIsNotANumber() throws Exception {
		new ConMgr().connect("localhost", "five");
	}
}
