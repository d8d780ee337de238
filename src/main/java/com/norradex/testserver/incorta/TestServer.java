package com.norradex.testserver.incorta;

/**
 * The state flags that the shell sets and reports.
 */
public class TestServer {
	/**
	 * Both start false; the console's status command prints isTesting, e.g. "TestServer.isTesting:
	 * false".
	 */
	public static boolean isTesting = false;
	public static boolean isIdle = false;
}
