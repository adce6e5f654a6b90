/*
 * Draws a six-seat blackjack table and drives one player's side of each round from server messages
 * and key presses. onMessage reads text messages whose first character picks the event, and
 * updates seatRecords, hands, bets, handValues and the integer state, which paint and keyPressed
 * both switch on. Key presses send actions through sendPost, which, like sendAccept and sendChat,
 * queues a query URL built from value 1 of midlet.recordStore on midlet.network. A thread in run
 * repaints about every 20 ms, and drawNotices counts those frames to time the notice box and
 * scroll the ticker. showNotify and hideNotify start and stop that thread and the IdleLoop polling
 * thread through the shown flag and the thread fields.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class BlackjackCanvas extends FullCanvas implements Runnable {
	private GameMIDlet midlet;
	private Thread repaintThread;
	private GameMenu menu;
	private Font font;
	private Image[] images;
	private boolean noticeVisible;
	private String notice = "";
	/**
	 * Expected to be four characters; its first character sets the bet multiplier in resetTable
	 * and sendGameStart.
	 */
	public String tableId;
	public String coins;
	/**
	 * Seat index 0-5 held by this player; paint rotates all seats so this one lands in screen slot
	 * 3.
	 */
	public int mySeat;
	public int dealerSeat;
	/**
	 * Per seat, the concatenated two-digit card codes dealt so far.
	 */
	private String[] hands = { "", "", "", "", "", "" };
	private int[] betOptions = { 10, 20, 50, 80 };
	/**
	 * Index of the highlighted option in the bottom row; keyPressed clamps it to that row's size.
	 */
	private byte cursor;
	private String[] bets = { "", "", "", "", "", "" };
	// Each position packs coordinates as 1XXXYYY.
	private int[] cardPositions = { 1052000, 1000023, 1000052, 1052087, 1088052, 1088023 };
	/**
	 * Same packing as cardPositions, indexed by screen slot rather than seat: 1063095 gives x 63,
	 * y 95.
	 */
	private int[] seatPositions = { 1063016, 1028035, 1028070, 1063095, 1098070, 1098035 };
	/**
	 * Cached handValue of each entry in hands, refreshed whenever a card is added.
	 */
	private int[] handValues = { 0, 0, 0, 0, 0, 0 };
	private IdleLoop idleTask;
	private Thread idleThread;
	/**
	 * IdleLoop polls only while this is true, so clearing it ends polling after its current sleep.
	 */
	boolean shown;
	/**
	 * Six 6-character records, one per seat: five characters of seat text ("00000" means empty)
	 * and an avatar digit.
	 */
	public String seatRecords = "";
	/**
	 * Ticker scroll steps taken so far, 12 pixels each.
	 */
	private int messageOffset = 0;
	private int frameCounter = 0;
	/**
	 * Round phase: 0 idle, 1 start sent, 2 betting open, 3 choosing a bet, 4 bet sent, 5 first
	 * decision, 6 after a hit, 7 waiting after stand or double, 8 dealer drawing, 10 this seat
	 * deals, 11 dealer's turn to draw.
	 */
	private int state;
	private CardSprites cardImages;
	/**
	 * Ticker text; null hides the ticker.
	 */
	private String message = null;
	private boolean slowMode = false;

	/**
	 * Runs until hideNotify clears repaintThread; showNotify starts a new one. Each notice and
	 * ticker step is one pass of this loop, so the sleep sets their speed.
	 */
	public final void run() {
		// Comparing against the field lets hideNotify end this loop by clearing it, and a newer
		// thread replace an older one.
		while (repaintThread == Thread.currentThread()) {
			try {
				Thread.sleep(20L);
			} catch (Exception e) {
			}
			repaint();
			// Blocks until paint finishes, so each pass is exactly one frame for the notice and
			// ticker counters.
			serviceRepaints();
		}
	}

	public BlackjackCanvas(GameMIDlet midlet) {
		super();
		this.midlet = midlet;
		this.menu = new GameMenu();
		// Runs before tableId is set, so the multiplier branch is skipped and the base bet options
		// stay.
		resetTable();

		// If an image fails to load, the later steps, including starting the repaint thread, are
		// skipped.
		try {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			images = new Image[3];
			cardImages = new CardSprites();
			images[0] = Image.createImage("/images/21.png");
			images[1] = Image.createImage("/images/boy.png");
			images[2] = Image.createImage("/images/girl.png");
			repaintThread = new Thread(this);
			repaintThread.start();
			idleTask = new IdleLoop(this);
			// Left null so showNotify starts polling only once the canvas is actually shown.
			idleThread = null;
		} catch (IOException e) {
		}
	}

	/**
	 * Fills a dark box, then draws a light outline between two black ones to give a bevelled edge.
	 */
	final void drawPanel(Graphics g, int x, int y, int width, int height, int style) {
		g.setColor(25, 5, 15);
		g.fillRect(x, y, width, height);
		g.setColor(0, 0, 0);
		g.drawRect(x, y, width, height);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		g.setColor(226, 216, 255);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
	}

	private final void showNotice(String text) {
		noticeVisible = true;
		notice = text;
	}

	public final void resetTable() {
		state = 0;
		cursor = 0;

		for (int i = 0; i < 6; ++i) {
			handValues[i] = 0;
			bets[i] = "";
			hands[i] = "";
		}

		betOptions[0] = 10;
		betOptions[1] = 20;
		betOptions[2] = 50;
		betOptions[3] = 80;

		if (tableId != null && tableId.length() == 4) {
			// The character '/' sits just below '0', so digit d gives d+1: '0' gives 1, '1' gives
			// 2, '2' gives 3 (raised to 5) and '3' gives 4 (raised to 10).
			int multiplier = tableId.charAt(0) - '/';
			if (multiplier == 4) {
				multiplier = 10;
			} else if (multiplier == 3) {
				multiplier = 5;
			}

			if (betOptions[0] == 10) {
				betOptions[0] *= multiplier;
				betOptions[1] *= multiplier;
				betOptions[2] *= multiplier;
				betOptions[3] *= multiplier;
			}
		}

	}

	void sendAccept() {
		// The stored value is appended straight after the question mark, with no parameter name.
		String query = "blackjack/Accept?" + midlet.recordStore.getValue(1);
		midlet.network.enqueue(GameMIDlet.serverUrl + query, 3);
	}

	// Cards are two-digit codes: 0-43 count by rank, 44-47 are aces, 48-51 are twos.
	private final int handValue(String hand) {
		int aces = 0;
		int total = 0;

		// Integer division drops a trailing odd character.
		for (int i = 0; i < hand.length() / 2; ++i) {
			int card = Integer.parseInt(hand.substring(2 * i, 2 * i + 2));
			int points = 0;
			if (0 <= card && card <= 43) {
				// Every four codes share a rank: codes 0-3 score 3, 28-31 score 10, and 40-43 give
				// 13, clamped to 10.
				points = card / 4 + 3;
				if (points >= 10) {
					points = 10;
				}
			} else if (48 <= card && card <= 51) {
				points = 2;
			} else if (44 <= card && card <= 47) {
				points = 11;
				++aces;
			}

			total += points;

			// Each ace first counts 11 and is dropped to 1 while the total is over 21; "444528"
			// gives 11, then 22 becomes 12, then 22 becomes 12 again.
			for (; total > 21 && aces > 0; --aces) {
				total -= 10;
			}
		}

		return total;
	}

	public final void onMessage(byte[] data) {
		// Decoded with the platform default charset; only the server-text branch reads the raw
		// bytes.
		String text = new String(data);
		switch (text.charAt(0)) {
		case 'A':
			break;
		case 'B': {
			int seat = Integer.parseInt(text.substring(1, 2));
			// Splices the six-character slot of that seat; a length of 8 carries a new record,
			// anything else empties it.
			String before = seatRecords.substring(0, seat * 6);
			String after = seatRecords.substring((seat + 1) * 6);
			if (text.length() == 8) {
				seatRecords = before + text.substring(2, 8) + after;
				showNotice("有人进入");
			} else {
				seatRecords = before + "000000" + after;
				showNotice("有人离开");
			}
			break;
		}
		case 'C':
			showNotice("本轮游戏结束");
			resetTable();
			// Character 1 is the outcome, characters 2-5 the amount (for example "0050" is 50),
			// and the rest the new coin total.
			if (text.charAt(1) == '0') {
				message = "你赢" + Integer.parseInt(text.substring(2, 6)) + "币";
			} else if (text.charAt(1) == '1') {
				message = "你输" + Integer.parseInt(text.substring(2, 6)) + "币";
			} else {
				message = "和了，再来一局";
			}

			coins = text.substring(6);
			message = message + "你现在总币:" + text.substring(6);
			break;
		case 'J':
			showNotice("游戏开始玩家下注");
			dealerSeat = Integer.parseInt(text.substring(1, 2));
			// The dealer skips betting and waits in state 10, while others move to state 2.
			if (dealerSeat == mySeat) {
				state = 10;
			} else {
				state = 2;
			}
			break;
		case 'K': {
			int seat = Integer.parseInt(text.substring(1, 2));
			bets[seat] = text.substring(2, 5);
			// (8 + seat - mySeat) % 6 labels each seat one below its screen slot: with mySeat 0,
			// seat 1 is called 3 and sits in slot 4.
			showNotice(String.valueOf((8 + seat - mySeat) % 6) + "号下注：" + bets[seat]);
			break;
		}
		case 'L': {
			// Four characters per seat, two cards each; "AAAA" means that seat gets no hand and
			// its entry is left as is.
			String dealt = text.substring(1, 25);

			for (int i = 0; i < 6; ++i) {
				if (!dealt.substring(4 * i, 4 * i + 4).equals("AAAA")) {
					hands[i] = dealt.substring(4 * i, 4 * i + 4);
					handValues[i] = handValue(hands[i]);
				}
			}

			// States of 10 and up mark the dealer, who is not offered the first-decision menu.
			if (state < 10) {
				state = 5;
			}
			break;
		}
		case 'M':
			showNotice("现在庄家要牌");
			// Players wait in state 8; the dealer moves to 11 to draw.
			if (state < 10) {
				state = 8;
			} else {
				state = 11;
			}
			break;
		case 'N': {
			int seat = Integer.parseInt(text.substring(1, 2));
			hands[seat] += text.substring(2, 4);
			handValues[seat] = handValue(hands[seat]);
			if (seat != mySeat) {
				if (seat == dealerSeat) {
					showNotice("庄家拿牌了");
				} else {
					showNotice(String.valueOf((8 + seat - mySeat) % 6) + "号拿牌了");
				}
				break;
			}
			// Once this player's own hand passes 21 it stands automatically with action 5.
			if (handValues[seat] > 21) {
				sendPost(5, "");
				showNotice("正在停牌");
				state = 7;
			}
			break;
		}
		case 'O': {
			int seat = Integer.parseInt(text.substring(1, 2));
			hands[seat] += text.substring(2, 4);
			handValues[seat] = handValue(hands[seat]);
			// Only other seats are doubled here, since keyPressed already doubled this player's
			// bet when the double was sent.
			if (seat != mySeat) {
				int doubled = 2 * Integer.parseInt(bets[seat]);
				bets[seat] = String.valueOf(doubled);
				showNotice(String.valueOf((8 + seat - mySeat) % 6) + "号加倍了");
			}
			break;
		}
		case 'P': {
			int seat = Integer.parseInt(text.substring(1, 2));
			if (seat != mySeat) {
				if (seat == dealerSeat) {
					showNotice("庄家停牌了");
				} else {
					showNotice(String.valueOf((8 + seat - mySeat) % 6) + "号停牌了");
				}
			}
			break;
		}
		default:
			// Server text message: big-endian UTF-16 after a four-byte header.
			if (text.charAt(1) == 'S') {
				try {
					// Two bytes per character after the four-byte header.
					char[] chars = new char[(data.length - 4) / 2];

					for (int i = 4; i < data.length; i += 2) {
						// Casting a negative byte to char sign-extends it; the shift pushes those
						// bits out and the mask strips them from the low byte. An odd byte count
						// makes data[i + 1] throw, which leaves message unchanged.
						char high = (char) (((char) data[i]) << 8);
						char low = (char) (((char) data[i + 1]) & 255);
						chars[(i - 4) / 2] = (char) (high + low);
					}

					this.message = new String(chars);
				} catch (Exception e) {
				}
			}
			break;
		}

	}

	protected final void showNotify() {
		shown = true;
		// shown is set first so that IdleLoop's loop condition already holds when its thread
		// starts.
		if (idleThread == null) {
			idleThread = new Thread(idleTask);
			idleThread.start();
		}
		// Threads are created only when their field is null, which hideNotify ensures after a
		// hide.
		if (repaintThread == null) {
			repaintThread = new Thread(this);
			repaintThread.start();
		}

	}

	protected final void hideNotify() {
		shown = false;
		idleThread = null;
		// Clearing the field makes run's loop test fail, so the repaint thread ends after its
		// current frame.
		repaintThread = null;
		System.gc();
	}

	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			// With key code -7, state 0 sends action 0 and waits in state 1, state 2 opens the bet
			// choice, and any other state opens the menu.
			if (state == 0) {
				sendPost(0, "");
				state = 1;
			} else if (state == 2) {
				state = 3;
			} else {
				midlet.showScreen(menu);
			}

			return;
		case -6:
		case 8:
			if (state == 3) {
				// The chosen option is stored as this seat's bet text and sent as action 2.
				bets[mySeat] = String.valueOf(betOptions[cursor]);
				sendPost(2, bets[mySeat]);
				state = 4;
			} else if (state == 5) {
				// In the first decision, cursor 0 hits (action 3), 1 doubles (action 4) and 2
				// stands (action 5).
				if (cursor == 0) {
					sendPost(3, "");
					showNotice("正在拿牌");
					state = 6;
				} else if (cursor == 1) {
					sendPost(4, "");
					showNotice("正在加倍");
					// The own bet is doubled here; onMessage's 'O' case skips this seat so it is
					// not doubled twice.
					bets[mySeat] = String.valueOf(2 * Integer.parseInt(bets[mySeat]));
					state = 7;
				} else {
					sendPost(5, "");
					showNotice("正在停牌");
					state = 7;
				}
			} else if (state == 6 || state == 11) {
				// A hit keeps the current state, so the player can keep drawing until standing or
				// busting.
				if (cursor == 0) {
					sendPost(3, "");
					showNotice("正在拿牌");
				} else if (cursor == 1) {
					sendPost(5, "");
					showNotice("正在停牌");
					state = 7;
				}
			}

			// Reset after every confirm, including states where the key did nothing.
			cursor = 0;
			return;
		case -4:
		case Canvas.KEY_NUM8:
			if (state == 3) {
				// Moves one option right and stops at the last one: 3 for four bets, 2 for three
				// actions, 1 for two.
				cursor = (byte) (++cursor > 3 ? 3 : cursor);
			} else if (state == 5) {
				cursor = (byte) (++cursor > 2 ? 2 : cursor);
			} else if (state == 6 || state == 11) {
				cursor = (byte) (++cursor > 1 ? 1 : cursor);
			}

			return;
		case -3:
		case Canvas.KEY_NUM6:
			if (state == 3 || state == 5 || state == 6 || state == 11) {
				// Moves one option left and stops at 0.
				cursor = (byte) (--cursor < 0 ? 0 : cursor);
			}
		}

	}

	public final void sendPost(int action, String value) {
		String query = "blackjack/Post?" + midlet.recordStore.getValue(1);
		// Action digit and value are appended with no separator, so a bet of 50 adds "250".
		query = query + action;
		query = query + value;
		midlet.network.enqueue(GameMIDlet.serverUrl + query, 5);
	}

	public final void sendChat(String text) {
		// The chat text is appended without any encoding.
		String query = "chat?" + midlet.recordStore.getValue(1) + text;
		midlet.network.enqueue(GameMIDlet.serverUrl + query, 4);
	}

	public final void paint(Graphics g) {
		g.setFont(font);
		// Anchor 20 is TOP|LEFT, 3 is HCENTER|VCENTER, 36 is BOTTOM|LEFT and 24 is TOP|RIGHT.
		g.drawImage(images[0], 0, 0, 20);
		g.drawString("桌:", 1, 1, 20);
		g.drawString(tableId, 15, 2, 20);

		for (int i = 0; i < 6; ++i) {
			String seatInfo;
			// Needs seatRecords to hold all six 6-character records.
			if (!(seatInfo = seatRecords.substring(6 * i, 6 * i + 5)).equals("00000")) {
				int avatar = Integer.parseInt(seatRecords.substring(6 * i + 5, 6 * i + 6));
				String position = String.valueOf(seatPositions[(9 + i - mySeat) % 6]);
				int seatX = Integer.parseInt(position.substring(1, 4));
				int seatY = Integer.parseInt(position.substring(4, 7));
				// Avatar digits 1 and 2 pick images[1], and 3 and 4 pick images[2].
				g.drawImage(images[(avatar + 1) / 2], seatX, seatY, 3);
				if (state > 3) {
					// Cards show only once betting is over, spread 7 pixels apart so they overlap.
					String cardPosition = String.valueOf(cardPositions[(9 + i - mySeat) % 6]);
					int cardX = Integer.parseInt(cardPosition.substring(1, 4));
					int cardY = Integer.parseInt(cardPosition.substring(4, 7));
					String hand = hands[i];

					for (int j = 0; j < hand.length() / 2; ++j) {
						int card = Integer.parseInt(hand.substring(2 * j, 2 * j + 2));
						// Other players' first card stays face down unless they bust.
						if (handValues[i] <= 21 && i != mySeat && j == 0) {
							card = CardSprites.MASKED_CARD_ID;
						}

						g.drawImage(cardImages.buildCardImage(card), cardX + 7 * j, cardY, 20);
					}
				}

				// Seat text is shown before betting and bets after, except for the dealer, who
				// places none.
				if (state < 3) {
					g.setColor(0, 255, 255);
					g.drawString(seatInfo.substring(2), seatX - 8, seatY - 8, 36);
				} else if (i != dealerSeat) {
					g.setColor(255, 0, 0);
					g.drawString(bets[i], seatX - 8, seatY - 8, 36);
				}

				// The dealer name and the coin total share the top-right corner, switching at
				// state 2.
				if (state > 1 && i == dealerSeat) {
					g.setColor(0, 0, 0);
					g.drawString("庄:" + seatInfo.substring(2), 128, 0, 24);
				}

				if (state < 2) {
					g.setColor(0, 0, 0);
					g.drawString("游戏币:" + coins, 128, 0, 24);
				}
			}
		}

		if (state == 0) {
			g.setColor(58, 110, 165);
			g.fillRoundRect(97, 109, 31, 19, 12, 12);
			drawLabel("开始", 100, 112, g, 0);
		} else if (state == 1) {
			drawLabel("多人游戏等待玩家开始", 64, 120, g, 1);
		} else if (state == 2) {
			g.setColor(58, 110, 165);
			g.fillRoundRect(97, 109, 31, 19, 12, 12);
			drawLabel("下注", 100, 112, g, 0);
		} else {
			if (state == 3) {
				g.setColor(0, 0, 255);
				// Four 32-pixel ovals whose labels are centered at 16 + 32i; the outline ring
				// marks the cursor.
				for (int i = 0; i < 4; ++i) {
					g.fillArc(i * 32, 112, 32, 16, 0, 360);
				}
				g.setColor(255, 255, 255);
				for (int i = 0; i < 4; ++i) {
					drawLabel(String.valueOf(betOptions[i]), 16 + i * 32, 120, g, 1);
				}
				g.drawArc(cursor * 32, 112, 32, 16, 0, 360);
			} else if (state == 4) {
				drawLabel("等待系统发牌", 64, 120, g, 1);
			} else if (state == 5) {
				g.setColor(0, 0, 255);
				for (int i = 0; i < 3; ++i) {
					g.fillArc(i * 32, 112, 32, 16, 0, 360);
				}
				g.setColor(255, 255, 255);
				drawLabel("拿牌", 16, 120, g, 1);
				drawLabel("加倍", 48, 120, g, 1);
				drawLabel("停牌", 80, 120, g, 1);
				g.drawArc(cursor * 32, 112, 32, 16, 0, 360);
			} else if (state == 6 || state == 11) {
				g.setColor(0, 0, 255);
				for (int i = 0; i < 2; ++i) {
					g.fillArc(i * 32, 112, 32, 16, 0, 360);
				}
				g.setColor(255, 255, 255);
				drawLabel("拿牌", 16, 120, g, 1);
				drawLabel("停牌", 48, 120, g, 1);
				g.drawArc(cursor * 32, 112, 32, 16, 0, 360);
			} else if (state == 7 || state == 10) {
				drawLabel("等待其它玩家要牌", 64, 120, g, 1);
			} else if (state == 8) {
				drawLabel("等待庄家要牌", 64, 120, g, 1);
			}
		}

		// Drawn last so the notice and ticker sit on top of the table.
		drawNotices(g, notice, noticeVisible);
	}

	private final void drawNotices(Graphics g, String text, boolean visible) {
		if (visible) {
			int width = font.stringWidth(text);
			g.setColor(180, 80, 20);
			// The box is four pixels wider than the text and centered near x 63; the black copy
			// one pixel lower-right forms a shadow.
			g.fillRect(61 - width / 2, 40, width + 4, 21);
			g.setColor(0);
			g.drawString(text, 64 - width / 2, 45, 20);
			g.setColor(255, 255, 255);
			g.drawString(text, 63 - width / 2, 44, 20);
			// Counts painted frames, so a notice stays 11 frames, or 31 in slow mode.
			if (slowMode) {
				if (++frameCounter > 30) {
					frameCounter = 0;
					noticeVisible = false;
				}
			} else if (++frameCounter > 10) {
				frameCounter = 0;
				noticeVisible = false;
			}
		}

		// Scrolling ticker at the bottom of the screen.
		if (message != null) {
			drawPanel(g, -4, 108, 136, 20, 1);
			g.setColor(255, 255, 255);
			g.drawString(message, 128 - messageOffset * 12, 111, 20);
			// Text starts at x 128 and moves 12 pixels a frame; a 10-character message is cleared
			// once offset reaches 21, as 252 then exceeds 248.
			if (++messageOffset * 12 > message.length() * 12 + 128) {
				message = null;
				messageOffset = 0;
			}
		}
	}

	public final void sendGameStart(String table, int seat) {
		// Table id, seat and midlet.version follow the stored value with no separators.
		String query = "gameStart?" + midlet.recordStore.getValue(1) + table + seat + midlet.version;
		midlet.network.enqueue(GameMIDlet.serverUrl + query, 2);
		// Same digit-to-multiplier mapping as resetTable, so table "3..." gives options 100, 200,
		// 500 and 800.
		int multiplier = table.charAt(0) - '/';
		if (multiplier == 4) {
			multiplier = 10;
		} else if (multiplier == 3) {
			multiplier = 5;
		}

		// Set from the base options: the options can still hold the last table's scaling, after a
		// reset at that table or an attempt at another.
		betOptions[0] = 10 * multiplier;
		betOptions[1] = 20 * multiplier;
		betOptions[2] = 50 * multiplier;
		betOptions[3] = 80 * multiplier;
	}

	private final void drawLabel(String text, int x, int y, Graphics g, int style) {
		// Style 0 draws at x, y with a shadow down-right; style 1 centers on x, y; any other style
		// draws nothing.
		if (style == 0) {
			g.setColor(0);
			g.drawString(text, x + 1, y + 1, 20);
			g.setColor(255, 255, 255);
			g.drawString(text, x, y, 20);
		}

		if (style == 1) {
			int width = font.stringWidth(text);
			int height = font.getHeight();
			g.setColor(0);
			g.drawString(text, x - width / 2, y - height / 2, 20);
			g.setColor(255, 255, 255);
			g.drawString(text, x - 1 - width / 2, y - 1 - height / 2, 20);
		}

	}

	/**
	 * An implicit list whose single OK command serves both the list and the chat box, told apart
	 * by the displayable.
	 */
	final class GameMenu extends List implements CommandListener {
		private TextBox chatBox;
		private Command okCommand;
		private final BlackjackCanvas canvas;

		GameMenu() {
			super("菜单", List.IMPLICIT);
			this.canvas = BlackjackCanvas.this;
			this.append("聊天", null);
			this.append("返回", null);
			this.append("重选玩家", null);
			this.append("退出游戏", null);
			this.okCommand = new Command("确定", Command.OK, 1);
			this.addCommand(this.okCommand);
			this.setCommandListener(this);
		}

		public final void commandAction(Command command, Displayable displayable) {
			if (displayable == this && command == this.okCommand) {
				// Chooses the branch by the selected item's text.
				String selected = this.getString(this.getSelectedIndex());
				if (selected.equals("聊天")) {
					// A fresh box, limited to 100 characters, is built on each chat request.
					this.chatBox = new TextBox("想说的话", "", 100, TextField.ANY);
					this.chatBox.addCommand(this.okCommand);
					this.chatBox.setCommandListener(this);
					this.canvas.midlet.showScreen(this.chatBox);
				} else if (selected.equals("返回")) {
					this.canvas.midlet.showScreen(this.canvas.midlet.tableCanvas);
				} else if (selected.equals("重选玩家")) {
					// Action 1 is sent before the table is reset and setup restarts.
					this.canvas.sendPost(1, "");
					this.canvas.resetTable();
					this.canvas.midlet.responseScreen.sendGameInit(true);
				} else {
					this.canvas.sendPost(1, "");
					this.canvas.midlet.quit();
				}
				return;
			}
			// Sends the typed text and returns to midlet.tableCanvas.
			if (displayable == this.chatBox && command == this.okCommand) {
				this.canvas.sendChat(this.chatBox.getString());
				this.canvas.midlet.showScreen(this.canvas.midlet.tableCanvas);
			}

		}
	}
}
