/*
 * Runs a text command loop that starts tests and sets the shared control flags. In pull mode (pull
 * == 1) the arguments are joined into one command line, run once, and the loop ends; otherwise it
 * reads lines from standard input with no end. Built-in words are matched ignoring case, and any
 * other line is split on spaces and handed to GTest.execute, with TestServer.isTesting set to true
 * around the call. main installs the hot-key handler before the shell starts.
 */
package com.norradex.testserver.incorta;

import java.io.IOException;
import java.util.Scanner;

import org.sikuli.script.Region;

public class GTestShell implements Runnable {
	public static void shell(String... params) {
		shell(0, params);
	}

	public static void shell(int pull, String... params) {
		String lastCommand = "";
		
		if (pull == 1 && params != null && params.length > 0) {
			if (params[0].equalsIgnoreCase("regression")) {
				// The single word regression is replaced by the whole list of supported commands,
				// which is then joined and run as one command line.
				params = GTest.getSupportedCommands();
			}
			for (String cmd : params) {
				lastCommand += " " + cmd;
			}
			
			// Drops the leading space the loop adds; for example params {run, a} give " run a",
			// then "run a".
			lastCommand = lastCommand.substring(1, lastCommand.length());
		}
		Scanner scanner = new Scanner(System.in);

		do {
			System.out.println();
			System.out.print("<<GTester>>");

			// In pull mode the joined line is reused, and since the loop condition is false the
			// body runs exactly once.
			if (pull != 1) {
				lastCommand = scanner.nextLine();
			}
			try {
				// The default branch also lower-cases the arguments, not just the command word.
				switch (lastCommand.toLowerCase()) {
				case "abort":
					Sikuliz.ABORT = true;
					Sikuliz.PAUSE = false;
					Logging.log("ABORT singnal detected...");
					break;
				case "pause":
					Logging.log("TODO: PAUSE.");
					Sikuliz.PAUSE = !Sikuliz.PAUSE;
					Logging.log(((Sikuliz.PAUSE) ? "PAUSE flag ON" : "Continue"));
					break;
				case "restart":
					Logging.log("restarting...");
					try {
						// Uses cmd to start run-server.cmd from the start location in a new
						// maximized window, then ends this JVM.
						Sikuliz.executer("cmd", "/c start /max " + Sikuliz.getStartLocation() + "run-server.cmd " + " ^& exit ");
					} catch (IOException e) {
						Logging.log(e);
					}
					System.exit(0);
					break;
				case "vars":
					Logging.log("Listing String vars:");
					for (String varName : BaseTest.varTable.keySet()) {
						String value = BaseTest.varTable.get(varName);

						Logging.log(varName + "=[" + value + "]");
					}
					Logging.log("");
					Logging.log("Listing Region vars:");
					for (String varName : Sikuliz.regionVariableTable.keySet()) {
						Region tmpReg = Sikuliz.regionVariableTable.get(varName);
						Logging.log(varName + "=[" + tmpReg.h + "," + tmpReg.w + "," + tmpReg.x + "," + tmpReg.y + "]");
					}
					Logging.log("files list variables");
					for (String varName : Sikuliz.filesVariableTable.keySet()) {
						Logging.log("variable: [" + varName + "] :");
						for (String listFile : Sikuliz.filesVariableTable.get(varName)) {
							Logging.log("->" + listFile);
						}
					}
					Logging.log("");
					break;
				// An empty line only clears isTesting.
				case "":
					TestServer.isTesting = false;
					break;
				case "exit":
					Logging.log("exiting...");
					System.exit(0);
					break;
				case "status":
					Logging.log("Build: " + Sikuliz.JAR_BUILD);
					Logging.log("BaseTest.ABORT: " + Sikuliz.ABORT);
					Logging.log("BaseTest.PAUSE: " + Sikuliz.PAUSE);
					Logging.log("TestServer.isTesting: " + TestServer.isTesting);
					Logging.log("TestServer.isIdle: " + TestServer.isIdle);
					Logging.log("start location: " + Sikuliz.getStartLocation());
					break;
				default:
					TestServer.isTesting = true;

					try {
						GTest.execute(lastCommand.toLowerCase().split(" "));
					} catch (Exception e1) {
						// A failing command is printed and not rethrown, so the flags below are
						// still reset.
						e1.printStackTrace();
					}
					TestServer.isTesting = false;

					// Resetting ABORT after each command means an abort ends only the current run.
					Sikuliz.ABORT = false;
					break;
				}

			} catch (Exception e) {
				Logging.log(e);
			}
		} while (pull != 1);
	}

	public static void main(String[] args) {
		int pull = 0;
		if (args != null && args.length > 0) {
			pull = 1;
		}
		new GTestKeyHandler();
		// In pull mode the arguments themselves are the command words.
		shell(pull, args);
		// The keyboard hook's thread would otherwise keep the JVM alive after a single command.
		System.exit(0);
	}

	@Override
	public void run() {
		// Always the interactive mode, because the no-pull overload passes 0.
		shell();
	}
}
