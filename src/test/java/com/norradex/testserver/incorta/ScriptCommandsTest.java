/*
 * Builds suites as folder trees in which a step folder's name is a command and its files are the
 * arguments. Each suite runs through GTest.execute, and the checks read the Desktop window's
 * events, BaseTest.varTable and the log file. Steps are named s1, s2 and so on, and child folders
 * such as do, exit, body, notfound, blue and red hold the branches. Images cropped from the live
 * window are on screen. offScreenTile makes images that are on no screen, for searches that must
 * not match.
 */
package com.norradex.testserver.incorta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The script commands of GTest.genericTester, run through GTest.execute on suites written here.
 */
public class ScriptCommandsTest {

	@Test
	public void visualCommandsReachTheWindow() throws Exception {
		Desktop desktop = new Desktop(4, 40, 300);
		File suite = Desktop.quietSuite("visual");
		// 2clicks on tile 0 is expected to give two left presses there, counted as "press 1 0 ".
		desktop.crop(0, new File(suite, "s1/2clicks"), "t0.png");
		// 3c is expected as one press with click count 3, "press 1 1 3".
		desktop.crop(1, new File(suite, "s2/3c"), "t1.png");
		desktop.crop(2, new File(suite, "s3/rclick"), "t2.png");
		desktop.crop(3, new File(suite, "s4/hover"), "t3.png");
		// The drag starts on tile 4 and its drop child names tile 0, giving a press on 4 and a
		// release on 0.
		desktop.crop(4, new File(suite, "s5/drag"), "t4.png");
		desktop.crop(0, new File(suite, "s5/drag/drop"), "t0.png");
		// pgup and its pgdn child both aim at tile 3; the keys are recorded by the text field's
		// listener.
		desktop.crop(3, new File(suite, "s6/pgup"), "t3.png");
		desktop.crop(3, new File(suite, "s6/pgup/pgdn"), "t3.png");
		// The loop clicks tile 5 while it is seen. Desktop blanks tile 5 on its first press, so
		// the loop ends after one press and its exit branch sets whiledone.
		desktop.crop(5, new File(suite, "s7/while"), "t5.png");
		desktop.crop(5, new File(suite, "s7/while/do/click"), "t5.png");
		Desktop.text(new File(suite, "s7/while/exit/var"), "v.txt", "whiledone=yes");

		GTest.execute("visual");
		desktop.dispose();

		String events = desktop.events.toString();
		assertEquals(TestCaseResult.PASS, GTestTest.result("visual"));
		assertEquals(events, 2, desktop.count("press 1 0 "));
		assertTrue(events, desktop.saw("press 1 1 3"));
		assertTrue(events, desktop.saw("press 3 2 1"));
		assertTrue(events, desktop.saw("move 3"));
		assertTrue(events, desktop.saw("press 1 4 1") && desktop.saw("release 1 0"));
		assertTrue(events, desktop.saw("key Page Up") && desktop.saw("key Page Down"));
		// Exactly one press shows the loop stopped once the tile was blanked.
		assertEquals(events, 1, desktop.count("press 1 5 "));
		assertEquals("yes", BaseTest.varTable.get("whiledone"));
	}

	@Test
	public void variablesTypingSwitchDefineAndStore() throws Exception {
		Desktop desktop = new Desktop(5, 40, 300);
		File suite = Desktop.quietSuite("variables");
		// Two assignments split by a semicolon; greeting uses who, set earlier in the same line,
		// and is expected to become "hello world".
		Desktop.text(new File(suite, "s1/var"), "v.txt", "who=world;greeting=hello ${who}");
		Desktop.text(new File(suite, "s2/var"), "v.txt", "colour=blue");
		// The empty file's name, colour, names the variable; its value blue picks the blue branch,
		// so tile 1 is pressed and tile 2 is not.
		Desktop.text(new File(suite, "s3/switch"), "colour.txt");
		desktop.crop(1, new File(suite, "s3/switch/blue/click"), "t1.png");
		desktop.crop(2, new File(suite, "s3/switch/red/click"), "t2.png");
		// keys types the expanded ${greeting} into the field, checked below as "hello world".
		Desktop.text(new File(suite, "s4/keys"), "k.txt", "${greeting}");
		// An image switch: shown.png is on screen and hidden.png is on none, so only the shown
		// branch's right-click on tile 3 runs.
		desktop.crop(3, new File(suite, "s5/switch"), "shown.png");
		Desktop.offScreenTile(6, new File(suite, "s5/switch"), "hidden.png");
		desktop.crop(3, new File(suite, "s5/switch/shown/rclick"), "t3.png");
		desktop.crop(0, new File(suite, "s5/switch/hidden/rclick"), "t0.png");
		// define saves tile 4's image under tiles.txt, and s7's 2c uses that name, giving the two
		// presses on tile 4.
		desktop.crop(4, new File(suite, "s6/define"), "t4.png");
		Desktop.text(new File(suite, "s6/define/as"), "tiles.txt");
		Desktop.text(new File(suite, "s7/2c"), "tiles.txt");
		// store records tile 5's area under area.txt. in then limits the search to that area, so
		// tile 4 is not found and notfound sets narrowed.
		desktop.crop(5, new File(suite, "s8/store"), "t5.png");
		Desktop.text(new File(suite, "s8/store/as"), "area.txt");
		Desktop.text(new File(suite, "s9/in"), "area.txt");
		desktop.crop(4, new File(suite, "s9/in/find"), "t4.png");
		Desktop.text(new File(suite, "s9/in/find/notfound/var"), "v.txt", "narrowed=yes");

		GTest.execute("variables");
		desktop.dispose();

		String events = desktop.events.toString();
		assertEquals(TestCaseResult.PASS, GTestTest.result("variables"));
		assertEquals("hello world", desktop.field.getText());
		assertTrue(events, desktop.saw("press 1 1 1") && !desktop.saw("press 1 2 1"));
		assertTrue(events, desktop.saw("press 3 3 1") && !desktop.saw("press 3 0 1"));
		assertEquals(events, 2, desktop.count("press 1 4 "));
		assertEquals("yes", BaseTest.varTable.get("narrowed"));
	}

