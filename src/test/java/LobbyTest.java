import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lobby, drawn from the stand-in server's layout, and taking a seat there. */
public class LobbyTest extends GameHarness {

	@Test
	public void startGameShowsTheChosenLevelsTablesAndKeepsTheId() throws Exception {
		GameMIDlet midlet = start("memory");
		select(midlet.mainMenu, 1);
		select(midlet.mainMenu.levelList, 2);
		String layout = (String) field(lobby(midlet), "serverData");
		assertNotEquals("00000", layout.substring(0, 5));
		// The server swaps the seeded 00000 for a fresh id, and the game must store that id as
		// record 1.
		assertEquals(layout.substring(0, 5), midlet.recordStore.getValue(1));
		for (int table = 0; table < 4; table++)
			assertEquals('2', layout.charAt(5 + 10 * table));
	}

	@Test
	public void cursorMovesOverSeatsOnly() throws Exception {
		GameCanvas lobby = lobby(start("memory"));
		// Each row: keys from where the last row ended, then the row and column they end on.
		int[][] moves = { { -4, -4, -4, 0, 4 }, { -2, -2, -2, -2, -2, -2, -2, -2, 7, 4 },
				{ -3, -3, 52, 7, 1 }, { -1, 50, 5, 0 } };
		for (int[] move : moves) {
			for (int i = 0; i < move.length - 2; i++) {
				keys(move[i]);
				byte[][] mask = (byte[][]) field(lobby, "cellMask");
				// Checked after every key, not only at a row's end, so the cursor never rests on a
				// non-seat cell.
				assertEquals(1, mask[(Byte) field(lobby, "cursorRow")][(Byte) field(lobby, "cursorCol")]);
			}
			assertEquals(move[move.length - 2], (byte) field(lobby, "cursorRow"));
			assertEquals(move[move.length - 1], (byte) field(lobby, "cursorCol"));
		}
	}

	@Test
	public void seatMenuTakesTheSeatOrGoesBack() throws Exception {
		GameMIDlet midlet = start("memory");
		select(midlet.mainMenu, 2);
		select(midlet.mainMenu.genderList, 1);
		String table = ((String) field(lobby(midlet), "serverData")).substring(5, 9);
		// Chars 3-7 are 00000, so the server makes a new player; char 8 is gender 0 and char 9
		// level 0.
		String other = post("gameInit", "10100000000" + "60").substring(0, 5);
		// A seated reply is 5 coin digits plus five 6-char records of the other seats, 5 + 30 =
		// 35.
		assertEquals(35, post("gameStart", other + table + "3" + "60").length());

		select(seatMenu(), 1);
		shows(midlet.responseScreen);
		select(seatMenu(), 2);
		shows(midlet.mainMenu);
		lobby(midlet);
		shows(takeSeat(midlet));
		String me = midlet.recordStore.getValue(1);
		// Records are 6 chars per seat: own seat 0 at 0, seat 3 at 18; the last digit is gender ×
		// 2 + 1, so 3 for gender 1 and 1 for gender 0.
		assertEquals(me + "3", midlet.tableCanvas.seatRecords.substring(0, 6));
		assertEquals(other + "1", midlet.tableCanvas.seatRecords.substring(18, 24));
		assertEquals(table, midlet.tableCanvas.tableId);
		assertEquals("B0" + me + "3", event(other, "B"));
	}

	@Test
	public void takenSeatAndStartedTableShowTheirMessageThenTheLobby() throws Exception {
		GameMIDlet midlet = start("memory");
		String layout = (String) field(lobby(midlet), "serverData");
		String first = post("gameInit", "10100000000" + "60").substring(0, 5);
		post("gameStart", first + layout.substring(5, 9) + "0" + "60");
		String second = post("gameInit", "10100000000" + "60").substring(0, 5);
		post("gameStart", second + layout.substring(15, 19) + "0" + "60");
		// Post 0 starts second's table: with second alone there, every seat has started.
		post("blackjack/Post", second + "0");

		refused(midlet, "此座位有人了");
		keys(-4, -4, -4, -2);
		refused(midlet, "此桌已经开始了");
	}

	@Test
	public void tooFewCoinsForTheLevelShowsTheCoinsThenTheLobby() throws Exception {
		GameMIDlet midlet = start("memory");
		select(midlet.mainMenu, 1);
		select(midlet.mainMenu.levelList, 3);
		lobby(midlet);
		// Level 3 needs 2000 coins and a new player has 1000, so gameStart answers with the coins,
		// 01000.
		refused(midlet, "游戏币:01000太少不能进该级别");
		keys(-4);
		assertEquals(2, (byte) field(midlet.responseScreen, "cursorCol"));
	}

	/** Takes the seat under the cursor: the message shows 2 s, then the lobby takes keys again. */
	private static void refused(GameMIDlet midlet, String message) throws Exception {
		takeSeat(midlet);
		GameCanvas lobby = midlet.responseScreen;
		waitFor(() -> message.equals(field(lobby, "message")));
		long shown = System.currentTimeMillis();
		waitFor(() -> (Boolean) field(lobby, "inGame"));
		assertTrue(System.currentTimeMillis() - shown > 1500);
		shows(lobby);
		// A player takes longer than the message's last 2 s threads before the next seat.
		Thread.sleep(2100);
	}
}
