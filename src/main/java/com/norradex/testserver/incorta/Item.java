/*
 * Builds an in-memory tree from a directory on disk: each subdirectory becomes a child Item and
 * each file becomes a named state that maps to the file's path. The whole tree is read recursively
 * in the constructor, so later lookups never touch the disk. Lookups take separator-joined paths;
 * iGet walks child items and sGet turns a path into a file path, falling back from a state to an
 * item's default file. Both maps ignore case in their keys.
 */
package com.norradex.testserver.incorta;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.regex.Matcher;

public class Item {
	public String itemID;
	public String parent = "";
	public TreeMap<String, String> states = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	public TreeMap<String, Item> items = new TreeMap<String, Item>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Returns the directory path this item was built from, which is kept in parent, passed through
	 * Sikuliz.natifyPath.
	 */
	public String getFullPath() {
		return Sikuliz.natifyPath(this.parent);
	}

	/**
	 * Recursion goes as deep as the directory tree; a path that is not a directory, or an empty
	 * directory, leaves both maps empty.
	 */
	public Item(String parentDirPath, String mItemID) throws IOException {
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> folders = new ArrayList<String>();

		itemID = mItemID;
		parent = parentDirPath;

		if (getContents(parentDirPath, files, folders)) {
			// subfolders become child items, files become states keyed by name without extension
			for (String subfolder : folders) {
				items.put(subfolder, new Item(parentDirPath + System.getProperty("file.separator") + subfolder, subfolder));
			}

			for (String file : files) {
				int dot = file.indexOf(".");
				// The key is the name up to the first dot, so a.png and a.b.png both become key a
				// and the later put wins; that order follows File.list, which is unspecified.
				states.put(dot >= 0 ? file.substring(0, dot) : file, parentDirPath + System.getProperty("file.separator") + file);
			}
		}
	}

	/**
	 * Fills the caller's lists with entry names, not full paths, and returns true only if at least
	 * one entry was added; a null list makes that kind of entry be skipped.
	 */
	public static boolean getContents(String mainDirectory, ArrayList<String> listOfMatchedFiles, ArrayList<String> listOfMatchedDirs) throws IOException {
		boolean result = false;
		if (listOfMatchedDirs != null) {
			listOfMatchedDirs.clear();
		}
		if (listOfMatchedFiles != null) {
			listOfMatchedFiles.clear();
		}
		File fileDirectory = new File(mainDirectory);
		if (fileDirectory.isDirectory()) {
			String[] list = fileDirectory.list();
			for (int j = 0; j < list.length; j++) {
				File temp_file = new File(mainDirectory + System.getProperty("file.separator") + list[j]);
				if (temp_file.isDirectory()) {
					if (listOfMatchedDirs != null) {
						result = true;
						listOfMatchedDirs.add(list[j]);
					}
				} else {
					if (listOfMatchedFiles != null) {
						result = true;
						listOfMatchedFiles.add(list[j]);
					}
				}
			}
		} else {
			Logging.log(mainDirectory + " is not a directory");
		}
		return result;
	}

	public void view() throws IOException {
		Logging.log("Item: " + itemID);
		for (String key : states.keySet()) {
			Logging.log("State: " + key + ", view: [" + states.get(key) + "]");
		}

		for (String key : items.keySet()) {
			items.get(key).view();
		}
	}

	public String sGet(String path) throws IOException {
		// quoteReplacement escapes a backslash separator, so split takes it as a literal character
		// and not as a regex escape.
		String[] part = path.split(Matcher.quoteReplacement(System.getProperty("file.separator")));
		if (part.length > 1) {
			String iPart = "";
			for (int i = 0; i < part.length - 1; i++) {
				iPart += part[i] + System.getProperty("file.separator");
			}
			// Cuts the trailing separator; for example a/b/c gives item path a/b and state name c.
			iPart = iPart.substring(0, iPart.length() - 1);
			String sPart = part[part.length - 1];
			Item item = iGet(iPart);
			if (item != null) {
				// The last part is tried first as a child item, whose default file is returned,
				// and only then as a state of the parent.
				return ((item.iGet(sPart) != null) ? (item.iGet(sPart).sGet()) : (item.sGet(sPart)));
			} else {
				return null;
			}
		} else {
			// For a single name, a state wins over a child item of the same name.
			return (states.containsKey(path) ? (states.get(path)) : (items.containsKey(path) ? items.get(path).sGet() : null));
		}
	}

	public String[] sGetAll() {
		return states.values().toArray(new String[0]);
	}

	public String[] sGetAll(String iPath) throws IOException {
		Item item = iGet(iPath);
		if (item != null) {
			return item.states.values().toArray(new String[0]);
		} else {
			// Null means the item path did not resolve.
			return null;
		}
	}

	public Item iGet(String path) throws IOException {
		String[] part = path.split(Matcher.quoteReplacement(System.getProperty("file.separator")));
		Item subItem = null;

		// Walks one level per part; a/b/c resolves a here, then b under a, then c under b, and
		// stops with null at the first missing level.
		if (part.length > 1) {
			subItem = iGet(part[0]);
			if (subItem != null) {
				for (int i = 1; i < part.length; i++) {
					subItem = subItem.iGet(part[i]);
					if (subItem == null) {
						Logging.log("subItem=null !");
						break;
					}
				}
			}
			return subItem;
		} else {
			return items.get(path);
		}
	}

	public Collection<Item> iGetAll() {
		// This is the map's live view, so later changes to items show through it.
		return items.values();
	}

	/**
	 * Default file: the state or child named like this item, else the first state in
	 * case-insensitive key order, else null.
	 */
	public String sGet() throws IOException {
		if (this.sGet(this.itemID) != null) {
			return this.sGet(this.itemID);
		} else if (states.size() >= 1) {
			return (states.values().toArray(new String[0])[0]);
		}
		return null;
	}
}
