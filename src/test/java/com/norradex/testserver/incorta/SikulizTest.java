package com.norradex.testserver.incorta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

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
		String copy = new Sikuliz(TextFiles.getStartLocation()).copyResourceFile("Sikuliz.class");

		assertArrayEquals(Sikuliz.class.getResourceAsStream("Sikuliz.class").readAllBytes(), Files.readAllBytes(Paths.get(copy)));
	}
}
