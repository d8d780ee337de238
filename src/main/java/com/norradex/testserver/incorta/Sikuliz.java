/*
 * Automates GUI tests on top of the Sikuli screen-matching library: it finds images on screen,
 * clicks and types, captures screenshots, records test results and shows tray notifications. Image
 * lookups go through the main anyExist, which first expands file-variable names, then tries
 * remembered screen spots from a case-insensitive cache, and only then searches the whole region,
 * recording each new hit back into that cache. The cache is loaded from a comma-separated text
 * file when an instance is built, and is written back by saveCache or by a shutdown hook while
 * CACHE_ALTERED is set. Most state is static and shared by every instance, including the Screen,
 * the cache, the config map and the PAUSE and ABORT flags that the search loops poll. Each config
 * getter rereads the file at CFG_PATH before answering.
 */
package com.norradex.testserver.incorta;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.sikuli.basics.Settings;
import org.sikuli.script.App;
import org.sikuli.script.Button;
import org.sikuli.script.Key;
import org.sikuli.script.Region;
import org.sikuli.script.Screen;

/**
 * Instances hold per-run choices such as sounds, tray use and capture flags, plus the Items
 * resource tree; lookups, the cache and the config live in static members that work without an
 * instance.
 */
public class Sikuliz {

	/**
	 * Set whenever the in-memory cache differs from the file; saveCache clears it only after a
	 * successful write, and the shutdown hook saves only while it is true.
	 */
	public static boolean CACHE_ALTERED = false;

	
	/**
	 * Caps how many spots per image are read from and written to the cache file; addRegionToCache
	 * can hold one more than this in memory.
	 */
	public static int MAX_CACHE_REGION_LIST_SIZE = 4;
	
	/**
	 * These three are filled once at class load from TextFiles; CACHE_FILE asks for the start
	 * location again rather than reusing START_PATH.
	 */
	public static String JAR_BUILD = getBuildDate();
	public static String START_PATH = getStartLocation();
	public static String CACHE_FILE = getStartLocation() + "cache.txt";

	/**
	 * Holds the name that produced the latest anyExist hit, or null after a miss; a full search
	 * stores the path getFile resolved, a cache hit stores the name as given.
	 */
	public static String LAST_MATCH = null;

	/**
	 * Gates both reading the cache and recording hits into it in the main anyExist.
	 */
	public static boolean CACHE_ON = true;
	public static boolean IS_JAR = true;

	/**
	 * When true, the main anyExist hands the whole search to FindThread, and its own cache, pause
	 * and abort code is not run.
	 */
	public static boolean parallelFind = false;

	public TreeMap<String, String> parameters;

	public TrayIcon trayIcon;
	/**
	 * SystemTray.getSystemTray throws UnsupportedOperationException where the platform has no
	 * tray, so building an instance fails there.
	 */
	public SystemTray tray = SystemTray.getSystemTray();

