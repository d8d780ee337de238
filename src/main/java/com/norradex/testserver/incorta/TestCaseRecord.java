/*
 * Holds one test case's ID, duration and result, plus a list of error messages that callers append
 * to through the returned list. The result stays null until setResult is called.
 */
package com.norradex.testserver.incorta;

import java.util.ArrayList;

public class TestCaseRecord {
	private String id;
	private ArrayList<String> errorMessage = new ArrayList<String>();
	private Long duration;
	private TestCaseResult result;

	public TestCaseRecord(String id) {
		this.id = id;
	}

	public ArrayList<String> getErrorMessage() {
		return errorMessage;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public TestCaseResult getResult() {
		return result;
	}

	public void setResult(TestCaseResult result) {
		this.result = result;
	}
}
