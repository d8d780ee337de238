/*
 * The two outcomes a TestCaseRecord can hold.
 */
package com.norradex.testserver.incorta;

public enum TestCaseResult {
	PASS, FAIL
}
