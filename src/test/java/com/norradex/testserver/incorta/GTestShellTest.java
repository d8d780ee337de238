/*
 * Drives the shell end to end against a real Desktop window. Each suite is written as folders of
 * images and text under the start location. It is then run in this JVM or in a child JVM fed
 * commands on standard input. Assertions check the window's recorded events, BaseTest's static
 * records and counters, the shared region cache file and Sikuliz.PAUSE. These statics outlive each
 * test, so values are compared with what they held before.
 */
package com.norradex.testserver.incorta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.github.kwhat.jnativehook.GlobalScreen;

/**
 * The jobs of the shell: a suite run from one command, a failing suite, the typed console and the
 * hot keys.
 */
public class GTestShellTest {

	@Test
	public void singleCommandRunsASuiteThatFindsAndClicks() throws Exception {
		Desktop desktop = new Desktop(1, 40, 300);
		File suite = Desktop.quietSuite("shelldemo");
		desktop.crop(2, new File(suite, "find"), "tile.png");
		desktop.crop(2, new File(suite, "click"), "tile.png");
		// testRunSuccess is static and shared by every test in the JVM, so the check is relative
		// to its value before this run.
		int passes = BaseTest.testRunSuccess;

		GTestShell.shell(1, "shelldemo");
		desktop.dispose();

		// "press 1 2 1" is button 1 pressed on tile 2 with click count 1, the tile cropped into
		// the click step.
		assertTrue(desktop.events.toString(), desktop.saw("press 1 2 1"));
		assertEquals(passes + 1, BaseTest.testRunSuccess);
	}

	@Test
	public void imageNotOnScreenFailsWithAnErrorMessage() throws Exception {
		Desktop desktop = new Desktop(2, 40, 300);
		File suite = Desktop.suite("notshown");
		// The crop is taken before dispose, so the image exists in the suite but on no screen when
		// the suite runs.
		desktop.crop(3, new File(suite, "find"), "gone.png");
		desktop.dispose();

		GTest.execute("notshown");

		TestCaseRecord record = BaseTest.testCasesRecordsMap.get("notshown");
		assertEquals(TestCaseResult.FAIL, record.getResult());
		String messages = record.getErrorMessage().toString();
		assertTrue(messages, messages.contains("Assertion failed for command [FIND]"));
		// Takes the text from just past "Screen capture: " (16 characters) through the last
		// ".png"; the next lines read it as a file URI.
		String capture = messages.substring(messages.indexOf("Screen capture: ") + 16, messages.lastIndexOf(".png") + 4);
		assertTrue(capture, new File(new URI(capture)).getParentFile().equals(new File(TextFiles.getStartLocation(), "Log")));
		assertTrue(capture, new File(new URI(capture)).isFile());
	}

	@Test
	public void typedConsoleAnswersStatusAndVarsThenExits() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Starts the shell's main in a new JVM with the same class path, with stderr merged into
		// stdout so one read gets all output.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), GTestShell.class.getName())
				.redirectErrorStream(true).start();
		process.getOutputStream().write("status\nvars\nexit\n".getBytes());
		// Closing stdin marks the end of input; readAllBytes then blocks until the child closes
		// its output.
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes());

		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(output, 0, process.exitValue());
		assertTrue(output, output.contains("TestServer.isTesting: false"));
		assertTrue(output, output.contains("Listing String vars:"));
		assertTrue(output, output.contains("exiting..."));
	}

	@Test
	public void stoppedServerSavesTheCacheItChanged() throws Exception {
		Desktop desktop = new Desktop(11, 40, 300);
		File suite = Desktop.quietSuite("cachestop");
		desktop.crop(4, new File(suite, "s1/find"), "tile.png");
		Desktop.text(new File(suite, "s2/wait"), "60000");
		// Drops this suite's lines from the shared cache file, so any "cachestop" found afterwards
		// can only come from this run.
		File cache = new File(Sikuliz.CACHE_FILE);
		if (cache.exists()) {
			List<String> lines = Files.readAllLines(cache.toPath());
			Files.write(cache.toPath(), lines.stream().filter(l -> !l.contains("cachestop")).collect(Collectors.toList()));
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), GTestShell.class.getName(), "cachestop")
				.redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Reads until a line contains "WAIT(ms)", meaning s2's 60 second wait has begun after s1's
		// find; a null line means the child ended first.
		for (String line = ""; line != null && !line.contains("WAIT(ms)"); line = output.readLine()) {
		}

		// Stops the child during the long wait, so the cache must already have been written before
		// the suite could finish.
		process.destroy();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		desktop.dispose();

		String saved = new String(Files.readAllBytes(cache.toPath()));
		assertTrue(saved, saved.contains("cachestop"));
	}

	@Test
	public void ctrlAltF11FlipsPause() throws Exception {
		// Constructing the handler registers the global hook; the sleep gives the hook time to
		// start before any keys are sent.
		new GTestKeyHandler();
		Thread.sleep(1000);
		boolean before = Sikuliz.PAUSE;
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_ALT);
		robot.keyPress(KeyEvent.VK_F11);
		robot.keyRelease(KeyEvent.VK_F11);
		robot.keyRelease(KeyEvent.VK_ALT);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		// Polls up to 50 times at 100 ms, about five seconds, for the flag to change.
		for (int i = 0; i < 50 && Sikuliz.PAUSE == before; i++) {
			Thread.sleep(100);
		}
		boolean after = Sikuliz.PAUSE;
		// Restores the flag and removes the hook before asserting, so a failure leaves neither
		// changed for later tests.
		Sikuliz.PAUSE = before;
		GlobalScreen.unregisterNativeHook();

		assertEquals(!before, after);
	}
}
