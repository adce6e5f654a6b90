/*
 * Full-screen seat-selection lobby. A 45-character layout string from joinSeat is drawn as four
 * desks of six seats, and the keys move a cursor over the 24 seat cells. The left soft key opens
 * SeatMenu, whose sit-down choice turns the cursor into a table and seat id, marks the canvas
 * waiting and asks tableCanvas to start. handleMessage then either records a refusal in status,
 * which paint shows until a helper thread re-requests the layout two seconds later, or splices the
 * player into the reply's seat records and switches to tableCanvas. The cursor, status and layout
 * are shared by the key, paint and thread paths.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class GameCanvas extends FullCanvas implements Runnable {
	
	/**
	 * Indexed by (digit + 1) / 2 in paint, so seat digits 0, 1-2 and 3-4 pick the first, second
	 * and third image.
	 */
	private Image seatImages[];
	
	private Image womanImage;//妇女的形象
	private Image deskImage;//桌子图片
	private Image backgroundImage;
	private Image handImage;//手形的图片
	
	
	private Font font;
	private SeatMenu menu;
	
	/**
	 * Set by a sit-down choice and cleared by joinSeat or an accepted reply in handleMessage;
	 * while it is set, paint shows the status message and run may re-request the layout.
	 */
	private boolean waiting;
	/**
	 * Keys are ignored unless this is set; joinSeat sets it and a sit-down choice clears it.
	 */
	private boolean inGame;
	private boolean showMessage;//控制信息的打印
	
	
	/**
	 * Holds characters 0-3 of the chosen table's block, later passed on as tableId, or the
	 * five-character reply of a too-few-coins refusal.
	 */
	private String coins = "0";
	/**
	 * Layout string; paint draws the tables only when it is exactly 45 characters long.
	 */
	private String serverData = "";
	private String message = "";
	
	private GameMIDlet midlet;
	private String seatText = "0";
	/**
	 * paint also maps 3 to a table already started and 4 to too few coins; being static, it is
	 * shared by every instance.
	 */
	private static byte status;//记录入座状态 0 默认 1 入座ing  2 此座有人 
	
	
	
	/**
	 * With rowY below, the pixel centres of the 6 columns and 8 rows of cellMask; seat images and
	 * the cursor are drawn there.
	 */
	private static final byte columnX[] = { 10, 32, 54, 74, 96, 118 };//列坐标
	private static final byte rowY[] = { 8, 21, 43, 56, 72, 85, 107, 120 };//行坐标
	/**
	 * Cursor cell in cellMask; static, so it keeps its place between screens and instances.
	 */
	private static byte cursorRow;
	private static byte cursorCol;
	
	
	/**
	 * 8 rows by 6 columns, where 1 marks a seat. Its 24 ones, in row-major order, are the indexes
	 * into seatDigits in paint.
	 */
	private static final byte cellMask[][] = { { 0, 1, 0, 0, 1, 0 }, 
		{ 1, 0, 1, 1, 0, 1 },
		{ 1, 0, 1, 1, 0, 1 }, { 0, 1, 0, 0, 1, 0 }, { 0, 1, 0, 0, 1, 0 },
		{ 1, 0, 1, 1, 0, 1 }, { 1, 0, 1, 1, 0, 1 }, { 0, 1, 0, 0, 1, 0 } };


	public GameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
		// Registers this canvas as the screen that sendGameInit shows while the server answers.
		this.midlet.responseScreen = this;				
		// Starts on cell (0,1), the top seat of the upper-left table.
		cursorCol = 1;
		cursorRow = 0;
		this.showMessage = false;
		this.inGame = false;
		this.waiting = false;
		try {
			this.seatImages = new Image[3];
			this.handImage = Image.createImage("/images/hand.png");
			this.deskImage = Image.createImage("/images/desk.png");
			
			this.seatImages[0] = Image.createImage("/images/pep.png");
			this.seatImages[1] = Image.createImage("/images/boy.png");
			this.seatImages[2] = Image.createImage("/images/girl.png");
			
			this.womanImage = Image.createImage("/images/mrs.png");
			this.backgroundImage = Image.createImage("/images/bg.png");
			
			menu = new SeatMenu();
		} catch (IOException exception) { 
		}
	}

	
	/*
	 * 模拟入座时的响应
	 * 控制光标的移动
	 */
	protected final void keyPressed(int keyCode) {
		// 操作控制
		if (!inGame)
			return;

		// Each direction moves one cell and clamps at the grid edge. If that cell is not a seat,
		// it steps once across (columns for up and down, rows for left and right); if that leaves
		// the grid or is still not a seat, it steps two the other way. Example: up from (1,3)
		// reaches (0,3), not a seat; column 2 is not one either, so the cursor ends at (0,4).
		switch (keyCode) {
		case -1://上方向键
		case Canvas.KEY_NUM2:
			if (--cursorRow < 0) {
				cursorRow = 0;//考虑横向碰边
			}
			if (cellMask[cursorRow][cursorCol] != 1) {
				// At column 0 the decrement gives -1, and the two increments then leave column 1.
				if (--cursorCol < 0) {//考虑纵向碰边
					cursorCol++;
					cursorCol++;
				} else if (cellMask[cursorRow][cursorCol] != 1) {//考虑碰到别的桌子
					cursorCol++;
					cursorCol++;
				}
			}
			break;
		case -3://左方向键
		case Canvas.KEY_NUM4:
			if (--cursorCol < 0){
				cursorCol = 0;//考虑横向碰边
			}
			if (cellMask[cursorRow][cursorCol] != 1){
				if (--cursorRow < 0){//考虑纵向碰边
					cursorRow++;
					cursorRow++;
				}else if (cellMask[cursorRow][cursorCol] != 1){//考虑碰到别的桌子
					cursorRow++;
					cursorRow++;
				}
			}
			break;
		case -2://下方向键
		case Canvas.KEY_NUM8:
			if (++cursorRow > 7){
				cursorRow = 7;//考虑横向碰边
			}
			if (cellMask[cursorRow][cursorCol] != 1) {
				if (--cursorCol < 0){//考虑纵向碰边
					cursorCol++;
					cursorCol++;
				}else if (cellMask[cursorRow][cursorCol] != 1){//考虑碰到别的桌子
					cursorCol++;
					cursorCol++;
				}
			}
			break;
		case -4://右方向键
		case Canvas.KEY_NUM6:
			if (++cursorCol > 5){
				cursorCol = 5;//考虑横向碰边
			}
			if (cellMask[cursorRow][cursorCol] != 1) {
				if (--cursorRow < 0){//考虑纵向碰边
					cursorRow++;
					cursorRow++;
				}else if (cellMask[cursorRow][cursorCol] != 1) {//考虑碰到别的桌子
					cursorRow++;
					cursorRow++;
				}
			}
			break;
		case -6://左软键
		case 8:
		   midlet.showScreen(menu);
			break;
		
		}
		// serviceRepaints makes the move visible before the method returns.
		repaint();
		serviceRepaints();	
	}


	protected final void paint(Graphics g) {
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);//画背景图片
		// Layout: five leading characters, then four 10-character table blocks from offset 5. In
		// each block, characters 1-3 are drawn on the desk and 4-9 are the six seat digits.
		if ((serverData.compareTo("") != 0)
				&& (serverData.length() == 45)) {
			String block = "";
			g.setColor(255, 255, 255);
			byte seatDigits[] = new byte[24];
			int x, y, n, flag;
			for (byte j = 0; j < 4; j++) {
				
				block = serverData.substring(j * 10 + 5, j * 10 + 15);
				// Tables 2 and 3 are the lower pair, 12 seats later in row-major order. Tables 1
				// and 3 are the right pair, 2 seats later in the four-seat rows; flag takes one
				// off that shift for the top and bottom seats, because those rows hold only two
				// seats.
				byte rowOffset = (byte) ((j > 1) ? 12 : 0);// 横纵间隔
				byte columnOffset = (byte) ((j % 2 == 1) ? 2 : 0);
				flag = (columnOffset == 2) ? 1 : 0;
				// Desk centres are at 32 or 96 on each axis, so table 0 is upper left and table 3
				// lower right.
				y = (j / 2 == 0) ? 32 : 96;
				x = (j % 2 == 0) ? 32 : 96;
				// Digits go into seatDigits in seat order top, upper left, lower left, bottom, lower
				// right, upper right. For j=1 they land at indexes 1, 4, 8, 11, 9 and 5.
				seatDigits[columnOffset + rowOffset + 0 - flag] = (byte) Integer.parseInt(block.substring(4,5));
				seatDigits[columnOffset + rowOffset + 2] = (byte) Integer.parseInt(block.substring(5,6));
				seatDigits[columnOffset + rowOffset + 6] = (byte) Integer.parseInt(block.substring(6,7));
				seatDigits[rowOffset + 10 + columnOffset - flag] = (byte) Integer.parseInt(block.substring(7,8));
				seatDigits[rowOffset + 7 + columnOffset] = (byte) Integer.parseInt(block.substring(8,9));
				seatDigits[rowOffset + 3 + columnOffset] = (byte) Integer.parseInt(block.substring(9,10));
				g.drawImage(deskImage, x, y, Graphics.VCENTER | Graphics.HCENTER);//画桌子
				g.drawString(block.substring(1,4), x - 10, y - 9, Graphics.TOP | Graphics.LEFT);
			}
			// flag is reused as the running seat index, which follows the row-major order of the
			// ones in cellMask.
			flag = 0;
			int row, col;

			for (row = 0; row < 8; row++) {
				for (col = 0; col < 6; col++) {
					if (cellMask[row][col] == 1) {
						x = columnX[col];
						y = rowY[row];
						g.drawImage(seatImages[(seatDigits[flag] + 1) / 2], x,y,Graphics.VCENTER | Graphics.HCENTER);//画人物
						// Digits 2 and 4 also draw the hand 12 pixels toward the desk: right for
						// columns 0 and 3, left for 2 and 5, down for rows 0 and 4, up for rows 3
						// and 7.
						if (seatDigits[flag] == 2 || seatDigits[flag] == 4) {
							n = 12;
							if ((col == 0) || (col == 3))
								x += n;
							if ((col == 2) || (col == 5))
								x -= n;
							if ((row == 0) || (row == 4))
								y += n;
							if ((row == 3) || (row == 7))
								y -= n;
							g.drawImage(handImage, x, y, Graphics.VCENTER | Graphics.HCENTER);//画手势	
						}
						flag++;
					}
				}
			}
			// The cursor is a 10-pixel square with white top and left edges and black bottom and
			// right edges.
			x = columnX[cursorCol];
			y = rowY[cursorRow];// 绘制光标
			g.setColor(255, 255, 255);
			g.drawLine(x - 5, y - 5, x - 5, y + 5);
			g.drawLine(x - 5, y - 5, x + 5, y - 5);
			g.setColor(0, 0, 0);
			g.drawLine(x - 5, y + 5, x + 5, y + 5);
			g.drawLine(x + 5, y - 5, x + 5, y + 5);
			g.drawImage(womanImage, 5, 123, Graphics.VCENTER | Graphics.HCENTER);//画女人
			
			//获取状态的显示
			if(waiting){
				// While waiting, status 1 to 4 picks the message; any other value leaves the
				// previous message in place.
				if(status == 1)
					showMessage("正在连接服务器.....");
				else if(status == 2)
					showMessage("此座位有人了");
				else if(status == 3)
					showMessage("此桌已经开始了");
				else if(status == 4) 
					showMessage("游戏币:" + coins + "太少不能进该级别");
			}
			drawMessage(g, message, showMessage);
		}
		else{
			// Without a 45-character layout, only the connecting message is drawn.
			showMessage("正在连接服务器.....");
			drawMessage(g, message, showMessage);
			return;
		}
		
	}
	
	/**
	 * Replies "90" and "91", and any five-character reply, only set status (and coins for the
	 * last) and leave waiting set, so the next paint shows the message. Any other reply counts as
	 * acceptance and must be at least 35 characters long: its first five characters go to
	 * tableCanvas.coins and characters 5-34 are the other seats.
	 */
	public final void handleMessage(String msg) {
		if (msg.equals("90")) {
			// 此座位有人
			status = 2;
			return;
		} else if (msg.equals("91")) {
			// 试图进入一张已经开始了的桌子
			status = 3;
			return;
		}else if (msg.length() == 5) {
			// 此时表明入座后的游戏币少于规定级别的游戏币
			this.coins = msg;
			status = 4;
			return;
		} 
		// Clearing waiting stops run from re-requesting the layout.
		waiting = false;
		// 保存游戏桌号、游戏币、座位号
		midlet.tableCanvas.tableId = coins;
		midlet.tableCanvas.mySeat = Integer.parseInt(seatText);
		midlet.tableCanvas.coins = msg.substring(0, 5);
		
		// 把自己的信息插入座位数据
		String seats = msg.substring(5, 35);
		// Record 3 holds 0 or 1 from the gender list, which gives 1 or 3 here.
		int seatDigit = Integer.parseInt(midlet.recordStore.getValue(3)) * 2 + 1;
		// Characters 5-34 hold six-character seat entries. The player's own entry, the five
		// characters of record 1 plus seatDigit, is spliced in at slot mySeat. With mySeat 2, that
		// gives 12 characters, then the own entry, then 18: 36 in all.
		String before = seats.substring(0, 6 * midlet.tableCanvas.mySeat);
		String after = seats.substring(6 * midlet.tableCanvas.mySeat);
		midlet.tableCanvas.seatRecords = before +midlet.recordStore.getValue(1) + seatDigit + after;

		midlet.showScreen(midlet.tableCanvas);
		
	}

	/*
	 * 画消息提示语
	 * @param g
	 * @param msg 消息
	 * @param show //显示与否开关
	 */
	private final void drawMessage(Graphics g, String msg, boolean show) {
		// Each paint with the flag set starts a new thread running run, which clears the flag and
		// repaints after two seconds.
		if (!show) {
			return;
		} else {
			Thread thread = new Thread(this);
			thread.start();//此线程产生的目的是对返回消息的停顿
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int msgLen = font.stringWidth(msg);
		g.setColor(180, 80, 20);
		// For a text width w, the box spans 61 - w/2 to 65 + w/2 and is centred on x 63; with w 40
		// it runs from 41 to 85. The text is drawn black one pixel right and down, then white, for
		// a shadow.
		g.fillRect(61 - msgLen / 2, 40, msgLen + 4, 21);
		g.setFont(font);
		g.setColor(0);
		g.drawString(msg, 64 - msgLen / 2, 45, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.drawString(msg, 63 - msgLen / 2, 44, Graphics.TOP | Graphics.LEFT);
	}

	
	/*
	 * 欺骗人机交互 给玩家一种等待
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// The flag is cleared at once, but while waiting is set, paint sets it again through
		// showMessage.
		showMessage = false;//设置显示开关
		try {
			// After "seat taken", "table started" or "too few coins" has shown for 2 s, the layout
			// is requested again without clearing serverData, so the old tables stay drawn. The
			// message is the one painted when this thread started.
			boolean refused = !message.equals("正在连接服务器.....");
			Thread.sleep(2000L);
			if(refused && waiting){
				sendGameInit(false);
			}
				
		} catch (Exception _ex) {
		}
		repaint();
		serviceRepaints();
		System.gc();
	}

	
	/*
	 * 显示信息
	 * @param msg 显示的消息
	 */
	private final void showMessage(String msg) {
		this.showMessage = true;
		this.message = msg;
	}
	
	/*
	 * 发送游戏的初始化指令
	 */
	public final void sendGameInit(boolean flag) {
		// Dropping the controller reference lets it be collected before the new request.
		if(midlet.controller!=null){
			midlet.controller = null;
			System.gc();
		}
		// The fields go in this order: client version, record 1, record 3 (gender), record 2
		// (level), version. Record 1 is the five characters saved by joinSeat.
		String message = ("gameInit?" + GameMIDlet.clientVersion
				+ midlet.recordStore.getValue(1)
				+ midlet.recordStore.getValue(3) 
				+ midlet.recordStore.getValue(2) 
				+ midlet.version);
		midlet.network.enqueue(GameMIDlet.serverUrl + message, 1);
		// true clears the layout, so paint shows the connecting message until joinSeat; false, as
		// used by run after a refusal, keeps the old tables on screen.
		this.serverData = flag ? "" : serverData;
		midlet.showScreen(midlet.responseScreen);
		
	}
	/*
	 * 加入桌子
	 * @param msg
	 */
	public final void joinSeat(String msg){
		this.serverData = msg;
		this.inGame = true;
		this.waiting = false;
		// The first five characters are kept as record 1, which sendGameInit sends and
		// handleMessage splices in as the player's own seat entry.
		midlet.recordStore.setValue((byte) 1, this.serverData.substring(0,5));
	}

	/**
	 * Soft-key menu over the lobby: sit down, go back to the lobby, or go to the main menu. Items
	 * are matched by their labels.
	 */
	final class SeatMenu extends List implements CommandListener {
		
		
		private Command okCommand;
		SeatMenu() {
			super("", Choice.IMPLICIT);
			this.append("入座", null);
			this.append("返回", null);
			this.append("回菜单", null);
			okCommand = new Command("确定", Command.OK, 1);
			this.addCommand(okCommand);
			this.setCommandListener(this);
		}

		public final void commandAction(Command command, Displayable screen) {
			// Both the OK command and an implicit select arrive here; the selected label decides
			// the action.
			String click = this.getString(this.getSelectedIndex());
			if (click.equals("入座")) {
				int position;
				byte col;//列
				byte row;//行
				// tableCanvas is created on first use so that sendGameStart has a target.
				if (midlet.tableCanvas == null) {
					midlet.tableCanvas = new BlackjackCanvas(midlet);
					System.gc();
				}
				waiting = true;
				status = 1;
				// Cursor keys stay ignored until the next joinSeat.
				inGame = false;
				midlet.showScreen(midlet.responseScreen);
				// Rows 0-3 are the upper tables and columns 3-5 the right ones, which gives 0
				// upper left, 1 upper right, 2 lower left and 3 lower right.
				position = cursorRow < 4 ? (cursorCol > 2 ? 1 : 0)
						: (cursorCol > 2 ? 3 : 2);//所选桌子 0 1 2 3
				col = (byte) ((cursorCol > 2) ? cursorCol - 3
						: cursorCol);
				row = (byte) ((cursorRow > 3) ? (cursorRow - 4)
						: cursorRow);
				// Seat id 0-5 follows the layout digit order. For example, cursor (2,5) gives col
				// 2 and row 2, so 4, lower right.
				byte seatId =  (byte) ((col > 1) ? (2 * col + (row % 2))
						: row);
				// Characters 0-3 of the chosen table's block; handleMessage later passes them on
				// as tableId.
				coins = serverData.substring(
						position * 10 + 5, position * 10 + 9);
				seatText = "" + seatId;
				midlet.tableCanvas.sendGameStart(coins,seatId);
				
			} else if (click.equals("回菜单")) {
				midlet.showMainMenu();
			} else {
				midlet.showScreen(midlet.responseScreen);
			}
		}
	}
	
}
