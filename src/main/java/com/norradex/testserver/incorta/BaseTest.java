/*
 * Holds one run's shared state in static fields, which every caller reads and changes directly.
 * Test code fills the pass and fail lists, the records keyed by test case ID, the warnings and the
 * counters while it runs. expand substitutes varTable values into text. summary then logs the
 * totals, each passing and failing case, the errors of every FAIL record and the warnings, in that
 * order.
 */
package com.norradex.testserver.incorta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The run's variables, test case records and totals.
 */
public class BaseTest {
	/** Variable names compare with case. */
	public static TreeMap<String, String> varTable = new TreeMap<String, String>();
	public static ArrayList<String> warnings = new ArrayList<String>();
	public static ArrayList<String> passTCs = new ArrayList<String>();
	public static ArrayList<String> failTCs = new ArrayList<String>();
	/**
	 * A LinkedHashMap keeps insertion order, so summary prints the errors of failed cases in the
	 * order their records were added.
	 */
	public static LinkedHashMap<String, TestCaseRecord> testCasesRecordsMap = new LinkedHashMap<String, TestCaseRecord>();
	public static TestCaseRecord currentTestCaseRecord = null;
	public static int testRunNum = 0;
	public static int testRunSuccess = 0;
	public static int testRunFail = 0;

	/**
	 * Replaces each ${name} with that variable's value. Unknown names stay as written.
	 */
	public static String expand(String text) {
		// The group takes everything up to the first closing brace, so "${a}${b}" gives two
		// matches, "a" and "b".
		Matcher matcher = Pattern.compile("\\$\\{([^}]*)\\}").matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String value = varTable.get(matcher.group(1));
			// quoteReplacement keeps a value's $ and \ literal; without it a value such as "a$1"
			// would be read as a group reference. For varTable {who=world}, "hi ${who} ${x}"
			// becomes "hi world ${x}".
			matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		// Adds the text after the last match; with no match at all the input comes back unchanged.
		matcher.appendTail(result);
		return result.toString();
	}

	public static void summary() {
		Logging.log("Summary: " + testRunNum + " run, " + testRunSuccess + " passed, " + testRunFail + " failed.");
		for (String tc : passTCs) {
			Logging.log("[ PASS ] " + tc);
		}
		for (String tc : failTCs) {
			Logging.log("[ X ] " + tc);
		}
		for (String tcID : testCasesRecordsMap.keySet()) {
			TestCaseRecord record = testCasesRecordsMap.get(tcID);
			if (record.getResult() == TestCaseResult.FAIL) {
				// The messages are joined with no separator, so each one must carry its own
				// spacing.
				Logging.log("Errors of " + tcID + ":" + String.join("", record.getErrorMessage()));
			}
		}
		for (String warning : warnings) {
			Logging.log(warning);
		}
	}
}
