package com.norradex.testserver.incorta;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;
import com.github.kwhat.jnativehook.NativeInputEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.SwingKeyAdapter;

/**
 * Registers a system-wide keyboard hook. Ctrl+Alt plus one of the given KeyEvent.VK_ codes calls
 * actOnKey with that code.
 */
public abstract class GlobalHotKeys implements IKeyHandler {
	private int[] vkCodes;

	/**
	 * If registering the hook fails, the error is only logged and the listener is still added.
	 */
	public GlobalHotKeys(int... vkCodes) {
		this.vkCodes = vkCodes;
		try {
			GlobalScreen.registerNativeHook();
		} catch (NativeHookException e) {
			Logging.log(e);
		}
		GlobalScreen.addNativeKeyListener(new SwingKeyAdapter() {
			// The adapter's Java event drops the Ctrl modifier, so the modifiers are read from the
			// native event.
			@Override
			public void nativeKeyPressed(NativeKeyEvent event) {
				int modifiers = event.getModifiers();
				// Both Ctrl and Alt must be held; extra modifiers such as Shift do not stop a
				// match.
				if ((modifiers & NativeInputEvent.CTRL_MASK) != 0 && (modifiers & NativeInputEvent.ALT_MASK) != 0) {
					int keyCode = getJavaKeyEvent(event).getKeyCode();
					// A code given twice to the constructor calls actOnKey twice for one press.
					for (int vkCode : keysToRegister()) {
						if (keyCode == vkCode) {
							actOnKey(vkCode);
						}
					}
				}
			}
		});
	}

	/**
	 * Receives the matched code as given to the constructor.
	 */
	public abstract void onHotKey(int vkCode);

	@Override
	public int[] keysToRegister() {
		return vkCodes;
	}

	@Override
	public void actOnKey(int keyCode) {
		onHotKey(keyCode);
	}
}
