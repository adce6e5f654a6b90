/*
 * Runs the game under MicroEmulator's Headless runner for the tests. start brings up a
 * StandInServer on a free loopback port, and restart writes a JAD whose Server-URL points the game
 * at it, then waits for the main menu. The other helpers press commands and keys on the emulated
 * display and read the game's private fields by reflection, draining the display's serial queue so
 * each step sees the last one's effects. post and event play a second player over HTTP against the
 * same serverUrl.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the game in MicroEmulator's Headless runner, as the window does, against a stand-in
 * server of its own, and plays a second player over HTTP in the game's wire format.
 */
class GameHarness {

	static String serverUrl;

	/** Starts a fresh stand-in server on a free loopback port, then the game pointed at it. */
	static GameMIDlet start(String rms) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		StandInServer.main(new String[] { String.valueOf(port) });
		serverUrl = "http://127.0.0.1:" + port + "/";
		return restart(rms);
	}

	/** Starts the game again against the same server. */
	static GameMIDlet restart(String rms) throws Exception {
		File jad = new File("target/test.jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-Name: Blackjack\nMIDlet-Version: 1.0\nMIDlet-Vendor: Blackjack\n"
					+ "MIDlet-1: Blackjack, , GameMIDlet\nServer-URL: " + serverUrl + "\n");
		}
		// --rms memory keeps records for this run only, while --rms file keeps them on disk across
		// restarts; --appclassloader system loads GameMIDlet from the test classpath, which lets
		// the cast below and the field reads work.
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "GameMIDlet",
				"--propertiesjad", jad.getPath() });
		final GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		shows(midlet.mainMenu);
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits for the screen to be shown and for the display's pending events to be handled. */
	static void shows(Displayable screen) throws Exception {
		waitFor(() -> display().getCurrent() == screen);
		flush();
	}

	static void flush() throws InterruptedException {
		CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs after the events already queued on the display, so once the latch
		// opens every earlier key or command has been handled.
		display().getDisplay().callSerially(handled::countDown);
		handled.await();
	}

	/** Picks an item of a list and presses its select command. */
	static void select(List list, int index) {
		list.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}

	/** Presses the keys one by one, each handled before the next. */
	static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			// Flushing before each key lets the key land on whatever screen the previous key led
			// to.
			flush();
			display().keyPressed(code);
		}
		flush();
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 5 ms; once 15 s have passed with the condition still false, the assertion
		// fails the test with "timed out".
		for (long end = System.currentTimeMillis() + 15000; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** The game's lobby once the server's layout is in and keys work. */
	static GameCanvas lobby(GameMIDlet midlet) throws Exception {
		select(midlet.mainMenu, 0);
		// 45 is a full layout's length: the 5-char id, then four tables of a 4-char table id and
		// six seat digits, 5 + 4 × 10.
		waitFor(() -> ((String) field(midlet.responseScreen, "serverData")).length() == 45
				&& (Boolean) field(midlet.responseScreen, "inGame")
				&& display().getCurrent() == midlet.responseScreen);
		return midlet.responseScreen;
	}

	/** The seat menu, opened from the lobby by the left soft key. */
	static List seatMenu() throws Exception {
		keys(-6);
		waitFor(() -> display().getCurrent() instanceof List);
		return (List) display().getCurrent();
	}

	/** Takes the seat under the lobby's cursor; returns the table canvas. */
	static BlackjackCanvas takeSeat(GameMIDlet midlet) throws Exception {
		select(seatMenu(), 0);
		return midlet.tableCanvas;
	}

	/** One request of the HTTP player: its reply. */
	static String post(String action, String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + action).openConnection();
		conn.setDoOutput(true);
		try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
			// The body is one writeUTF string: two length bytes, then the text in modified UTF-8.
			out.writeUTF(params);
		}
		try (DataInputStream in = new DataInputStream(conn.getInputStream())) {
			// The first reply byte gives the reply's length; ISO-8859-1 turns each following byte
			// into one char.
			byte[] reply = new byte[in.read()];
			in.readFully(reply);
			return new String(reply, "ISO-8859-1");
		}
	}

	/** Polls the HTTP player's events until one starts with the prefix; returns it. */
	static String event(String id, String prefix) throws Exception {
		String[] found = new String[1];
		waitFor(() -> (found[0] = post("blackjack/Accept", id)).startsWith(prefix));
		return found[0];
	}
}
