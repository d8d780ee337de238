/*
 * Builds an item tree from a temporary folder of empty image files and checks how names map to
 * states, default images and paths.
 */
package com.norradex.testserver.incorta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ItemTest {

	@Test
	public void treeKeysStatesAtTheFirstDotPicksDefaultsAndWalksPaths() throws Exception {
		File root = Files.createTempDirectory("items").toFile();
		for (String name : new String[] { "login/btn.ok.png", "login/a.png", "login/login.png", "login/form/field.png", "other/b.png", "other/a.png" }) {
			// Each file is written with no lines; only the names matter here.
			Desktop.text(new File(root, name).getParentFile(), new File(name).getName());
		}

		Items items = new Items(root.getPath());

		// btn.ok.png is keyed by "btn", the part before its first dot.
		assertTrue(items.iGet("login").states.get("btn").endsWith("btn.ok.png"));
		// The default of login is the image named like the folder; other has no such file and is
		// expected to pick a.png.
		assertTrue(items.iGet("login").sGet().endsWith("login.png"));
		assertTrue(items.iGet("other").sGet().endsWith("a.png"));
		assertEquals("form", items.iGet("login/form").itemID);
		// An unknown path gives null rather than an exception.
		assertNull(items.iGet("login/nothing"));
		assertTrue(items.sGet("login/form/field").endsWith("field.png"));
	}
}
