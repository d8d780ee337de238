package com.norradex.testserver.incorta;

import java.io.File;
import java.io.IOException;

/**
 * The root item of a folder.
 */
public class Items extends Item {
	/**
	 * The item's name is the last element of the path, so "suites/login" gives "login".
	 */
	public Items(String folder) throws IOException {
		super(folder, new File(folder).getName());
	}
}
