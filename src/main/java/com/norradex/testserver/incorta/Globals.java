package com.norradex.testserver.incorta;

/**
 * Contains basic configurable flags.
 */
final public class Globals {

	/**
	 * This constant is fixed and not configurable, unlike the flags below.
	 */
	public static final int TEST_RESULT_COLUMN = 130;
	
	/** true if command line parameters passed to testserver are to be used */
	public static boolean CMD_PARAMETERS = false;

	/** true: load VM level global test configuration file. */
	public static boolean LOAD_CFG = true;
}
