package com.norradex.testserver.incorta;

/**
 * The settings that Sikuliz.sPush saves and Sikuliz.sPop restores.
 */
public class SikuliSettings {
	/**
	 * A new field is saved and restored only if sPush and sPop copy it as well.
	 */
	public double similarity;
	public boolean highlight;
	public int wait;
}
