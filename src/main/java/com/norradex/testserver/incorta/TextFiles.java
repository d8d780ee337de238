package com.norradex.testserver.incorta;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class TextFiles {

	/**
	 * A missing file or a null path gives an empty list.
	 */
	public static ArrayList<String> load(String fileName) {
		ArrayList<String> lines = new ArrayList<String>();
		// isFile rejects folders as well as missing paths.
		if (fileName != null && new File(fileName).isFile()) {
			try {
				// Reads as UTF-8; a read error, such as bytes that are not valid UTF-8, is logged
				// and also gives an empty list.
				lines.addAll(Files.readAllLines(new File(fileName).toPath()));
			} catch (IOException e) {
				Logging.log(e);
			}
		}
		return lines;
	}

	public static void save(ArrayList<String> lines, String fileName) throws IOException {
		File file = new File(fileName).getAbsoluteFile();
		// Made absolute so a bare name has a parent folder to create.
		file.getParentFile().mkdirs();
		// Writes UTF-8 and replaces any existing file.
		Files.write(file.toPath(), lines);
	}

	/**
	 * Reads key=value lines into a map whose keys compare without case. A missing file gives an
	 * empty map.
	 */
	public static TreeMap<String, String> parseCFG(String fileName) {
		TreeMap<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String line : load(fileName)) {
			int equalIndex = line.indexOf("=");
			// "> 0" skips lines with no "=" and lines starting with "=", which have no key. A
			// later key, even in other case, replaces the earlier value. "Path = x=1" gives key
			// "Path", value "x=1".
			if (equalIndex > 0) {
				result.put(line.substring(0, equalIndex).trim(), line.substring(equalIndex + 1).trim());
			}
		}
		return result;
	}

	public static String getFileLink(String fileName) {
		return fileName == null ? "" : new File(fileName).toURI().toString();
	}

	public static String getFilesLinks(String[] fileNames) {
		return fileNames == null ? "" : Arrays.stream(fileNames).map(TextFiles::getFileLink).collect(Collectors.joining(" "));
	}

	public static String makeLink(String fileName) {
		// The link text is the name as given; the target is its absolute file URI.
		return fileName == null ? "" : "<a href=\"" + getFileLink(fileName) + "\">" + fileName + "</a>";
	}

	public static String makeLink(String[] fileNames) {
		return fileNames == null ? "" : Arrays.stream(fileNames).map(TextFiles::makeLink).collect(Collectors.joining(" "));
	}

	/**
	 * The time the running jar, or the classes folder, was last written.
	 */
	public static String getBuildDate() {
		return new Date(codeLocation().lastModified()).toString();
	}

	/**
	 * The folder that holds the running jar, or the parent of the classes folder, ending with a
	 * separator.
	 */
	public static String getStartLocation() {
		// A jar at "/opt/t/app.jar" gives "/opt/t/"; a classes folder "/w/target/classes" gives
		// "/w/target/".
		return codeLocation().getParent() + File.separator;
	}

	private static File codeLocation() {
		try {
			// Going through the URI decodes escapes such as "%20", which the URL's path would
			// keep.
			return new File(TextFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsoluteFile();
		} catch (URISyntaxException e) {
			// Callers get an unchecked exception rather than a checked one to handle.
			throw new IllegalStateException(e);
		}
	}
}