	@Test
	public void inRegionOutlivesNestedProceduresAndEndsWithAFailedTestCase() throws Exception {
		Desktop desktop = new Desktop(10, 40, 300);
		File nested = Desktop.quietSuite("nestedin");
		// in limits the search to tile 1's area. p1 runs, then p2 looks for tile 2 outside it and
		// is expected to take notfound, so the area holds inside nested procedure folders.
		desktop.crop(1, new File(nested, "s1/in"), "area.png");
		Desktop.text(new File(nested, "s1/in/p1/var"), "v.txt", "p1done=yes");
		desktop.crop(2, new File(nested, "s1/in/p2/find"), "outside.png");
		Desktop.text(new File(nested, "s1/in/p2/find/notfound/var"), "v.txt", "outside=notfound");
		File failing = Desktop.quietSuite("infail");
		// In infail, tile 3 lies outside the area and its find has no notfound branch, so the case
		// fails.
		desktop.crop(1, new File(failing, "s1/in"), "area.png");
		desktop.crop(3, new File(failing, "s1/in/find"), "outside.png");
		File after = Desktop.quietSuite("afterin");
		// afterin finds tile 3 with no limit, which passes only if infail's area ended with its
		// failed case.
		desktop.crop(3, new File(after, "s1/find"), "elsewhere.png");

		GTest.execute("nestedin", "infail", "afterin");
		desktop.dispose();

		assertEquals("notfound", BaseTest.varTable.get("outside"));
		assertEquals(TestCaseResult.FAIL, GTestTest.result("infail"));
		assertEquals(TestCaseResult.PASS, GTestTest.result("afterin"));
	}

