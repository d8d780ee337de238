/*
 * Turns global key presses into changes of the static Sikuliz abort and pause flags, or into a
 * process exit, which other running code can read.
 */
package com.norradex.testserver.incorta;

import java.awt.event.KeyEvent;

public class GTestKeyHandler extends GlobalHotKeys {
	public GTestKeyHandler() {
		// All four key codes go to the base class, but F9 has no case in onHotKey, so pressing it
		// changes nothing here.
		super(KeyEvent.VK_F12, KeyEvent.VK_F11, KeyEvent.VK_F10, KeyEvent.VK_F9);

		Logging.log("--");
		Logging.log("[localhost] installed keyboard hooks:");
		Logging.log("Use keyboard shortcut Ctrl+Alt+F12 to ABORT test.");
		Logging.log("Use keyboard shortcut Ctrl+Alt+F11 to PAUSE");
		Logging.log("Use keyboard shortcut Ctrl+Alt+F10 to Shutdown server");
		Logging.log("--");
	}

	@Override
	public void onHotKey(int vkCode) {
		// F12 aborts, F11 toggles pause, F10 exits
		switch (vkCode) {
		case KeyEvent.VK_F12:
			Sikuliz.ABORT = true;
			Logging.log("ABORT singnal detected...");
			break;
		case KeyEvent.VK_F11:
			Sikuliz.PAUSE = !Sikuliz.PAUSE;
			Logging.log(((Sikuliz.PAUSE) ? "PAUSE flag ON" : "Continue"));
			break;
		case KeyEvent.VK_F10:
			// Ends with status 1, while the shell's exit command uses 0.
			System.exit(1);
			break;
		}
	}
}