	/**
	 * The initial map compares keys without case; getCFGsettings replaces it with whatever
	 * TextFiles.parseCFG returns on every config read.
	 */
	public static TreeMap<String, String> config = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public TreeMap<String, String> sounds = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER); // Name ::

	// Actual
	// File

	protected static TreeMap<String, String> filesTable = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public Items items = null;
	/**
	 * Only a default: each constructor overwrites it with its start path plus config.txt, and
	 * getCFGsettings sets it to whatever file it reads.
	 */
	public static String CFG_PATH = TextFiles.getStartLocation() + "/config.txt";
	/**
	 * Reset to -1 and empty at the start of each serial anyExist search and set only when the full
	 * search matches; a cache hit leaves them reset.
	 */
	protected static int matchedIndex = -1;
	protected static String matchedFile = "";

	protected App myApp;
	protected final String imageRoot = "images" + "/";
	public String soundRoot = "sounds" + "/";
	protected String path = "";
	protected String appTitle = "";
	/**
	 * Shared default search area for any lookup given a null region, and the target of every key
	 * action and of maximize.
	 */
	protected static Screen s = new Screen();

	/**
	 * Supplies the random repeat count and pauses in existAndStable.
	 */
	protected static Random randi = new Random();
	protected static String exePath = "";

	public boolean FAIL_SOUND = true;
	public boolean TRAY_NOTIFICATIONS = true;
	public boolean PASS_SOUND = true;
	public boolean LOCK_KEYBOARD = false;
	public boolean LOCK_MOUSE = false;
	public boolean AUTO_OPEN_LOG_WHEN_FINISHED = true;
	public boolean SLOW_MOTION = false;
	public boolean SCREEN_CAPTURE_ON_ERROR = true;
	public boolean SCREEN_CAPTURE_ON_PASS = false;
	public boolean CAPTURE_ONLY_PRIMARY_SCREEN = true;
	/**
	 * Saved and restored by sPush and sPop; highlighter does nothing while it is false, whereas
	 * the instance highlight method reads the config key instead.
	 */
	public static boolean HIGHLIGHT_ON = true;

	/**
	 * sPush saves similarity, highlight and wait; sPop restores only while more than one entry
	 * remains, so the bottom entry is never popped.
	 */
	public static Stack<SikuliSettings> mySettings = new Stack<SikuliSettings>();


	/**
	 * An unknown name gives null, and a null name throws inside the try and is logged; the table
	 * ignores case, so the lowercasing does not change the result.
	 */
	public static Region getRegionFromVariable(String varName) {
		Region result = null;
		try {
			result = regionVariableTable.get(varName.toLowerCase());
		} catch (Exception e) {
			Logging.log(e.getStackTrace() + ", getRegionFromVariable(): Not a registered Region variable [" + varName + "]");
		}
		return result;
	}

	/**
	 * Returns the file list registered under the name, or null; parseVariables expands names
	 * through the same table.
	 */
	public static String[] getFilesFromVariable(String varName) {
		String[] result = null;
		try {
			result = filesVariableTable.get(varName);
		} catch (Exception e) {
			Logging.log(e.getStackTrace() + ", getFilesFromVariable(): Not a registered files variable [" + varName + "]");
		}
		return result;
	}

	/**
	 * Each constructor calls loadCache, so this flag keeps the JVM from getting more than one
	 * saving hook.
	 */
	public static boolean installedShutDownHook = false;

	/**
	 * Rebuilds the cache from CACHE_FILE, one entry per line in the form path,x,y,w,h with further
	 * groups of four. A line whose field count minus one is not a multiple of four is skipped, and
	 * an entry whose image file no longer exists is dropped. Example:
	 * "a.png,10,20,30,40,50,60,30,40" has 9 fields, so regNumber is 2 and two regions are stored.
	 */
	public static boolean loadCache() {

		cache.clear();
		boolean result = false;
		// Whatever the map held before is discarded by the clear above, including spots not yet
		// saved.
		ArrayList<String> lines = TextFiles.load(CACHE_FILE);
		Logging.log("<b><font color=green>[" + (lines != null ? lines.size() : 0) + "] cache entries Loaded.</font></b>");
		int voiceAlert = 1;

		for (String line : lines) {

			if ("".equals(line))
				continue;

			String terms[] = line.split(",");

			if (terms == null || (terms.length - 1) % 4 != 0)
				continue;

			// The key is checked as a file path, so only entries for real files survive; each
			// dropped one marks the cache as changed.
			if (!(new File(terms[0])).exists()) {
				if (voiceAlert == 1)
					Logging.log("Cache is being filtered.");
				Logging.log("Deleted cache entry: [" + terms[0] + "]");
				CACHE_ALTERED = true;
				continue;
			}

			// Example: 13 fields give (13-1)/4 = 3 regions. Integer.valueOf throws
			// NumberFormatException on a non-numeric field, and nothing here catches it.
			int regNumber = (terms.length - 1) / 4;
			ArrayList<Region> regionList = new ArrayList<Region>();
			for (int i = 0; i <= regNumber - 1; i++) {
				// Extra spots beyond MAX_CACHE_REGION_LIST_SIZE are ignored, so a line with six
				// spots loads only the first four.
				if (i >= MAX_CACHE_REGION_LIST_SIZE)
					break;
				Region r = new Region(Integer.valueOf(terms[i * 4 + 1]), Integer.valueOf(terms[i * 4 + 2]), Integer.valueOf(terms[i * 4 + 3]),
						Integer.valueOf(terms[i * 4 + 4]));
				regionList.add(r);

			}

			// The key keeps the case written in the file; because the map ignores case, a later
			// line differing only in case replaces this one.
			cache.put(terms[0], regionList);
		}

		// Rewrites the file at once so that entries dropped above do not return on the next load.
		if (CACHE_ALTERED) {
			saveCache();
		}
		// The hook is registered on the first call only, and saves the cache only if it changed.
		if (!installedShutDownHook) {
			installedShutDownHook = true;
			Runtime.getRuntime().addShutdownHook(new Thread() { //here we catch runtime shutdown
				@Override
				public void run() {

					try {
						if (CACHE_ALTERED) {
							Logging.log("ShutdownHook: saving cache...");
							saveCache();
							Logging.log("Cache saved.");
						}
					} catch (Exception e) {
						Logging.log(e);
					}
				}
			});
		}

		return result;
	}

	/**
	 * Writes one line per key in the format loadCache reads, each ending in a comma; Java's split
	 * drops that trailing empty field, so "a.png,1,2,3,4," reads back as five fields. The flag is
	 * cleared only after a successful write, so a failed save leaves the shutdown hook to try
	 * again.
	 */
	public static void saveCache() {

		ArrayList<String> lines = new ArrayList<String>();
		String line;
		int i;
		Logging.log("<b><font color=green>saving [" + cache.size() + "] cache entries</font></b>");
		for (String entry : cache.keySet()) {
			line = entry + ",";
			ArrayList<Region> regionList = cache.get(entry);
			i = 1;
			for (Region region : regionList) {
				line += region.x + "," + region.y + "," + region.w + "," + region.h + ",";
				// The test runs after the region is appended, so with MAX=4 the break comes right
				// after the fourth region and a fifth in memory is not saved.
				if (i++ == MAX_CACHE_REGION_LIST_SIZE)
					break;
			}
			lines.add(line);
		}

		try {
			TextFiles.save(lines, CACHE_FILE);
			CACHE_ALTERED = false;
		} catch (IOException e) {
            Logging.log(e);
		}
	}



	/**
	 * Compares position and size only; a null on either side gives false.
	 */
	public static boolean equalRegions(Region region1, Region region2) {
		if (region1 == null || region2 == null)
			return false;
		if (region1.x == region2.x && region1.y == region2.y && region1.h == region2.h && region1.w == region2.w)
			return true;
		else
			return false;
	}

	public boolean isParallelFind() {
		return parallelFind;
	}

	/**
	 * Writes the static field, so the change affects every instance and every static anyExist
	 * call.
	 */
	public void setParallelFind(boolean parallelFind) {
		Sikuliz.parallelFind = parallelFind;
	}

	public TreeMap<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(TreeMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public TrayIcon getTrayIcon() {
		return trayIcon;
	}

	public void setTrayIcon(TrayIcon trayIcon) {
		this.trayIcon = trayIcon;
	}

	public SystemTray getTray() {
		return tray;
	}

	public void setTray(SystemTray tray) {
		this.tray = tray;
	}

	public TreeMap<String, String> getConfig() {
		return config;
	}

	/**
	 * Replaces the shared map, but the next config getter reloads it from CFG_PATH, so values set
	 * this way last only until then.
	 */
	public void setConfig(TreeMap<String, String> config) {
		Sikuliz.config = config;
	}

	public TreeMap<String, String> getSounds() {
		return sounds;
	}

	public void setSounds(TreeMap<String, String> sounds) {
		this.sounds = sounds;
	}

	public TreeMap<String, String> getFilesTable() {
		return filesTable;
	}

	public void setFilesTable(TreeMap<String, String> filesTable) {
		Sikuliz.filesTable = filesTable;
	}

	public Items getItems() {
		return items;
	}

	public void setItems(Items items) {
		this.items = items;
	}

	public String getCFG_PATH() {
		return CFG_PATH;
	}

	/**
	 * Static, so the next config read by any caller loads from this path.
	 */
	public void setCFG_PATH(String cFG_PATH) {
		CFG_PATH = cFG_PATH;
	}

	public int getMatchedIndex() {
		return matchedIndex;
	}

	public void setMatchedIndex(int matchedIndex) {
		Sikuliz.matchedIndex = matchedIndex;
	}

	public String getMatchedFile() {
		return matchedFile;
	}

	public void setMatchedFile(String matchedFile) {
		Sikuliz.matchedFile = matchedFile;
	}

	public App getMyApp() {
		return myApp;
	}

	public void setMyApp(App myApp) {
		this.myApp = myApp;
	}

	public String getSoundRoot() {
		return soundRoot;
	}

	public void setSoundRoot(String soundRoot) {
		this.soundRoot = soundRoot;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public static Screen getScreen() {
		return s;
	}

	public static void setScreen(Screen s) {
		Sikuliz.s = s;
	}

	public static Random getRandi() {
		return randi;
	}

	public static void setRandi(Random randi) {
		Sikuliz.randi = randi;
	}

	public static String getExePath() {
		return exePath;
	}

	public static void setExePath(String exePath) {
		Sikuliz.exePath = exePath;
	}

	public boolean isFAIL_SOUND() {
		return FAIL_SOUND;
	}

	public void setFAIL_SOUND(boolean fAIL_SOUND) {
		FAIL_SOUND = fAIL_SOUND;
	}

	public boolean isTRAY_NOTIFICATIONS() {
		return TRAY_NOTIFICATIONS;
	}

	public void setTRAY_NOTIFICATIONS(boolean tRAY_NOTIFICATIONS) {
		TRAY_NOTIFICATIONS = tRAY_NOTIFICATIONS;
	}

	public boolean isPASS_SOUND() {
		return PASS_SOUND;
	}

	public void setPASS_SOUND(boolean pASS_SOUND) {
		PASS_SOUND = pASS_SOUND;
	}

	public boolean isLOCK_KEYBOARD() {
		return LOCK_KEYBOARD;
	}

	public void setLOCK_KEYBOARD(boolean lOCK_KEYBOARD) {
		LOCK_KEYBOARD = lOCK_KEYBOARD;
	}

	public boolean isLOCK_MOUSE() {
		return LOCK_MOUSE;
	}

	public void setLOCK_MOUSE(boolean lOCK_MOUSE) {
		LOCK_MOUSE = lOCK_MOUSE;
	}

	public boolean isAUTO_OPEN_LOG_WHEN_FINISHED() {
		return AUTO_OPEN_LOG_WHEN_FINISHED;
	}

	public void setAUTO_OPEN_LOG_WHEN_FINISHED(boolean aUTO_OPEN_LOG_WHEN_FINISHED) {
		AUTO_OPEN_LOG_WHEN_FINISHED = aUTO_OPEN_LOG_WHEN_FINISHED;
	}

	public boolean isSLOW_MOTION() {
		return SLOW_MOTION;
	}

	public void setSLOW_MOTION(boolean sLOW_MOTION) {
		SLOW_MOTION = sLOW_MOTION;
	}

	public boolean isSCREEN_CAPTURE_ON_ERROR() {
		return SCREEN_CAPTURE_ON_ERROR;
	}

	public void setSCREEN_CAPTURE_ON_ERROR(boolean sCREEN_CAPTURE_ON_ERROR) {
		SCREEN_CAPTURE_ON_ERROR = sCREEN_CAPTURE_ON_ERROR;
	}

	public boolean isSCREEN_CAPTURE_ON_PASS() {
		return SCREEN_CAPTURE_ON_PASS;
	}

	public void setSCREEN_CAPTURE_ON_PASS(boolean sCREEN_CAPTURE_ON_PASS) {
		SCREEN_CAPTURE_ON_PASS = sCREEN_CAPTURE_ON_PASS;
	}

	public boolean isCAPTURE_ONLY_PRIMARY_SCREEN() {
		return CAPTURE_ONLY_PRIMARY_SCREEN;
	}

	public void setCAPTURE_ONLY_PRIMARY_SCREEN(boolean cAPTURE_ONLY_PRIMARY_SCREEN) {
		CAPTURE_ONLY_PRIMARY_SCREEN = cAPTURE_ONLY_PRIMARY_SCREEN;
	}

	public boolean isHIGHLIGHT_ON() {
		return HIGHLIGHT_ON;
	}

	public void setHIGHLIGHT_ON(boolean hIGHLIGHT_ON) {
		HIGHLIGHT_ON = hIGHLIGHT_ON;
	}

	public Stack<SikuliSettings> getMySettings() {
		return mySettings;
	}

	public void setMySettings(Stack<SikuliSettings> mySettings) {
		Sikuliz.mySettings = mySettings;
	}

	public boolean isAnyExistLogging() {
		return anyExistLogging;
	}

	public void setAnyExistLogging(boolean anyExistLogging) {
		Sikuliz.anyExistLogging = anyExistLogging;
	}

	private boolean chrome = false;
	private boolean firefox = false;
	private boolean opera = false;
	private boolean safari = false;
	private boolean ie = false;

	public static String getOs() {
		return OS;
	}

	public String getImageRoot() {
		return imageRoot;
	}

	/**
	 * The isMac, isSolaris, isUnix and isWindows checks all match substrings of this lowercased
	 * os.name value.
	 */
	public static final String OS = (System.getProperty("os.name")).toLowerCase();

	/**
	 * Saved and restored along with similarity and highlighting by sPush and sPop.
	 */
	public static int DEFAULT_WAIT = 100000;
	/**
	 * PAUSE makes the search loops sleep in steps until it is cleared; ABORT makes anyExist return
	 * null and is reset to false there, so one abort cancels one search.
	 */
	public static boolean PAUSE = false;
	public static boolean ABORT = false;
	public static boolean EXIT = false;

	/**
	 * Counts highlights in progress; volatile so other threads see the latest value, while each
	 * change holds the class lock.
	 */
	public static volatile int highlightQueue = 0;

	public static String getDirSeparator() {
		return System.getProperty("file.separator");
	}

	/**
	 * Falls back to the start location when the path is not a directory. The path is joined
	 * straight to "resources" and "config.txt", so it must end with a separator. The cache is
	 * reloaded from file on every construction.
	 */
	public Sikuliz(String startPath) {

		if(!new File(startPath).isDirectory())
			startPath = getStartLocation();
		Logging.log("JAR_BUILD: " + JAR_BUILD);
		try {
			items = new Items(startPath + "resources");
		} catch (IOException e) {
            Logging.log(e);
		}
		CFG_PATH = startPath + "config.txt";

		Settings.ActionLogs = false;
		Settings.OcrTextRead = true;
		loadCache();
		// With a delay of zero the library moves the pointer in one jump rather than gliding it.
		if (getBitCFGValue("mouse_jump"))
			Settings.MoveMouseDelay = 0;
	}

	/**
	 * Same setup as the path constructor using the start location, except that it leaves
	 * OcrTextRead unchanged.
	 */
	public Sikuliz() {
		Logging.log("JAR_BUILD: " + JAR_BUILD);
		try {
			items = new Items(getStartLocation() + "resources");
		} catch (IOException e) {
			Logging.log(e);
		}
		CFG_PATH = getStartLocation() + "config.txt";

		Settings.ActionLogs = false;
		loadCache();
		if (getBitCFGValue("mouse_jump"))
			Settings.MoveMouseDelay = 0;
	}

	/**
	 * Call before changing similarity, highlighting or wait, and call sPop afterwards to restore
	 * them.
	 */
	public static void sPush() {
		SikuliSettings temp = new SikuliSettings();
		temp.similarity = Settings.MinSimilarity;
		temp.highlight = HIGHLIGHT_ON;
		temp.wait = DEFAULT_WAIT;
		mySettings.push(temp);
	}

	/**
	 * The size check means the bottom entry stays, so with one entry pushed sPop restores nothing.
	 */
	public static void sPop() {
		if (mySettings.size() > 1) {
			SikuliSettings temp = mySettings.pop();
			if (temp != null) {
				Settings.MinSimilarity = temp.similarity;
				HIGHLIGHT_ON = temp.highlight;
				DEFAULT_WAIT = temp.wait;
			}
		}
	}

	public boolean bringToFront(ArrayList<String> appIds) throws IOException {

		String[] ids = new String[appIds.size()];
		for (int i = 0; i < appIds.size(); i++)
			ids[i] = appIds.get(i);

		return bringToFront(ids);
	}

	/**
	 * Tries each image in turn on the whole screen and clicks the first one found, then stops;
	 * returns false if none was found or no ids were given.
	 */
	public boolean bringToFront(String... appIds) throws IOException {
		boolean result = false;

		for (String str : appIds) {
			if (click(null, str)) {
				result = true;
				break;
			}

		}
		return result;
	}

	/**
	 * Resolves a name to a readable path in three steps: an existing file path is returned as is;
	 * else a prior extraction in filesTable is reused if its temp file still exists, and a stale
	 * entry is removed; else the name is loaded from the classpath, written to a temp PNG and
	 * recorded. A null name or an unknown resource gives null.
	 */
	public static String getFile(String fileName) throws IOException {
		if (fileName == null) {
			Logging.log("getFile: null value passed to me !");
			return null;
		}

		if (new File(fileName).exists()) // checks that file loaded from PC is
											// not Deleted
			return fileName;
		else if (filesTable.containsKey(fileName) && new File(filesTable.get(fileName)).exists())
			return filesTable.get(fileName);

		else if (filesTable.containsKey(fileName)) {
			filesTable.remove(fileName);
			Logging.log("Invalid entry [" + fileName + "] removed from hashtable.");
		}

		// Looks the name up through the system class loader, so it must be a classpath path such
		// as "images/ok.png".
		URL imageURL = ClassLoader.getSystemResource(fileName);

		if (imageURL == null) {
			Logging.log("Check resource: " + fileName);
			return null;
		} else {
			BufferedImage imageBuffered = ImageIO.read(imageURL);
			// The image is decoded and re-encoded, so the temp file is PNG whatever format the
			// resource used.
			File tempFile = File.createTempFile("tmp", ".png");
			ImageIO.write(imageBuffered, "PNG", tempFile);
			filesTable.put(fileName, tempFile.getAbsolutePath());
			Logging.log("Resource extracted to: " + tempFile.getAbsolutePath());
			return tempFile.getAbsolutePath();
		}

	}

	/**
	 * Copies a classpath resource, resolved relative to this class's package unless it starts with
	 * a slash, into a temp file with no suffix in 2 KB chunks, and returns the temp path.
	 */
	public String copyResourceFile(String fileName) throws IOException {
		String result = "";
		InputStream resourceStream = Sikuliz.class.getResourceAsStream(fileName);

		FileOutputStream fos = null;
		File tempFile = File.createTempFile("tmp", "");
		result = tempFile.getAbsolutePath();
		try {
			fos = new FileOutputStream(tempFile.getAbsolutePath());
			byte[] buf = new byte[2048];
			int r = resourceStream.read(buf);
			while (r != -1) {
				fos.write(buf, 0, r);
				r = resourceStream.read(buf);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Both streams are closed whether or not the copy failed; an exception is rethrown to
			// the caller.
			if (fos != null) {
				fos.close();
			}
			if (resourceStream != null) {
				resourceStream.close();
			}
		}

		return result;
	}

	/**
	 * mode selects the action: none or 1 clicks, 2 double-clicks, 3 presses the left button on the
	 * image without releasing, 4 releases it, -1 right-clicks, 0 hovers. Any other value only
	 * checks existence.
	 * Returns whether the image was found. A null region means the whole screen.
	 */
	public boolean click(Region region, String fileName, int... mode) throws IOException {
		boolean result = false;
		Region r = null;
		if (region == null)
			region = s;
		if ((r = region.exists(getFile(fileName))) != null) {
			if (mode.length == 0 || mode[0] == 1)
				r.click();
			else if (mode[0] == 2)
				r.doubleClick();
			else if (mode[0] == 3) { // alt mode 3 is useful for dragging !
				r.hover();
				r.mouseDown(Button.LEFT);
			} else if (mode[0] == 4)
				r.mouseUp();
			else if (mode[0] == -1)
				r.rightClick();
			else if (mode[0] == 0)
				r.hover();

			result = true;
		}
		return result;
	}

	/**
	 * Holds Alt and Space to open the active window's menu, waits for it, then types x to pick the
	 * maximize entry and Esc to close anything still open. The 200 ms pauses give the menu time to
	 * appear before the next key.
	 */
	public static void maximize() {

		s.keyDown(Key.ALT);
		s.keyDown(" ");
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			Logging.log(e1.toString());
		}
		s.keyUp(Key.ALT);
		s.keyUp(" ");
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			Logging.log(e1.toString());
		}
		s.type("x");
		s.type(Key.ESC);
	}

	/**
	 * Ends the timer for TCID, stores the duration and PASS or FAIL in its TestCaseRecord, updates
	 * the run counters and lists, and logs a result line. TCID must already be in
	 * BaseTest.testCasesRecordsMap, since the record is used without a null check.
	 */
	public void report(String TCID, boolean result) throws Exception {
		TestCaseRecord tcRecord = BaseTest.testCasesRecordsMap.get(TCID);
		Long duration = Timer.end(TCID);
		tcRecord.setDuration(duration);
		Logging.log("Recordered duration: " + tcRecord.getDuration());
		tcRecord.setResult(result ? TestCaseResult.PASS : TestCaseResult.FAIL);
		BaseTest.testRunNum++;

		Logging.log("Result for " + TCID);

		// The label gets a timestamp prefix and is padded with dots to Globals.TEST_RESULT_COLUMN;
		// if that column were 40 and the label 30 characters long, 10 dots would be added, and a
		// longer label gets none.
		TCID = "@" + Logging.getTimeStamp() + " " + TCID;
		String dots = TCID;
		while (dots.length() < Globals.TEST_RESULT_COLUMN) {
			dots += ".";
		}
		if (result) {
			BaseTest.testRunSuccess++;
			BaseTest.passTCs.add(TCID);
			Logging.log("");
			Logging.log(dots + "[ PASS ]");
			Logging.log("");
			// The tray message appears only when the config enables it and the pass icon file
			// exists.
			if (getBitCFGValue("TRAY_NOTIFICATIONS_ON") && (new File(items.iGet("TrayIcon").sGet("Pass"))).exists()) {
				setTrayIcon(items.iGet("TrayIcon").sGet("Pass"), TCID + " Passed.");
				trayIcon.displayMessage("Pass: " + TCID, BaseTest.testRunSuccess + " Pass /" + (BaseTest.testRunSuccess + BaseTest.testRunFail) + " Total.", TrayIcon.MessageType.INFO);
			}

			// Pass captures follow the instance field, while failure captures below follow the
			// config key.
			if (SCREEN_CAPTURE_ON_PASS) {
				Thread.sleep(500);
				captureRegions(TCID, 0, s);
			}
		} else {
			BaseTest.testRunFail++;
			BaseTest.failTCs.add(TCID);
			Logging.log("");
			Logging.log(dots + "[ X ]");
			Logging.log("");
			if (this.getBitCFGValue("SCREEN_CAPTURE_ON_ERROR")) {
				Thread.sleep(500);
				captureRegions(TCID, 0, s);
			}
		}
		// Checked only when the JVM runs with assertions enabled; then a failed result throws
		// AssertionError after everything above is recorded.
		assert (result);
	}

	/**
	 * Pads on the left with zeros up to width; leadingZeros(7, 3) gives "007", and a number
	 * already that wide comes back unchanged.
	 */
	public static String leadingZeros(int aNumber, int width) {
		String result = Integer.toString(aNumber);
		while (result.length() < width)
			result = '0' + result;
		return result;
	}

	/**
	 * Similarity is a fraction of 1; setSim(0.5) logs "50.0%" and sets MinSimilarity to 0.5 for
	 * all later searches.
	 */
	public static void setSim(double similarity) {
		try {
			Logging.log("Sikulix similarity set to " + similarity * 100 + "%");
		} catch (Exception e) {
			Logging.log(e.toString());
		}
		Settings.MinSimilarity = similarity;

	}

	public static double getSim() {
		return Settings.MinSimilarity;
	}

	/**
	 * Checks the image 2 to 4 times on the whole screen (2 + nextInt(3)), pausing 0 to 99 ms after
	 * each, and returns false at the first miss. Example: with n = 3 the image must be found three
	 * times in a row.
	 */
	public boolean existAndStable(String fileName) throws IOException, InterruptedException {
		boolean result = false;
		String filePath = getFile(fileName);
		int n = 2 + randi.nextInt(3);

		for (int i = 0; i < n; i++) {
			if (s.exists(filePath) == null)
				return false;
			Thread.sleep(randi.nextInt(100));
		}
		result = true;
		return result;
	}

	/**
	 * Saves one PNG per region under START_PATH/Log and returns their paths. With no regions the
	 * whole default screen is captured. A null entry uses the bounds of the whole device. Each path
	 * is also appended to the current test's error message.
	 */
	public String[] captureRegions(String label, int screenID, Region... regions) throws Exception {

		// Sized for one image when no regions are given, because the default screen is then
		// captured alone.
		String[] result = new String[regions.length == 0 ? 1 : regions.length];

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		int numberOfScreens = gs.length;

		Logging.log("-> capture(): # screens=" + numberOfScreens + ", screenID to capture: " + screenID);

		// An out-of-range screenID is only logged; indexing gs with it on the next line then
		// throws ArrayIndexOutOfBoundsException.
		if (screenID >= numberOfScreens) {
			Logging.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<Error: there is no such screen: " + screenID
					+ ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}
		// A Robot bound to one device reads capture rectangles in that device's coordinate system.
		Robot robot = new Robot(gs[screenID]);

		if (regions == null || regions.length == 0) {
			regions = new Region[1];
			regions[0] = s;
		}
		BufferedImage bufferedImage = null;
		Rectangle rect = null;
		for (int i = 0; i < regions.length; i++) {
			if (regions[i] == null)
				rect = gs[screenID].getDefaultConfiguration().getBounds();
			else
				rect = regions[i].getRect();
			bufferedImage = robot.createScreenCapture(rect);
			// natifyPath turns the backslash into the platform separator, so the file lands in
			// START_PATH's Log folder on Windows and Unix alike.
			File file = new File(natifyPath(START_PATH + "Log\\" + Logging.getTimeStamp() + ".png"));
			ImageIO.write(bufferedImage, "png", file);
			result[i] = file.getAbsolutePath();
			Logging.log("captured region(" + regions[i] + ") to file: " + TextFiles.makeLink(result[i]));
			// Adding the link to the current record puts the capture in that test's error message.
			if (BaseTest.currentTestCaseRecord != null)
				BaseTest.currentTestCaseRecord.getErrorMessage().add("\n\nScreen capture: " + TextFiles.getFileLink(result[i]));
		}
		return result;
	}

	/**
	 * Takes the rectangle from the library's Screen for the index rather than from the AWT device,
	 * then saves it as PNG to the given file name.
	 */
	public static void captureFullScreenToFile(String fileName, int screenID) throws IOException, AWTException {

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		int numberOfScreens = gs.length;

		if (screenID >= numberOfScreens) {
			Logging.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<Error: there is no such screen: " + screenID
					+ ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}
		Robot robot = new Robot(gs[screenID]);

		BufferedImage bufferedImage = null;
		Rectangle rect = null;

		try {
			rect = (new Screen(screenID)).getBounds();
		} catch (Exception e1) {
			Logging.log(e1.toString());
		}

		bufferedImage = robot.createScreenCapture(rect);
		File file = new File(fileName);
		ImageIO.write(bufferedImage, "png", file);
		Logging.log("captured screen(" + screenID + ") to file: " + TextFiles.makeLink(file.getAbsolutePath()));
	}

	/**
	 * Each call passes no regions, so captureRegions captures the default screen's rectangle
	 * through a Robot bound to screen i, once per screen the library counts.
	 */
	public void captureScreens(String label) throws Exception {

		int numberOfScreens = Screen.getNumberScreens();
		for (int i = 0; i < numberOfScreens; i++) {
			captureRegions(label, i);
		}
	}

	public boolean allExist(String... fileNames) throws IOException, InterruptedException {
		return allExist(s, fileNames);
	}

	/**
	 * Searches each name alone in one pass without waiting and stops at the first miss; an empty
	 * list gives true.
	 */
	public boolean allExist(Region region, String... fileNames) throws IOException, InterruptedException {

		boolean result = true; // result is Affirmative
		region = region == null ? s : region;
		for (String str : fileNames) {
			if (anyExist(region, str) == null) {
				result = false;
				break;
			}

		}
		return result;
	}

	/**
	 * Logs the names, then runs one pass through the timed overload with a wait of zero, which
	 * still searches once.
	 */
	public static Region anyExist(Region region, String... fileNames) throws IOException, InterruptedException {
		if (fileNames == null) {
			Logging.log("anyExist parameters: null !");
			return null;
		}
		else {
			Logging.log("anyExist parameters:");
			for(String s:fileNames)
				Logging.log(s);
		}
		return anyExist(0, region, fileNames);
	}

	/**
	 * Converts the collection to an array and searches the given region.
	 */
	public Region anyExist(Region region, Collection<String> fileNames) throws IOException, InterruptedException {
		if (fileNames == null) {
			Logging.log("anyExist parameters: null !");
			return null;
		}

		String[] strings = fileNames.toArray(new String[0]);
		return anyExist(region, strings);
	}

	/**
	 * Searches the whole default screen.
	 */
	public Region anyExist(Collection<String> fileNames) throws IOException, InterruptedException {
		if (fileNames == null) {
			Logging.log("anyExist parameters: null !");
			return null;
		}

		return anyExist(s, fileNames);
	}

	/**
	 * Searches the whole default screen for the names in the order given.
	 */
	public Region anyExist(Boolean randomize, String... fileNames) throws IOException, InterruptedException {
		String[] list = null;

		if (randomize)
			list = new String[fileNames.length];

		return anyExist(s, fileNames);
	}

	/**
	 * Searches the whole default screen in one pass.
	 */
	public static Region anyExist(String... fileNames) throws IOException, InterruptedException {
		return anyExist(s, fileNames);
	}

	/**
	 * Repeats passes over a fresh Screen(0) until a match, until wait milliseconds pass, or until
	 * ABORT is set; it always searches at least once. Example: wait 3000 keeps retrying for about
	 * three seconds with no pause between passes.
	 */
	public static Region anyExist(double wait, String... fileNames) throws Exception {

		Region result = null;
		Long start = (new Date()).getTime();

		do {
			result = anyExist(0, 0, new Screen(0), fileNames);
		} while (result == null && ((new Date()).getTime() - start < wait) && ABORT == false);
		return result;
	}

	/**
	 * Like the overload above but on the given region, sleeping 10 ms before each pass.
	 */
	public static Region anyExist(double wait, Region region, String... fileNames) throws IOException, InterruptedException {
		Region result = null;
		Long start = (new Date()).getTime();

		do {
			Thread.sleep(10);
			result = anyExist(0, 0, region, fileNames);
		} while (result == null && ((new Date()).getTime() - start < wait) && ABORT == false);
		return result;
	}

	/**
	 * Records a found spot for the key. The key keeps its case, so loadCache finds the file on a
	 * case-sensitive file system, and the map compares keys without case. An existing spot moves
	 * up one slot. A new spot is appended while the list has at most MAX_CACHE_REGION_LIST_SIZE
	 * entries, so a list can reach MAX+1. After that, the new spot overwrites slot MAX. With
	 * MAX=4, a sixth distinct spot replaces the fifth. saveCache writes back only the first MAX.
	 */
	public static void addRegionToCache(String key, Region region) {

		// A null key or region leaves the cache and CACHE_ALTERED untouched.
		if (key == null || region == null)
			return;
		if (cache.containsKey(key)) {
			ArrayList<Region> regionList = cache.get(key);
			boolean found = false;
			for (int k = 0; k < regionList.size(); k++) {
				Region r = regionList.get(k);
				// Spots match only on exact position and size, so a spot off by one pixel counts
				// as new.
				if (r.x == region.x && r.y == region.y && r.w == region.w && r.h == region.h) {
					found = true;

					// promote this region to the top of cache by swapping it
					// with the one right next it:
					if (k > 0) {
						regionList.set(k, new Region(regionList.get(k - 1)));
						regionList.set(k - 1, new Region(region));
					}
					break;
				}
			}
			if (!found)
				if (regionList.size() <= MAX_CACHE_REGION_LIST_SIZE)
					regionList.add(region);
				else
					regionList.set(MAX_CACHE_REGION_LIST_SIZE, region); // add as
																		// last
																		// entry
		} else {
			ArrayList<Region> regionArray = new ArrayList<Region>();
			regionArray.add(new Region(region));
			cache.put(key, regionArray);
		}
		CACHE_ALTERED = true;
	}

	/**
	 * Returns the lowercased text after the last dot of the file name part; "dir/Img.Final.PNG"
	 * gives "png", and a name with no dot such as "README" gives "readme". An invalid path is
	 * logged and gives null.
	 */
	public static String getFileExtension(String fullFileName) {
		String result = null;
		try {
			result = Paths.get(fullFileName).getFileName().toString().toLowerCase();
			String[] terms = result.split("\\.");
			if (terms.length > 1)
				result = terms[terms.length - 1];
		} catch (Exception e) {
			Logging.log(e);
		}

		return result;
	}

	/**
	 * Returns the lowercased text before the first dot of the file name part, so
	 * "dir/Img.Final.PNG" gives "img". An invalid path is logged and gives null.
	 */
	public static String getFileNameOnlyWithoutExtension(String fullFileName) {
		String result = null;
		try {
			result = Paths.get(fullFileName).getFileName().toString().toLowerCase();
			String[] terms = result.split("\\.");
			result = terms[0];
		} catch (Exception e) {
			Logging.log(e);
		}

		return result;
	}

	/**
	 * Shows the highlight on a background thread. highlightQueue counts highlights in progress,
	 * and each change to it holds the class lock so that concurrent highlights keep the count.
	 * When pause is true, the caller also blocks for waitSeconds.
	 */
	public static void highlighter(final Region regionToBeHighlighted, final int waitSeconds, boolean pause) {

		if (regionToBeHighlighted == null || !HIGHLIGHT_ON)
			return;

		new Thread() {
			@Override
			public void run() {

				synchronized (Sikuliz.class) { highlightQueue++; }
				regionToBeHighlighted.highlight(waitSeconds);
				try {
					Thread.sleep(waitSeconds * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (Sikuliz.class) { highlightQueue--; }
			}
		}.start();

		if (pause) {
			try {
				// The caller's own wait is counted too, so highlightQueue stays above zero while a
				// paused caller waits.
				synchronized (Sikuliz.class) { highlightQueue++; }
				Thread.sleep(waitSeconds * 1000);
				synchronized (Sikuliz.class) { highlightQueue--; }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each name is reduced to its lowercased base name and looked up in filesVariableTable; a
	 * match is replaced by that variable's files, and any other name passes through. Every output
	 * path goes through natifyPath. Example: with a variable "buttons" holding three files,
	 * ["buttons.png", "ok.png"] becomes those three files followed by "ok.png". A null array gives
	 * null.
	 */
	public static String[] parseVariables(String[] fileNames) {
		ArrayList<String> result = new ArrayList<String>();

		if (fileNames == null) {
			Logging.log("parseVariables(): null passed to me !!!!!!!!!!");
			return null;
		}

		for (String fileName : fileNames) {
			String[] fileArray = null;
			String nameOnly = getFileNameOnlyWithoutExtension(fileName);

			if ((fileArray = filesVariableTable.get(nameOnly)) != null) {
				Logging.log("Expanded: " + nameOnly);
				for (String s : fileArray) {
					s = natifyPath(s);
					Logging.log(TextFiles.makeLink(s));
					result.add(s);
				}

			} else
				result.add(natifyPath(fileName));
		}
		return arrayListToString(result);

	}

	/**
	 * toArray fills the presized array, so the result has exactly the list's length and order.
	 */
	public static String[] arrayListToString(ArrayList<String> arrayList) {

		String[] resultArray = new String[arrayList.size()];
		resultArray = arrayList.toArray(resultArray);
		return resultArray;
	}
	
	/**
	 * Turns on the parameter and per-match logs in the main anyExist; its search region and
	 * cache-hit lines are logged regardless.
	 */
	public static boolean anyExistLogging = false;

	/**
	 * Runs in two stages over the expanded names. The cache stage tries each name's remembered
	 * spots inside the region with no wait, stopping at the first hit. Only without a hit does the
	 * full stage search the region for each name in order and record the first match. Hits are
	 * stored under the getFile path but looked up under the name as given, so a cache hit needs
	 * that name to be the path, case aside.
	 */
	public static Region anyExist(int screen, double wait, Region region, String... fileNames) throws IOException {

		// Expanding first means FindThread and both stages all see the same flat list.
		fileNames = parseVariables(fileNames);

		if (parallelFind) {
			Logging.log("parallel find");
			return FindThread.anyExist(screen, wait, region, fileNames);
		} else {

			if (fileNames == null) {
				if(anyExistLogging)
					Logging.log("anyExist parameters: null !");
				return null;
			}
			else {
				if(anyExistLogging) {
					Logging.log("anyExist parameters:");
					for(String s:fileNames)
						Logging.log(s);
				}
			}
			Region result = null;
			matchedIndex = -1;
			matchedFile = "";
			// A null region means the whole default screen.
			region = region == null ? s : region;
			Logging.log("anyExist: active search region: " + region);
			boolean cacheHit = false;
			if (CACHE_ON) {
				Timer.start("cache");
				for (String str : fileNames) {

					boolean firstTimeToPause = true;
					// Sleeps in one-second steps while paused, logging only once; setting ABORT
					// also ends the wait.
					while (PAUSE && !ABORT) {
						if (firstTimeToPause) {
							Logging.log("AnyExist paused.");
							firstTimeToPause = false;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// ABORT is reset as it is consumed, so the next search runs normally.
					if (ABORT) {
						ABORT = false;
						return null;
					}

					if (cache.containsKey(str))

					{
						ArrayList<Region> regionList = cache.get(str);

						for (int k = 0; k < regionList.size(); k++) {
							Region r = regionList.get(k);
							// Spots lying outside the current search region are skipped, so a
							// result never falls outside it.
							if (region.contains(r))
								if ((result = r.exists(str, 0)) != null) {
									LAST_MATCH = str;
									Logging.log("<b><font color=green>Cache Hit :)</font></b>");
									cacheHit = true;
									// The hit swaps with the spot one slot above it, as
									// addRegionToCache does, so often-found spots drift to the
									// front; a hit at k = 2 moves to slot 1.
									if (k > 0) {
										regionList.set(k, new Region(regionList.get(k - 1)));
										regionList.set(k - 1, new Region(result));
									}
									break;
								}
						}

						// Names are tried in list order, so the first name with a matching spot
						// wins.
						if (cacheHit)
							break;
					}

				}
				Timer.end("cache");
			}

			// i tracks the position in fileNames so that matchedFile holds the name as listed
			// rather than the resolved path. Example: with ["a", "b"] where "a" cannot be resolved
			// and "b" is found, i reaches 1, so matchedIndex is 1 and matchedFile is "b".
			int i = 0;
			if (!cacheHit) {
				for (String str : fileNames) {

					while (PAUSE == true && !ABORT) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (ABORT) {
						ABORT = false;
						return null;
					}

					// getFile can return null for a name that is neither a file nor a known
					// resource. Such names are skipped, and i still moves past them.
					if ((str = getFile(str)) != null) {

						if (!(new File(str)).exists() && anyExistLogging)
							Logging.log("*******************anyExist: file [" + str + " not exist.*************************");
						// This wait goes to the library in seconds per name; the timed overloads
						// in this class pass 0 here and do their own retrying.
						if ((result = region.exists(str, wait)) != null) {
							LAST_MATCH = str;
							if(anyExistLogging)
								Logging.log(" anyExist: Found entry number [" + (i) + "], file [" + str + "].");
							// Recorded under the resolved path, which is also the key loadCache
							// later checks as a file.
							if (CACHE_ON)
								addRegionToCache(str, result);
							matchedIndex = i;
							matchedFile = fileNames[i];
							break;
						} else
							i++;
					} else
						i++;
				}
			}

			// A miss clears LAST_MATCH so callers never see a name from an earlier search.
			if (result == null)
				LAST_MATCH = null;
			return result;

		}
	}

	/**
	 * Removes the tray icon where a tray exists and deletes each temp file that getFile extracted.
	 */
	protected void cleanUp() {

		if (SystemTray.isSupported())
			tray.remove(trayIcon);
		for (String str : filesTable.values()) {
			(new File(str)).delete();
		}

	}

	/**
	 * True when os.name contains "mac", as in "mac os x".
	 */
	public static boolean isMac() {

		if ((OS.indexOf("mac") >= 0))
			return true;
		else
			return false;
	}

	public static boolean isSolaris() {
		if ((OS.indexOf("sunos") >= 0))
			return true;
		else
			return false;
	}

	/**
	 * Matches names such as "linux" through "nux" and also any name containing "nix".
	 */
	public static boolean isUnix() {

		if ((OS.indexOf("nix") >= 0) || (OS.indexOf("nux") >= 0) || (OS.indexOf("aix") > 0))
			return true;
		else
			return false;
	}

	/**
	 * True for any os.name containing "win", such as "windows 10".
	 */
	public static boolean isWindows() {

		if ((OS.indexOf("win") >= 0))
			return true;
		else
			return false;
	}

	/**
	 * Rereads the config file, then returns the value or an empty string when the key is absent; a
	 * read error is logged and the previous map kept.
	 */
	public static String getStringCFGValue(String key) {
		String result = "";
		try {
			getCFGsettings(CFG_PATH);
		} catch (IOException e) {
			Logging.log(e.toString());
		}

		if (config.keySet().contains(key))
			result = config.get(key);

		return result;
	}

	/**
	 * Returns -1 when the key is absent or its value is not an integer, so a real -1 in the file
	 * looks the same as a missing key.
	 */
	public static Integer getIntegerCFGValue(String key) {

		try {
			getCFGsettings(CFG_PATH);
		} catch (IOException e) {
			Logging.log(e.toString());
		}
		Integer result = -1;
		String value = null;

		if (config.keySet().contains(key)) {
			value = config.get(key);
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				try {

					Logging.log("Invalid value for [" + value + "] in " + Logging.getLogFile().toString() + ", found: [" + value
							+ "], expected an integer.");
				} catch (Exception e1) {
					Logging.log(e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * True when the uppercased value contains "1", "YES", "ON" or "ENABLE" anywhere; "On" and "10"
	 * give true, "0" and "false" give false, and a missing key gives false.
	 */
	public static boolean getBitCFGValue(String key) {

		try {
			getCFGsettings(CFG_PATH);
		} catch (IOException e) {
			Logging.log(e.toString());
		}
		boolean result = false;
		String value = null;
		if (!config.keySet().contains(key))
			return false;

		value = config.get(key).toUpperCase();
		if (value.indexOf("1") > -1 || value.indexOf("YES") > -1 || value.indexOf("ON") > -1 || value.indexOf("ENABLE") > -1)
			result = true;

		return result;
	}

	/**
	 * CFG_PATH is set before parsing, so even when parsing throws it already points at the new
	 * file.
	 */
	public static void getCFGsettings(String fileName) throws IOException {

		CFG_PATH = fileName;
		config = TextFiles.parseCFG(fileName);

	}

	// checks that every sub-item is found in at least one of its states; if
	// one is not found, validation fails
	public boolean validate(Item itemToCheck) throws IOException, InterruptedException {
		// With no sub-items the loop never runs and the result stays false.
		boolean result = false;
		Region region = null;

		for (Item item : itemToCheck.iGetAll()) {
			Logging.log("checking " + item.itemID);
			for (String str : item.states.keySet()) {
				// Each state is searched once on the whole default screen; the first state found
				// counts the sub-item as present.
				region = anyExist(item.sGet(str));
				if (region != null) {
					Logging.log("found item : " + item.itemID + " in state: " + str);
					break;
				}
			}
			if (region == null) {
				Logging.log("not found: " + item.itemID + " in any recognized state.");
				result = false;
				return result;
			} else
				result = true;
		}
		return result;
	}

	/**
	 * Removes every existing icon first so only this one shows, then adds a popup whose Exit entry
	 * ends the JVM with status 1.
	 */
	public void setTrayIcon(Image trayIconImage, String toolTip) throws IOException, AWTException {

		for (TrayIcon icon : tray.getTrayIcons())
			tray.remove(icon);

		trayIcon = new TrayIcon(trayIconImage, toolTip);
		trayIcon.setImageAutoSize(true);
		PopupMenu popup = new PopupMenu();
		MenuItem exitItem = new MenuItem("Exit");
		MenuItem pause = new MenuItem("pause");
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					Logging.log("Exit clicked!");
					System.exit(1);
				} catch (Exception e) {
					Logging.log(e.toString());
				}

			}
		});

		popup.add(exitItem);
		trayIcon.setPopupMenu(popup);
		tray.add(trayIcon);

	}

	public void setTrayIcon(String trayIconFileName, String toolTip) throws IOException, AWTException {
		setTrayIcon(ImageIO.read(new File(trayIconFileName)), toolTip);
	}

	/**
	 * Here trayIconFileName names a state of the TrayIcon item, not a path, because
	 * trayIconWithBadge resolves it through items.
	 */
	public void setTrayIcon(String trayIconFileName, String badge, String toolTip) throws IOException, AWTException {
		setTrayIcon(trayIconWithBadge(trayIconFileName, badge), toolTip);
	}

	/**
	 * Clicks the region count times in a row; a null region or a count of zero or less does
	 * nothing.
	 */
	public static void clicks(Region region, int count) {

		if (region == null)
			return;
		for (int i = 0; i < count; i++)
			region.click();
	}

	// Usfull function to give icons numbers/letters etc
	public Image trayIconWithBadge(String trayIconFileName, String badge) throws IOException {

		// Draws the badge in black 10-point text near the top-left corner, then round-trips the
		// image through PNG bytes to build an ImageIcon.
		BufferedImage im = ImageIO.read(new File(items.iGet("TrayIcon").sGet(trayIconFileName)));
		Graphics2D g2 = im.createGraphics();
		g2.setFont(new Font("TimesRoman", Font.PLAIN, 10));
		g2.setColor(Color.BLACK);
		g2.drawString(badge, 2, 10);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(im, "png", baos);
		byte[] b = baos.toByteArray();
		ImageIcon imgTmp = new ImageIcon(b);

		return imgTmp.getImage();
	}

	/**
	 * Shows the message only when the config enables tray notifications and a tray icon has been
	 * set.
	 */
	public void notify(String title, String message) throws InterruptedException {
		if (getBitCFGValue("TRAY_NOTIFICATIONS_ON") && trayIcon != null)
			trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
	}

	/**
	 * Reads HIGHLIGHT_ON from the config each call, not the static field; with count 3 the region
	 * flashes three times with 500 ms gaps.
	 */
	public void highlight(Region region, int duration, int count) throws InterruptedException {
		if (getBitCFGValue("HIGHLIGHT_ON"))
			for (int i = 0; i < count; i++) {
				region.highlight(duration);
				Thread.sleep(500);
			}
	}

	/**
	 * Splits on a literal, non-regex separator, which must not be empty. Empty leading and middle
	 * terms are kept but an empty last term is dropped: "a==b" on "=" gives a, empty, b, while
	 * "a=" gives only a.
	 */
	public static String[] split(String string, String seperator) {
		ArrayList<String> result = new ArrayList<String>();
		String term = "";

		while (string.indexOf(seperator) != -1) {
			term = string.substring(0, string.indexOf(seperator));
			string = string.substring(term.length() + seperator.length());
			result.add(term);
		}
		if (string.length() > 0)
			result.add(string);
		return result.toArray(new String[0]);
	}

	/**
	 * Starts the process and returns at once without waiting for it to finish.
	 */
	public static void executer(String... parameters) throws IOException {

		ProcessBuilder pb = new ProcessBuilder(parameters);
		pb.start();

	}

	/**
	 * Blocks until one of the images appears in the region or ABORT is seen, with no overall time
	 * limit.
	 */
	public Region wait(Region region, String... thingsToWait) throws IOException, InterruptedException {

		Region result = null;

		// The 3 binds to the double-wait overload, so each attempt retries for about 3 ms before
		// the outer loop sleeps 500 ms.
		while ((result = anyExist(3, region, thingsToWait)) == null && ABORT == false) {
			while (PAUSE == true && !ABORT) {
				Thread.sleep(500);
			}
			Thread.sleep(500);
		}
		if (ABORT) {
			ABORT = false;
			return null;
		}

		return result;
	}

	/**
	 * Refreshes three instance flags from config keys, rereading the file once for each key.
	 */
	public void getCFG() {

		PASS_SOUND = this.getBitCFGValue("PASS_SOUND_ON");
		FAIL_SOUND = this.getBitCFGValue("FAIL_SOUND_ON");
		TRAY_NOTIFICATIONS = this.getBitCFGValue("TRAY_NOTIFICATIONS_ON");

	}

	/**
	 * Joins the backslash-separated parts with slashes, so a\b\c becomes a/b/c; a trailing
	 * backslash is dropped, and an empty path is returned unchanged.
	 */
	public static String linuxify(String somePath) {
		String result = "";

		String[] winTerms = split(somePath, "\\");
		if (winTerms.length == 0)
			result = somePath;
		else if (winTerms.length > 0) {
			result = winTerms[0];
			for (int i = 1; i <= winTerms.length - 1; i++) {
				result += "/" + winTerms[i];
			}
		}
		return result;

	}

	/**
	 * On Windows slashes become backslashes and on Unix backslashes become slashes; on Mac and on
	 * any other system the path is returned unchanged.
	 */
	public static String natifyPath(String somePath) {
		String result = somePath;

		if (isWindows())
			result = replaceAll(somePath, "/", "\\");
		else if (isUnix())
			result = replaceAll(somePath, "\\", "/");
		else if (isMac()) {
			System.out.println("not implemented yet for mac !");
			Logging.log("natifyPath:" + somePath);
		}

		return result;

	}

	/**
	 * Keeps only arguments that split into exactly two terms on "=", so "a=b=c", "flag" and "x="
	 * are skipped; a repeated key keeps the last value, and keys ignore case.
	 */
	public static TreeMap<String, String> getParameters(String[] params) {

		TreeMap<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		if (params != null) {
			for (String s : params) {
				String[] terms = split(s, "=");
				if (terms.length == 2) {
					result.put(terms[0], terms[1]);
				}
			}

		}
		return result;
	}

	public boolean isChrome() {
		return chrome;
	}

	public boolean isFirefox() {
		return firefox;
	}

	public boolean isOpera() {
		return opera;
	}

	public boolean isSafari() {
		return safari;
	}

	public boolean isIE() {
		return ie;
	}

	/**
	 * Matching ignores case; "+name" presses and holds a key, "-name" releases it, and a bare name
	 * taps it with a 100 ms hold, so "+shift" must be paired with a later "-shift".
	 */
	public static void keyAction(String keyString) throws InterruptedException {

		switch (keyString.toLowerCase()) {
		case "-page_down":
			s.keyUp(Key.PAGE_DOWN);
			break;

		case "page_down":
			s.keyDown(Key.PAGE_DOWN);
			Thread.sleep(100);
			s.keyUp(Key.PAGE_DOWN);
			break;

		case "+page_down":
			s.keyDown(Key.PAGE_DOWN);
			break;

		case "-page_up":
			s.keyUp(Key.PAGE_UP);
			break;

		case "page_up":
			s.keyDown(Key.PAGE_UP);
			Thread.sleep(100);
			s.keyUp(Key.PAGE_UP);
			break;

		case "+page_up":
			s.keyDown(Key.PAGE_UP);
			break;

		case "-right":
			s.keyUp(Key.RIGHT);
			break;

		case "right":
			s.keyDown(Key.RIGHT);
			Thread.sleep(100);
			s.keyUp(Key.RIGHT);
			break;

		case "+right":
			s.keyDown(Key.RIGHT);
			break;

		case "-left":
			s.keyUp(Key.LEFT);
			break;

		case "left":
			s.keyDown(Key.LEFT);
			Thread.sleep(100);
			s.keyUp(Key.LEFT);
			break;

		case "+left":
			s.keyDown(Key.LEFT);
			break;

		case "-delete":
			s.keyUp(Key.DELETE);
			break;

		case "delete":
			s.keyDown(Key.DELETE);
			Thread.sleep(100);
			s.keyUp(Key.DELETE);
			break;

		case "+delete":
			s.keyDown(Key.DELETE);
			break;

		case "-insert":
			s.keyUp(Key.INSERT);
			break;

		case "insert":
			s.keyDown(Key.INSERT);
			Thread.sleep(100);
			s.keyUp(Key.INSERT);
			break;

		case "+insert":
			s.keyDown(Key.INSERT);
			break;

		case "-up":
			s.keyUp(Key.UP);
			break;

		case "up":
			s.keyDown(Key.UP);
			Thread.sleep(100);
			s.keyUp(Key.UP);
			break;

		case "+up":
			s.keyDown(Key.UP);
			break;

		case "-down":
			s.keyUp(Key.DOWN);
			break;

		case "down":
			s.keyDown(Key.DOWN);
			Thread.sleep(100);
			s.keyUp(Key.DOWN);
			break;

		case "+down":
			s.keyDown(Key.DOWN);
			break;

		case "+enter":
			s.keyDown(Key.ENTER);
			break;

		case "-enter":
			s.keyUp(Key.ENTER);
			break;

		// Unlike the other taps, Enter adds a one-second pause before and after.
		case "enter":
			Thread.sleep(1000);
			s.keyDown(Key.ENTER);
			Thread.sleep(100);
			s.keyUp(Key.ENTER);
			Thread.sleep(1000);
			break;
		case "+backspace":
			s.keyDown(Key.BACKSPACE);
			break;

		case "-backspace":
			s.keyUp(Key.BACKSPACE);
			break;

		case "backspace":
			s.keyDown(Key.BACKSPACE);
			Thread.sleep(100);
			s.keyUp(Key.BACKSPACE);
			break;

		case "+space":
			s.keyDown(" ");
			break;

		case "-space":
			s.keyUp(" ");
			break;

		case "space":
			s.keyDown(" ");
			Thread.sleep(100);
			s.keyUp(" ");
			break;

		case "+esc":
			s.keyDown(Key.ESC);
			break;

		case "-esc":
			s.keyUp(Key.ESC);
			break;

		case "esc":
			s.keyDown(Key.ESC);
			Thread.sleep(100);
			s.keyUp(Key.ESC);
			break;

		case "+ctrl":
			s.keyDown(Key.CTRL);
			break;

		case "-ctrl":
			s.keyUp(Key.CTRL);
			break;

		case "ctrl":
			s.keyDown(Key.CTRL);
			Thread.sleep(100);
			s.keyUp(Key.CTRL);
			break;

		case "+shift":
			s.keyDown(Key.SHIFT);
			break;

		case "-shift":
			s.keyUp(Key.SHIFT);
			break;

		case "shift":
			s.keyDown(Key.SHIFT);
			Thread.sleep(100);
			s.keyUp(Key.SHIFT);
			break;

		case "+alt":
			s.keyDown(Key.ALT);
			break;

		case "-alt":
			s.keyUp(Key.ALT);
			break;

		case "alt":
			s.keyDown(Key.ALT);
			Thread.sleep(100);
			s.keyUp(Key.ALT);
			break;

		case "+win":
			s.keyDown(Key.WIN);
			break;

		case "-win":
			s.keyUp(Key.WIN);
			break;

		case "win":
			s.keyDown(Key.WIN);
			Thread.sleep(100);
			s.keyUp(Key.WIN);
			break;

		case "+f1":
			s.keyDown(Key.F1);
			break;

		case "-f1":
			s.keyUp(Key.F1);
			break;

		case "f1":
			s.keyDown(Key.F1);
			Thread.sleep(100);
			s.keyUp(Key.F1);
			break;

		case "+f2":
			s.keyDown(Key.F2);
			break;

		case "-f2":
			s.keyUp(Key.F2);
			break;

		case "f2":
			s.keyDown(Key.F2);
			Thread.sleep(100);
			s.keyUp(Key.F2);
			break;

		case "+f3":
			s.keyDown(Key.F3);
			break;

		case "-f3":
			s.keyUp(Key.F3);
			break;

		case "f3":
			s.keyDown(Key.F3);
			Thread.sleep(100);
			s.keyUp(Key.F3);
			break;

		case "+f4":
			s.keyDown(Key.F4);
			break;

		case "-f4":
			s.keyUp(Key.F4);
			break;

		case "f4":
			s.keyDown(Key.F4);
			Thread.sleep(100);
			s.keyUp(Key.F4);
			break;

		case "+f5":
			s.keyDown(Key.F5);
			break;

		case "-f5":
			s.keyUp(Key.F5);
			break;

		case "f5":
			s.keyDown(Key.F5);
			Thread.sleep(100);
			s.keyUp(Key.F5);
			break;

		case "+f6":
			s.keyDown(Key.F6);
			break;

		case "-f6":
			s.keyUp(Key.F6);
			break;

		case "f6":
			s.keyDown(Key.F6);
			Thread.sleep(100);
			s.keyUp(Key.F6);
			break;

		case "+f7":
			s.keyDown(Key.F7);
			break;

		case "-f7":
			s.keyUp(Key.F7);
			break;

		case "f7":
			s.keyDown(Key.F7);
			Thread.sleep(100);
			s.keyUp(Key.F7);
			break;

		case "+f8":
			s.keyDown(Key.F8);
			break;

		case "-f8":
			s.keyUp(Key.F8);
			break;

		case "f8":
			s.keyDown(Key.F8);
			Thread.sleep(100);
			s.keyUp(Key.F8);
			break;

		case "+f9":
			s.keyDown(Key.F9);
			break;

		case "-f9":
			s.keyUp(Key.F9);
			break;

		case "f9":
			s.keyDown(Key.F9);
			Thread.sleep(100);
			s.keyUp(Key.F9);
			break;

		case "+f10":
			s.keyDown(Key.F10);
			break;

		case "-f10":
			s.keyUp(Key.F10);
			break;

		case "f10":
			s.keyDown(Key.F10);
			Thread.sleep(100);
			s.keyUp(Key.F10);
			break;

		case "+f11":
			s.keyDown(Key.F11);
			break;

		case "-f11":
			s.keyUp(Key.F11);
			break;

		case "f11":
			s.keyDown(Key.F11);
			Thread.sleep(100);
			s.keyUp(Key.F11);
			break;

		case "+f12":
			s.keyDown(Key.F12);
			break;

		case "-f12":
			s.keyUp(Key.F12);
			break;

		case "f12":
			s.keyDown(Key.F12);
			Thread.sleep(100);
			s.keyUp(Key.F12);
			break;

		case "+home":
			s.keyDown(Key.HOME);
			break;

		case "-home":
			s.keyUp(Key.HOME);
			break;

		case "home":
			s.keyDown(Key.HOME);
			Thread.sleep(100);
			s.keyUp(Key.HOME);
			break;

		case "-end":
			s.keyUp(Key.END);
			break;

		case "end":
			s.keyDown(Key.END);
			Thread.sleep(100);
			s.keyUp(Key.END);
			break;

		case "+end":
			s.keyDown(Key.END);
			break;

		case "+tab":
			s.keyDown(Key.TAB);
			break;

		case "-tab":
			s.keyUp(Key.TAB);
			break;

		case "tab":
			s.keyDown(Key.TAB);
			Thread.sleep(100);
			s.keyUp(Key.TAB);
			break;

		// Any string not listed, including combinations, is typed as literal text through the
		// screen.
		default:
			Logging.log("KeyACtion: Typing AS IT IS [" + keyString + "]");
			Thread.sleep(100);
			s.type(keyString);
			Thread.sleep(100);
			break;

		}
	}

	public static boolean IDE_RUN = false;

	/**
	 * Called during static initialization to fill JAR_BUILD, so it runs before any instance
	 * exists.
	 */
	public static String getBuildDate() {
		return TextFiles.getBuildDate();
	}

	public static String getStartLocation() {
		return TextFiles.getStartLocation();
	}

	/**
	 * Logs one line per stack frame; the exception's message itself is not logged.
	 */
	public static void recordStackTrace(Exception e) {
		for (StackTraceElement s : e.getStackTrace()) {
			Logging.log(s.toString());
		}
	}

	/**
	 * quoteReplacement escapes backslash and dollar; on the pattern side that turns a lone
	 * backslash into a regex matching one backslash, as natifyPath needs, while other regex
	 * characters in oldString keep their meaning.
	 */
	public static String replaceAll(String sourceString, String oldString, String newString) {
		return sourceString.replaceAll(Matcher.quoteReplacement(oldString), Matcher.quoteReplacement(newString));
	}

	public static void main(String[] arguments) throws Exception {

	}

	/**
	 * All three tables compare keys without case; the cache maps an image path to its remembered
	 * spots, with the most often found first.
	 */
	public static TreeMap<String, Region> regionVariableTable = new TreeMap<String, Region>(String.CASE_INSENSITIVE_ORDER);
	public static TreeMap<String, String[]> filesVariableTable = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
	public static TreeMap<String, ArrayList<Region>> cache = new TreeMap<String, ArrayList<Region>>(String.CASE_INSENSITIVE_ORDER);

}
