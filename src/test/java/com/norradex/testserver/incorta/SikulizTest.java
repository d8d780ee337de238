/*
 * Exercises Sikuliz directly and through GTest.sikuliChild: the tray icon after a pass, resource
 * copies, click modes, on-screen checks, the region cache, yes-or-no config values and parallel
 * search. Tests that change static settings such as CACHE_FILE, CFG_PATH and parallelFind restore
 * them in finally blocks.
 */
package com.norradex.testserver.incorta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.SystemTray;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.sikuli.script.Region;

public class SikulizTest {

	@Test
	public void passShowsTheTrayIcon() throws Exception {
		File suite = Desktop.suite("traypass");
		Desktop.text(new File(suite, "wait"), "10");

		GTest.execute("traypass");

		assertNotNull(GTest.sikuliChild.getTrayIcon());
		assertTrue(Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(GTest.sikuliChild.getTrayIcon()));
	}

	@Test
	public void copyResourceFileCopiesAResourceOfThisProgram() throws Exception {
		// Copies the compiled Sikuliz.class resource; the assert compares it byte for byte with
		// the resource stream.
		String copy = new Sikuliz(TextFiles.getStartLocation()).copyResourceFile("Sikuliz.class");

		assertArrayEquals(Sikuliz.class.getResourceAsStream("Sikuliz.class").readAllBytes(), Files.readAllBytes(Paths.get(copy)));
	}

	@Test
	public void clickModeThreePressesTheLeftButtonOnTheImage() throws Exception {
		Desktop desktop = new Desktop(12, 40, 300);
		File tile = desktop.crop(1, new File(TextFiles.getStartLocation(), "press"), "tile.png");

		// Mode 3 is expected to press the left button once on tile 1, checked as "press 1 1 1";
		// mode 4 must only return true.
		assertTrue(GTest.sikuliChild.click(null, tile.getPath(), 3));
		assertTrue(GTest.sikuliChild.click(null, tile.getPath(), 4));
		// waitForIdle lets queued events reach the window before it is disposed.
		new Robot().waitForIdle();
		desktop.dispose();

		assertTrue(desktop.events.toString(), desktop.saw("press 1 1 1"));
	}

	@Test
	public void existAndStableHoldsOnlyForAnImageOnScreen() throws Exception {
		Desktop desktop = new Desktop(13, 40, 300);
		File folder = new File(TextFiles.getStartLocation(), "stable");
		File shown = desktop.crop(0, folder, "shown.png");
		File hidden = Desktop.offScreenTile(14, folder, "hidden.png");
		try {
			assertTrue(GTest.sikuliChild.existAndStable(shown.getPath()));
			assertFalse(GTest.sikuliChild.existAndStable(hidden.getPath()));
		} finally {
			desktop.dispose();
		}
	}

	@Test
	public void regionCacheIsReadBackAndDropsEntriesWhoseFileIsGone() throws Exception {
		File kept = File.createTempFile("kept", ".png");
		File gone = File.createTempFile("gone", ".png");
		String cacheFile = Sikuliz.CACHE_FILE;
		// Points the cache at a temporary file so the shared cache file is left untouched.
		Sikuliz.CACHE_FILE = File.createTempFile("cache", ".txt").getPath();
		try {
			Sikuliz.cache.clear();
			// Two regions go under kept and one under gone. gone is deleted after saving, so
			// loading leaves one key, and kept's second entry at index 1 is 50,60,70,80.
			Sikuliz.addRegionToCache(kept.getPath(), new Region(10, 20, 30, 40));
			Sikuliz.addRegionToCache(kept.getPath(), new Region(50, 60, 70, 80));
			Sikuliz.addRegionToCache(gone.getPath(), new Region(1, 2, 3, 4));
			Sikuliz.saveCache();
			gone.delete();

			Sikuliz.loadCache();

			assertEquals(1, Sikuliz.cache.size());
			assertTrue(Sikuliz.equalRegions(new Region(50, 60, 70, 80), Sikuliz.cache.get(kept.getPath()).get(1)));
			// Loading is expected to rewrite the file without the dropped entry.
			assertFalse(new String(Files.readAllBytes(Paths.get(Sikuliz.CACHE_FILE))).contains(gone.getName()));
		} finally {
			Sikuliz.CACHE_FILE = cacheFile;
			Sikuliz.cache.clear();
		}
	}

	@Test
	public void addRegionToCachePromotesARepeatedSpotAndReplacesTheLastSlotWhenFull() {
		String key = "promotion";
		// The repeated 2 moves ahead of 1, giving 0,2,1. Adding 3 and 4 gives 0,2,1,3,4. The
		// expected result implies a limit of five, so 5 replaces the last slot: 0,2,1,3,5.
		for (int x : new int[] { 0, 1, 2, 2, 3, 4, 5 }) {
			Sikuliz.addRegionToCache(key, new Region(x * 10, 0, 5, 5));
		}
		// remove reads the list and also takes the key out of the shared static cache.
		ArrayList<Region> regions = Sikuliz.cache.remove(key);

		int[] order = new int[regions.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = regions.get(i).x / 10;
		}
		assertArrayEquals(new int[] { 0, 2, 1, 3, 5 }, order);
	}

	@Test
	public void bitConfigValuesHoldOneYesOnOrEnable() throws Exception {
		// 10, Enabled and "yes please" are expected true, and 0, off and a missing key false; "A"
		// finds a, since keys compare without case.
		File config = Desktop.text(Files.createTempDirectory("cfg").toFile(), "config.txt", "a=10", "b=Enabled", "c=yes please", "d=0", "e=off");
		String cfgPath = Sikuliz.CFG_PATH;
		try {
			Sikuliz.CFG_PATH = config.getPath();
			assertTrue(Sikuliz.getBitCFGValue("A"));
			assertTrue(Sikuliz.getBitCFGValue("b"));
			assertTrue(Sikuliz.getBitCFGValue("c"));
			assertFalse(Sikuliz.getBitCFGValue("d"));
			assertFalse(Sikuliz.getBitCFGValue("e"));
			assertFalse(Sikuliz.getBitCFGValue("missing"));
		} finally {
			Sikuliz.CFG_PATH = cfgPath;
		}
	}

	@Test
	public void parallelFindReturnsTheImageOnScreen() throws Exception {
		Desktop desktop = new Desktop(8, 40, 300);
		File folder = new File(TextFiles.getStartLocation(), "parallel");
		File shown = desktop.crop(2, folder, "shown.png");
		File hidden = Desktop.offScreenTile(9, folder, "hidden.png");
		Sikuliz.parallelFind = true;
		try {
			// The hidden image is listed first and the shown one second; the returned center must
			// match tile 2's, so the on-screen image is returned.
			Region found = Sikuliz.anyExist(3000, Sikuliz.getScreen(), hidden.getPath(), shown.getPath());

			assertEquals(desktop.center(2).x, found.getCenter().x);
			assertEquals(desktop.center(2).y, found.getCenter().y);
		} finally {
			Sikuliz.parallelFind = false;
			desktop.dispose();
		}
	}
}