	@Test
	public void flowCommands() throws Exception {
		File callee = Desktop.suite("callee");
		Desktop.text(new File(callee, "s1/setsim"), "80");
		Desktop.text(new File(callee, "s2/var"), "v.txt", "called=yes");
		File suite = Desktop.suite("flow");
		// Empties acc and reps, so values left from earlier runs do not join the concatenation.
		Desktop.text(new File(suite, "s1/var"), "v.txt", "acc=;reps=");
		// for runs do once per line, with n set to 1 and then 2: acc goes "" to "1" to "12", and
		// exit runs afterwards.
		Desktop.text(new File(suite, "s2/for"), "lines.txt", "n=1", "n=2");
		Desktop.text(new File(suite, "s2/for/do/var"), "v.txt", "acc=${acc}${n}");
		Desktop.text(new File(suite, "s2/for/exit/var"), "v.txt", "fordone=yes");
		// repeat 3 runs body three times, so reps grows "x", "xx", "xxx".
		Desktop.text(new File(suite, "s3/repeat"), "3");
		Desktop.text(new File(suite, "s3/repeat/body/var"), "v.txt", "reps=${reps}x");
		// call runs the suites listed in list.txt; callee sets similarity 80, logged as sim:0.8,
		// and sets called.
		Desktop.text(new File(suite, "s4/call"), "list.txt", "callee");
		Desktop.text(new File(suite, "s5/wait"), "10");
		// nop is expected to skip its child, so afternop stays null.
		Desktop.text(new File(suite, "s6/nop/var"), "v.txt", "afternop=yes");
		Desktop.text(new File(suite, "s7/warn"), "w.txt", "WARN-MARK");
		Desktop.text(new File(suite, "s8/var"), "v.txt", "logged=yes");
		// Under var, before.txt is logged before the step and pass.txt after it passes.
		Desktop.text(new File(suite, "s8/var/log"), "before.txt", "BEFORE-MARK");
		Desktop.text(new File(suite, "s8/var/log"), "pass.txt", "PASS-MARK");
		Desktop.text(new File(suite, "s9/p1/var"), "v.txt", "p1=ran");
		Desktop.text(new File(suite, "s9/p2/var"), "v.txt", "p2=ran");
		File failing = Desktop.suite("flowfail");
		// The hidden image is never found; fail.txt's FAIL-MARK is logged and notfound sets took.
		Desktop.offScreenTile(7, new File(failing, "s1/find"), "hidden.png");
		Desktop.text(new File(failing, "s1/find/log"), "fail.txt", "FAIL-MARK");
		Desktop.text(new File(failing, "s1/find/notfound/var"), "v.txt", "took=notfound");
		// The fail step logs FAIL-REASON and ends the case as FAIL, so s3 never sets afterfail.
		Desktop.text(new File(failing, "s2/fail"), "why.txt", "FAIL-REASON");
		Desktop.text(new File(failing, "s3/var"), "v.txt", "afterfail=yes");

		GTest.execute("flow", "flowfail");

		String log = new String(Files.readAllBytes(Paths.get(Logging.getLogFile())));
		assertEquals(TestCaseResult.PASS, GTestTest.result("flow"));
		assertEquals("12", BaseTest.varTable.get("acc"));
		assertEquals("yes", BaseTest.varTable.get("fordone"));
		assertEquals("xxx", BaseTest.varTable.get("reps"));
		assertEquals("yes", BaseTest.varTable.get("called"));
		assertTrue(log, log.contains("sim:0.8"));
		// s5's log line shows a default wait of 3000 and sim 0.99, so callee's 0.8 did not outlast
		// the call.
		assertTrue(log, log.substring(log.indexOf("flow/s5]")).startsWith("flow/s5]" + System.lineSeparator() + "Execution phase: DW:3000 ms. , sim:0.99"));
		assertNull(BaseTest.varTable.get("afternop"));
		assertTrue(BaseTest.warnings.toString(), BaseTest.warnings.stream().anyMatch(w -> w.startsWith("WARNING: WARN-MARK @ ")));
		assertTrue(log, log.contains("BEFORE-MARK") && log.contains("PASS-MARK"));
		assertEquals("ran", BaseTest.varTable.get("p1"));
		assertEquals("ran", BaseTest.varTable.get("p2"));
		assertEquals(TestCaseResult.FAIL, GTestTest.result("flowfail"));
		assertEquals("notfound", BaseTest.varTable.get("took"));
		assertTrue(log, log.contains("FAIL-MARK") && log.contains("FAIL-REASON"));
		assertNull(BaseTest.varTable.get("afterfail"));
	}

	@Test
	public void settingsCommandsAndAWaitThatIsNoNumber() throws Exception {
		File suite = Desktop.suite("settings");
		Desktop.text(new File(suite, "s1/setsim"), "90");
		Desktop.text(new File(suite, "s2/setdefaultwait"), "500");
		new File(suite, "s3/highlight-off").mkdirs();
		Desktop.text(new File(suite, "s4/wait"), "300");
		Desktop.text(new File(suite, "s5/timeout"), "700");
		File badWait = Desktop.suite("badwait");
		// soon.txt is no number; the wait is expected to stop badwait so s2 never runs and
		// testRunNum stays unchanged.
		Desktop.text(new File(badWait, "s1/wait"), "soon.txt");
		Desktop.text(new File(badWait, "s2/var"), "v.txt", "afterbadwait=yes");

		new GTest();
		// The timing covers s4's 300 ms wait, checked below as took >= 300.
		long start = System.currentTimeMillis();
		assertNotNull(GTest.genericTester("settings", true));
		long took = System.currentTimeMillis() - start;
		// The settings are read before badwait runs; highlight is switched back on because the
		// settings suite turned it off.
		double sim = Sikuliz.getSim();
		int wait = Sikuliz.DEFAULT_WAIT;
		boolean highlight = Sikuliz.HIGHLIGHT_ON;
		Sikuliz.HIGHLIGHT_ON = true;
		String log = new String(Files.readAllBytes(Paths.get(Logging.getLogFile())));
		int run = BaseTest.testRunNum;
		GTest.execute("badwait");

		assertEquals(0.9, sim, 1e-9);
		// timeout 700 is expected to set DEFAULT_WAIT, while setdefaultwait's 500 is what the log
		// shows for the wait step.
		assertEquals(700, wait);
		assertFalse(highlight);
		assertTrue(took >= 300);
		assertTrue(log, log.contains("DW:500 ms."));
		assertNull(BaseTest.varTable.get("afterbadwait"));
		assertEquals(run, BaseTest.testRunNum);
	}
}
