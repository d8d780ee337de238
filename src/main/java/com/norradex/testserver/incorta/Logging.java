package com.norradex.testserver.incorta;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to standard output and, once setLogFile has been called, appends them to that
 * file.
 */
public class Logging {
	private static String logFile = null;

	/**
	 * Returns the text written.
	 */
	public static synchronized String log(String text) {
		System.out.println(text);
		if (logFile != null) {
			// The file is opened in append mode and closed for every line, so earlier lines are on
			// disk if the run dies; a write error is printed, never thrown.
			try (FileWriter writer = new FileWriter(logFile, true)) {
				writer.write(text + System.lineSeparator());
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		return text;
	}

	/**
	 * The whole stack trace becomes one log entry.
	 */
	public static String log(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return log(trace.toString());
	}

	public static void logLines(String fileName) {
		for (String line : TextFiles.load(fileName)) {
			log(line);
		}
	}

	public static String getTimeStamp() {
		// Uses "_" and "-" instead of ":" so the stamp fits in file names; milliseconds keep two
		// stamps taken in one second apart.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
	}

	/**
	 * Makes the file's folder, so each line only has to append.
	 */
	public static void setLogFile(String fileName) {
		logFile = fileName;
		// getAbsoluteFile gives a bare name such as "run.log" a parent folder, so getParentFile is
		// not null.
		new File(fileName).getAbsoluteFile().getParentFile().mkdirs();
	}

	public static String getLogFile() {
		return logFile;
	}
}
