/*
 * Runs the game as one JUnit test under Robolectric so it can be driven by hand or by a script.
 * main runs this class through JUnitCore, prints any failure traces to standard error and exits
 * with 0 or 1. The run test builds a single GameDriver and reads standard input line by line,
 * passing each command to the matching driver call. It stops at end of input or on quit, then
 * shuts the driver down. Output is flushed after every command, so a process reading the pipe sees
 * each reply at once.
 */
package com.zensarel.game.zombieage3;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game under Robolectric and reads commands from standard input: wait S, tap X Y,
 * down/move/up X Y [P], back, key NAME, leave, return, install PACKAGE, screen, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameLauncher {

	public static void main(String[] args) {
		// Going through JUnitCore lets the RobolectricTestRunner named in @RunWith set up the
		// Android environment; calling run() directly would skip that.
		Result result = JUnitCore.runClasses(GameLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		GameDriver game = new GameDriver();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// Trimming first means an empty or blank line gives a single empty word, which falls
			// through to the last branch and prints nothing. A missing argument throws
			// ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException, and
			// either one ends the test as a failure.
			String[] cmd = line.trim().split("\\s+");
			if (cmd[0].equals("wait")) {
				game.waitSeconds(Float.parseFloat(cmd[1]));
			} else if (cmd[0].equals("tap")) {
				game.tap(Float.parseFloat(cmd[1]), Float.parseFloat(cmd[2]));
			} else if (cmd[0].matches("down|move|up")) {
				// The pointer index is optional, so "down 100 200" uses pointer 0 and "move 100
				// 200 1" uses pointer 1.
				int pointer = cmd.length > 3 ? Integer.parseInt(cmd[3]) : 0;
				// The two sides match when down is asked for a pointer that is already down, or
				// move or up for a pointer that is not down. For example, "up 5 5" with pointer 0
				// not down gives false == false, so only a message is printed and the driver never
				// gets an unmatched event.
				if (game.isDown(pointer) == cmd[0].equals("down")) {
					System.out.println("pointer " + pointer + (cmd[0].equals("down") ? " is down already" : " is not down"));
				} else if (cmd[0].equals("down")) {
					game.down(Float.parseFloat(cmd[1]), Float.parseFloat(cmd[2]), pointer);
				} else if (cmd[0].equals("move")) {
					game.move(Float.parseFloat(cmd[1]), Float.parseFloat(cmd[2]), pointer);
				} else {
					game.up(Float.parseFloat(cmd[1]), Float.parseFloat(cmd[2]), pointer);
				}
			} else if (cmd[0].equals("back")) {
				game.back();
			} else if (cmd[0].equals("leave")) {
				game.leave();
			} else if (cmd[0].equals("return")) {
				game.comeBack();
			} else if (cmd[0].equals("install")) {
				game.install(cmd[1]);
			} else if (cmd[0].equals("key")) {
				game.key(cmd[1]);
			} else if (cmd[0].equals("screen")) {
				System.out.print(game.screen());
			} else if (cmd[0].equals("quit")) {
				// Leaving the loop, rather than returning, still reaches game.quit() below, just
				// as end of input does.
				break;
			} else if (!cmd[0].isEmpty()) {
				System.out.println("commands: wait S, tap X Y, down X Y [P], move X Y [P], up X Y [P], back, key NAME, leave, return, install PACKAGE, screen, quit");
			}
			System.out.flush();
		}
		game.quit();
	}
}
