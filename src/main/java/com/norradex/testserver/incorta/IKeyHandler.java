/*
 * Contract for a handler that names its keys and reacts to one.
 */
package com.norradex.testserver.incorta;

public interface IKeyHandler {
	public int[] keysToRegister();
	public void actOnKey(int keyCode);
}
