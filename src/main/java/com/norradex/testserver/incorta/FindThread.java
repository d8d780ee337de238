package com.norradex.testserver.incorta;

import java.io.IOException;
import java.util.Date;

import org.sikuli.script.Region;
import org.sikuli.script.Screen;

/**
 * Each instance polls one image file in one region on its own thread. The caller reads hit and
 * result from another thread, so both fields are volatile.
 */
public class FindThread implements Runnable {
	public volatile boolean hit = false;
	volatile Region result = null;
	String fileName;
	Region region;
	double wait;

	/**
	 * The screen argument is not stored. Only the region passed in is searched.
	 */
	FindThread(int screen, double wait, Region r, String file) throws IOException {
		fileName = file;
		this.wait = wait;
		region = r;
	}

	@Override
	public void run() {
		Long start;

		if (hit == false) {
			if (region == null || fileName == null) {
				return;
			}
			// wait is compared against elapsed milliseconds. A wait of 0 still gives one check
			// after the first 10 ms sleep.
			start = new Date().getTime();
			// polls the region until the image appears or the wait time runs out
			do {
				try {
					// The short sleep keeps the polling loop from spinning at full speed. An
					// interrupt is logged and polling continues.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Logging.log(e.toString());
				}
				result = region.exists(fileName, 0);
			} while (result == null && new Date().getTime() - start < wait);

			if (result != null) {
				hit = true;
				try {
					Logging.log("Parallel anyExist: hit at thread: " + Thread.currentThread().getName());
				} catch (Exception e) {
					Logging.log(e.toString());
				}
			}
		}
	}

	/**
	 * Starts one finder thread per file and returns the first region found. It returns null when
	 * no thread hits before all threads have ended.
	 */
	public static Region anyExist(int screenid, double wait, Region r, String... file) throws IOException {
		boolean found = false;
		Region result = null;
		if (file == null) {
			Logging.log("anyExist parameters: null !");
			return null;
		}
		Logging.log("anyExist parameters:");
		for (String s : file) {
			Logging.log(s);
		}

		Thread[] threads = new Thread[file.length];
		FindThread[] finders = new FindThread[file.length];

		int i = 0;
		for (String aFile : file) {
			finders[i] = new FindThread(screenid, wait, r, aFile);
			threads[i] = new Thread(finders[i], aFile);
			threads[i++].start();
		}
		boolean alive = false;

		// This is a busy wait with no sleep. It ends on the first hit, or once every thread has
		// stopped running without a hit. A thread that hits and ends between the two reads is
		// seen on the next round.
		do {
			alive = false;
			for (int x = 0; x < file.length; x++) {
				if (finders[x].hit) {
					result = finders[x].result;
					found = true;
					break;
				} else {
					if (threads[x].isAlive() || finders[x].hit) {
						alive = true;
					}
				}
			}
		} while (!found && alive);

		return result;
	}

	public static Region anyExist(String... file) throws IOException {
		boolean found = false;
		double wait = 0;
		Timer.start("Parallel AnyExist");
		Region result = null;
		if (file == null) {
			return null;
		}

		// Builds one finder per screen and file pair. Screen.getNumberScreens() is called again on
		// each loop, so the screen count must not change mid-call.
		Thread[][] threads = new Thread[Screen.getNumberScreens()][file.length];
		FindThread[][] finders = new FindThread[Screen.getNumberScreens()][file.length];

		for (int s = 0; s < Screen.getNumberScreens(); s++) {
			int i = 0;
			for (String aFile : file) {
				try {
					// If construction fails, that slot stays null, and the poll loop below will
					// throw on it.
					finders[s][i] = new FindThread(s, wait, new Screen(s), aFile);
					(threads[s][i] = new Thread(finders[s][i], aFile)).start();
				} catch (Exception e) {
					Logging.log(e.toString());
				}
				i++;
			}
		}
		boolean alive;

		do {
			alive = false;
			// The labeled block lets a hit leave both nested loops at once.
			L: {
				for (int s = 0; s < Screen.getNumberScreens(); s++) {
					for (int x = 0; x < file.length; x++) {
						if (finders[s][x].hit) {
							result = finders[s][x].result;
							found = true;
							break L;
						} else {
							if (threads[s][x].isAlive() || finders[s][x].hit) {
								alive = true;
							}
						}
					}
				}
			}
		} while (!found && alive);
		Timer.end("Parallel AnyExist");
		return result;
	}
}
