import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** Play at the table, with a second player over HTTP. */
public class TableTest extends GameHarness {

	private GameMIDlet midlet;
	private BlackjackCanvas canvas;
	private String table;

	/** The game at the level's first table, at the seat the keys move the lobby's cursor to. */
	private void sitDown(int level, int... keys) throws Exception {
		midlet = start("memory");
		select(midlet.mainMenu, 1);
		select(midlet.mainMenu.levelList, level);
		table = ((String) field(lobby(midlet), "serverData")).substring(5, 9);
		keys(keys);
		shows(canvas = takeSeat(midlet));
	}

	/** The HTTP player: a new player seated at the game's table. */
	private String other(int seat) throws Exception {
		// Char 9, the table id's first char, is the level, so the new player sees the same tables.
		String id = post("gameInit", "10100000" + "0" + table.charAt(0) + "60").substring(0, 5);
		assertEquals(35, post("gameStart", id + table + seat + "60").length());
		return id;
	}

	private int state() throws Exception {
		return (Integer) field(canvas, "state");
	}

	private void waitState(int state) throws Exception {
		waitFor(() -> state() == state);
	}

	@Test
	public void othersComingAndGoingAreShown() throws Exception {
		sitDown(0);
		String other = other(3);
		waitFor(() -> canvas.seatRecords.substring(18, 24).equals(other + "1")
				&& "有人进入".equals(field(canvas, "notice")));
		post("blackjack/Post", other + "1");
		waitFor(() -> canvas.seatRecords.substring(18, 24).equals("000000")
				&& "有人离开".equals(field(canvas, "notice")));
	}

	/** Start, a level 1 bet, then hits until over 21, which stands by itself and loses the bet. */
	@Test
	public void playerStartsBetsAndHitsOverTwentyOne() throws Exception {
		sitDown(1, -2, -2, -2);
		// The server makes the lowest occupied seat the dealer, so the HTTP player at seat 0
		// deals.
		String dealer = other(0);
		keys(-7);
		assertEquals(1, state());
		// Seat 3's digit sits at 5 + 4 + 3 = 12 of the layout; 2 is a gender 0 player who has
		// started (1 + 1).
		waitFor(() -> post("gameInit", "101" + dealer + "01" + "60").charAt(12) == '2');
		post("blackjack/Post", dealer + "0");
		waitState(2);
		assertEquals(0, canvas.dealerSeat);

		keys(-7, -4, -6);
		assertEquals(4, state());
		// K carries the seat and a 3-digit bet: seat 3 bets 040.
		assertEquals("K3040", event(dealer, "K"));
		waitState(5);
		String[] hands = (String[]) field(canvas, "hands");
		// Each card is a 2-digit code, so 4 chars are the two dealt cards.
		assertEquals(4, hands[0].length());
		while (state() != 7) {
			int cards = hands[3].length();
			keys(-6);
			// Ends once the hand has grown and is still at 21 or below, or the canvas has reached
			// 7 by itself.
			waitFor(() -> hands[3].length() > cards
					&& (StandInServer.total(hands[3]) <= 21 || state() == 7));
		}
		assertEquals("P3", event(dealer, "P"));
		waitState(8);
		post("blackjack/Post", dealer + "5");
		waitState(0);
		// C resets the table before it sets the coins.
		waitFor(() -> "00960".equals(canvas.coins));
	}

	/** As the dealer: sees the other's bet and double, then stands after M; the coins balance. */
	@Test
	public void dealerPlaysAfterTheOthers() throws Exception {
		sitDown(0);
		String player = other(3);
		keys(-7);
		// The player starts after the game has, so the table starts and deals.
		post("blackjack/Post", player + "0");
		waitState(10);
		post("blackjack/Post", player + "220");
		String[] bets = (String[]) field(canvas, "bets");
		waitFor(() -> "5号下注：020".equals(field(canvas, "notice")));
		assertEquals("020", bets[3]);
		event(player, "L");
		post("blackjack/Post", player + "4");
		waitFor(() -> "40".equals(bets[3]));
		// The double added a third card: 3 cards × 2 chars = 6.
		assertEquals(6, ((String[]) field(canvas, "hands"))[3].length());
		waitState(11);
		keys(-4, -6);
		assertEquals("P0", event(player, "P"));
		String result = event(player, "C");
		waitState(0);
		// The C event's last 5 digits are the player's coins; both started with 1000 and settling
		// moves the bet between them, so a player at 1040 leaves the dealer 2000 − 1040 = 960.
		waitFor(() -> 2000 - Integer.parseInt(result.substring(6)) == Integer.parseInt(canvas.coins));
	}

