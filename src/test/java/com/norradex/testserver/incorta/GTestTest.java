/*
 * Runs GTest's entry points on suites written under the start location and checks the PASS or FAIL
 * held in BaseTest's records. The result helper is shared with ScriptCommandsTest.
 */
package com.norradex.testserver.incorta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The runners of GTest: the development mode, the integrator's template and command chains.
 */
public class GTestTest {

	/**
	 * A missing record makes get return null and this call throw, so a test whose case never ran
	 * fails here.
	 */
	static TestCaseResult result(String tcID) {
		return BaseTest.testCasesRecordsMap.get(tcID).getResult();
	}

	@Test
	public void executeWithNoNamesRunsTheSuitesList() throws Exception {
		File list = Desktop.suite("suites");
		Desktop.text(new File(list, "devstep/wait"), "10");

		// With no names the folder called suites is run, and its record is keyed by the step
		// folder devstep.
		GTest.execute();

		assertEquals(TestCaseResult.PASS, result("devstep"));
	}

	@Test
	public void genericTestProcedureReportsItsRecord() throws Exception {
		assertTrue(new GTest().GenericTestProcedure());
		assertEquals(TestCaseResult.PASS, result("GenericTestProcedure()"));
	}

	@Test
	public void rcNclickAndExecRunAsChainedCommands() throws Exception {
		Desktop desktop = new Desktop(3, 40, 300);
		File suite = Desktop.quietSuite("chains");
		desktop.crop(1, new File(suite, "s1/rc"), "tile.png");
		desktop.crop(4, new File(suite, "s2/nclick"), "2.png");
		Desktop.text(new File(suite, "s3/exec"), "tool.cmd", "echo");

		GTest.execute("chains");
		desktop.dispose();

		// rc gives a right-button press on tile 1; the nclick step with file 2.png is expected to
		// give two left presses on tile 4.
		assertTrue(desktop.events.toString(), desktop.saw("press 3 1 1"));
		assertEquals(desktop.events.toString(), 2, desktop.count("press 1 4 "));
		assertEquals(TestCaseResult.PASS, result("chains"));
	}
}
