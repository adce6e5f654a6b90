// Stand-in for the game's server, which can't be had: a plain Java SE program that plays the
// lobby and the tables for the client's requests, on 127.0.0.1 at the port on its command line
// (default 7777), with everything kept in memory. See ../shared/stand-in-server.md.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class StandInServer {

	private static final int[] MIN_COINS = { 200, 400, 1000, 2000 };

	static final class Player {
		String id;
		int gender;
		int coins = 1000;
		Table table;
		int seat;
		boolean started, inRound, done;
		int bet;
		String hand = "";
		/** Each char one byte of the reply. */
		LinkedList<String> events = new LinkedList<String>();

		String record() {
			return id + (gender * 2 + 1);
		}
	}

	static final class Table {
		String id;
		Player[] seats = new Player[6];
		boolean started;
		int dealer;
		List<String> deck = new ArrayList<String>();
	}

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Table> tables = new HashMap<String, Table>();
	private int lastId = 10000;

	public static void main(String[] args) throws IOException {
		final StandInServer game = new StandInServer();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> game.serve(exchange));
		server.start();
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(1);
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		String reply;
		if (action.equals("chat")) {
			// One byte count, then each char as two bytes, high then low.
			char[] chars = new char[in.readUnsignedByte() / 2];
			for (int i = 0; i < chars.length; i++)
				chars[i] = in.readChar();
			reply = chat(new String(chars));
		} else {
			reply = handle(action, in.readUTF());
		}
		byte[] bytes = reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length + 1);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes.length);
		out.write(bytes);
		out.close();
	}

	synchronized String handle(String action, String params) {
		if (action.equals("gameInit")) {
			Player p = player(params.substring(3, 8));
			p.gender = params.charAt(8) - '0';
			StringBuilder layout = new StringBuilder(p.id);
			for (int n = 1; n <= 4; n++) {
				Table t = table(params.charAt(9) + "00" + n);
				layout.append(t.id);
				for (Player s : t.seats)
					layout.append(s == null ? 0 : s.gender * 2 + 1 + (s.started ? 1 : 0));
			}
			return layout.toString();
		}
		Player p = player(params.substring(0, 5));
		if (action.equals("gameStart")) {
			Table t = table(params.substring(5, 9));
			int seat = params.charAt(9) - '0';
			if (t.seats[seat] != null && t.seats[seat] != p)
				return "90";
			if (t.started)
				return "91";
			if (p.coins < MIN_COINS[t.id.charAt(0) - '0'])
				return pad(p.coins, 5);
			leave(p);
			p.table = t;
			p.seat = seat;
			t.seats[seat] = p;
			StringBuilder reply = new StringBuilder(pad(p.coins, 5));
			for (int i = 0; i < 6; i++)
				if (i != seat)
					reply.append(t.seats[i] == null ? "000000" : t.seats[i].record());
			send(p.table, p, "B" + seat + p.record());
			return reply.toString();
		}
		if (action.equals("blackjack/Accept"))
			return p.events.isEmpty() ? "A" : p.events.removeFirst();
		Table t = p.table;
		if (t == null)
			return "A";
		switch (params.charAt(5)) {
		case '0':
			p.started = true;
			for (Player s : t.seats)
				if (s != null && !s.started)
					return "A";
			t.started = true;
			t.deck.clear();
			for (int c = 0; c < 52; c++)
				t.deck.add(pad(c, 2));
			Collections.shuffle(t.deck);
			t.dealer = -1;
			for (int i = 5; i >= 0; i--)
				if (t.seats[i] != null) {
					t.dealer = i;
					t.seats[i].inRound = true;
					t.seats[i].done = false;
					t.seats[i].bet = 0;
					t.seats[i].hand = "";
				}
			send(t, null, "J" + t.dealer);
			progress(t);
			break;
		case '1':
			leave(p);
			break;
		case '2':
			p.bet = Integer.parseInt(params.substring(6));
			send(t, p, "K" + p.seat + pad(p.bet, 3));
			progress(t);
			break;
		case '3':
			p.hand += t.deck.remove(0);
			send(t, null, "N" + p.seat + p.hand.substring(p.hand.length() - 2));
			break;
		case '4':
			p.hand += t.deck.remove(0);
			p.bet *= 2;
			p.done = true;
			send(t, null, "O" + p.seat + p.hand.substring(p.hand.length() - 2));
			progress(t);
			break;
		case '5':
			send(t, null, "P" + p.seat);
			if (p.seat == t.dealer)
				settle(t);
			else {
				p.done = true;
				progress(t);
			}
		}
		return "A";
	}

	/** Deals once every non-dealer has bet, then sends M once every non-dealer is done. */
	private void progress(Table t) {
		Player dealer = t.seats[t.dealer];
		// The dealer's done flag marks that M has gone out.
		if (!t.started || dealer.done)
			return;
		if (dealer.hand.equals("")) {
			for (Player s : t.seats)
				if (s != null && s.inRound && s != dealer && s.bet == 0)
					return;
			StringBuilder deal = new StringBuilder("L");
			for (Player s : t.seats) {
				if (s != null && s.inRound)
					s.hand = t.deck.remove(0) + t.deck.remove(0);
				deal.append(s != null && s.inRound ? s.hand : "AAAA");
			}
			send(t, null, deal.toString());
		}
		for (Player s : t.seats)
			if (s != null && s.inRound && s != dealer && !s.done)
				return;
		dealer.done = true;
		send(t, null, "M");
	}

	/** The dealer has stood (or left): every player's bet moves against the dealer's hand. */
	private void settle(Table t) {
		Player dealer = t.seats[t.dealer];
		int dealerTotal = total(dealer.hand), net = 0;
		for (Player s : t.seats) {
			if (s == null || s == dealer || !s.inRound)
				continue;
			int mine = total(s.hand);
			int result = mine > 21 ? 1 : dealerTotal > 21 || mine > dealerTotal ? 0 : mine < dealerTotal ? 1 : 2;
			int won = result == 0 ? s.bet : result == 1 ? -s.bet : 0;
			s.coins += won;
			net -= won;
			s.events.add("C" + result + pad(s.bet, 4) + pad(s.coins, 5));
		}
		dealer.coins += net;
		if (dealer.table == t)
			dealer.events.add("C" + (net > 0 ? 0 : net < 0 ? 1 : 2) + pad(Math.abs(net), 4) + pad(dealer.coins, 5));
		t.started = false;
		for (Player s : t.seats)
			if (s != null)
				s.started = s.inRound = false;
		dealer.started = dealer.inRound = false;
	}

	/** Cards as the client counts them: 0-43 by rank, 44-47 aces, 48-51 twos. */
	static int total(String hand) {
		int total = 0, aces = 0;
		for (int i = 0; i + 1 < hand.length(); i += 2) {
			int card = Integer.parseInt(hand.substring(i, i + 2));
			if (card >= 48)
				total += 2;
			else if (card >= 44) {
				total += 11;
				aces++;
			} else
				total += Math.min(card / 4 + 3, 10);
			for (; total > 21 && aces > 0; aces--)
				total -= 10;
		}
		return total;
	}

	private void leave(Player p) {
		Table t = p.table;
		if (t == null)
			return;
		send(p.table, p, "B" + p.seat);
		t.seats[p.seat] = null;
		p.table = null;
		boolean wasInRound = p.inRound;
		p.started = p.inRound = false;
		if (t.started && wasInRound) {
			if (p.seat == t.dealer) {
				t.seats[p.seat] = p;
				settle(t);
				t.seats[p.seat] = null;
			} else
				progress(t);
		}
	}

	private synchronized String chat(String params) {
		Player p = player(params.substring(0, 5));
		String text = params.substring(5);
		byte[] utf16 = text.substring(0, Math.min(text.length(), 125)).getBytes(StandardCharsets.UTF_16BE);
		if (p.table != null)
			send(p.table, null, "TS" + p.seat + ":" + new String(utf16, StandardCharsets.ISO_8859_1));
		return "A";
	}

	private Player player(String id) {
		if (id.equals("00000"))
			while (players.containsKey(id = String.valueOf(++lastId)))
				;
		Player p = players.get(id);
		if (p == null) {
			p = new Player();
			p.id = id;
			players.put(id, p);
		}
		return p;
	}

	private Table table(String id) {
		Table t = tables.get(id);
		if (t == null) {
			t = new Table();
			t.id = id;
			tables.put(id, t);
		}
		return t;
	}

	/** Queues the event for everyone at the table but skip (null for all). */
	private void send(Table t, Player skip, String event) {
		for (Player s : t.seats)
			if (s != null && s != skip)
				s.events.add(event);
	}

	private static String pad(int value, int width) {
		String text = String.valueOf(value);
		while (text.length() < width)
			text = "0" + text;
		return text;
	}
}