	@Test
	public void playerDoubles() throws Exception {
		sitDown(0, -2, -2, -2);
		String dealer = other(0);
		keys(-7);
		post("blackjack/Post", dealer + "0");
		waitState(2);
		keys(-7, -6);
		waitState(5);
		keys(-4, -6);
		assertEquals(7, state());
		// The doubled bet shows as 20, and the server sends O with the seat and one 2-digit card.
		assertEquals("20", ((String[]) field(canvas, "bets"))[3]);
		assertEquals(4, event(dealer, "O3").length());
		waitState(8);
	}

	/** Chat, back, another seat through 重选玩家, and quitting from the table. */
	@Test
	public void gameMenu() throws Exception {
		sitDown(0);
		String other = other(3);
		keys(-7);
		List menu = menu();
		Command ok = (Command) field(menu, "okCommand");
		choose(menu, 0);
		waitFor(() -> display().getCurrent() instanceof TextBox);
		TextBox chat = (TextBox) display().getCurrent();
		chat.setString("你好");
		display().commandAction(ok, chat);
		shows(canvas);
		waitFor(() -> "你好".equals(field(canvas, "message")));

		choose(menu(), 1);
		shows(canvas);
		choose(menu(), 2);
		waitFor(() -> ((String) field(midlet.responseScreen, "serverData")).length() == 45);
		shows(midlet.responseScreen);
		// Leaving through 重选玩家 sends the other player B with seat 0 and no record.
		assertEquals("B0", event(other, "B"));
		shows(takeSeat(midlet));
		// Retaking the seat sends B0 followed by the game's id and gender digit 1.
		assertEquals("B0" + midlet.recordStore.getValue(1) + "1", event(other, "B"));

		keys(-7);
		choose(menu(), 3);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		assertEquals("B0", event(other, "B"));
	}

	/** From a level 1 table through 重选玩家 and 回菜单 to a level 0 table: level 0's bets. */
	@Test
	public void betOptionsFollowTheNextTablesLevel() throws Exception {
		sitDown(1);
		keys(-7);
		choose(menu(), 2);
		waitFor(() -> ((String) field(midlet.responseScreen, "serverData")).length() == 45);
		select(seatMenu(), 2);
		shows(midlet.mainMenu);
		select(midlet.mainMenu, 1);
		select(midlet.mainMenu.levelList, 0);
		select(midlet.mainMenu, 0);
		waitFor(() -> ((String) field(midlet.responseScreen, "serverData")).startsWith("0", 5));
		shows(takeSeat(midlet));
		// Bets follow the second table's level, 0, not the first table's level 1.
		assertArrayEquals(new int[] { 10, 20, 50, 80 }, (int[]) field(canvas, "betOptions"));
	}

	/** A reply cut short, and a post and a chat asked for while it is in flight: all are sent. */
	@Test
	public void requestsGoOutAfterACutReplyAndNoneIsDropped() throws Exception {
		midlet = start("memory");
		Vector<String> paths = new Vector<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			paths.add(path);
			byte[] reply = { 0 };
			// /cut waits 300 ms, then announces 5 bytes but sends only 'x', so the game's read
			// ends short while the post and chat wait in the queue.
			if (path.equals("/cut")) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				reply = new byte[] { 5, 'x' };
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		midlet.network.enqueue(url + "cut?", 5);
		midlet.network.enqueue(url + "post?", 5);
		midlet.network.enqueue(url + "chat?", 4);
		// All three paths reaching the server shows that the queue went on after the cut reply.
		waitFor(() -> paths.size() == 3);
		server.stop(0);
	}

	/** The game menu, opened by the right soft key outside states 0 and 2. */
	private List menu() throws Exception {
		// -7 is the key code the canvas treats as its right soft key.
		keys(-7);
		waitFor(() -> display().getCurrent() instanceof List);
		return (List) display().getCurrent();
	}

	private void choose(List menu, int item) throws Exception {
		menu.setSelectedIndex(item, true);
		display().commandAction((Command) field(menu, "okCommand"), menu);
	}
}
