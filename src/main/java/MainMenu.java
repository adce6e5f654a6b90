/*
 * Main menu of six icon entries, plus the version and rules forms and the gender and level lists,
 * all of which it builds and listens to itself. A single commandAction tells the screens apart:
 * main-menu picks open a sub-screen, start the lobby through gameCanvas.sendGameInit(true), or
 * quit. Gender and level picks are stored as records 3 and 2 and return to the menu. Those
 * records, 0-1 and 0-3, are read back to preselect the lists and are sent by GameCanvas in its
 * gameInit request.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class MainMenu extends List implements CommandListener {
	

	
	public Form versionForm;//版本信息界面
	public Form rulesForm;//游戏规则界面
	public List genderList;//性别选择界面
	public List levelList;//级别选择界面
	
	public Command okCommand;//确定键
	public Command backCommand;	//返回键
	
	public Image startIcon;//开始游戏图标
	public Image levelIcon;//游戏级别图标
	public Image genderIcon;//性别选择图标
	public Image rulesIcon;//游戏规则图标
	public Image versionIcon;//游戏版本图标
	public Image exitIcon;//退出游戏图标
	
	public GameMIDlet midlet;
	


	/**
	 * Built by the constructor; building it registers it as the midlet's response screen.
	 */
	public GameCanvas gameCanvas;


	/*
	 * 构造函数
	 * @param   midlet 主应用程序
	 * @throws IOException 
	 */
	public MainMenu(GameMIDlet midlet) throws IOException {
		super("21点", Choice.IMPLICIT);	
		this.midlet = midlet;
		this.gameCanvas = new GameCanvas(midlet);		
		StringItem versionInfo = new StringItem(null,"网络21点," +
				"示例科技开发,详情请登陆www.game.example");
		StringItem gameRules = new StringItem(null,"游戏规则,"+
				"游戏开始先由庄家的顺时针下一家开始发牌，闲家每人两张明牌，庄家第一张明牌，第二张暗牌。"+
				"闲家分别与庄家对抗。发牌后，闲家先要牌力争使自己接近21点且不“爆牌”，即“不超过21点”，"+
				"闲家选择完毕后，轮到庄家按照规则要牌，庄家结束选择后按照双方的牌点是否接近21点判断输赢");
		
		okCommand = new Command("确定", Command.OK, 1);
		backCommand = new Command("返回",Command.BACK,1);
		//获取图标
		startIcon = loadIcon(0, 0, 12, 12, "icons.png");
		levelIcon = loadIcon(12, 0, 12, 12, "icons.png");
		genderIcon = loadIcon(72, 0, 12, 12, "icons.png");
		rulesIcon = loadIcon(96, 0, 12, 12, "icons.png");
		versionIcon = loadIcon(48, 0, 12, 12, "icons.png");
		exitIcon = loadIcon(36, 0, 12, 12, "icons.png");
		
		// These labels also serve as keys, because commandAction compares these strings; a renamed
		// entry must be renamed there too.
		this.append("开始游戏", startIcon);
		this.append("游戏级别", levelIcon);
		this.append("选择性别", genderIcon);
		this.append("游戏规则", rulesIcon);
		this.append("游戏版本", versionIcon); 
		this.append("退出游戏",exitIcon);
		
		this.addCommand(okCommand);
		this.setCommandListener(this);
		
		
		// Both forms carry only Back, which reaches the final branch of commandAction.
		versionForm = new Form("游戏版本");
		versionForm.append(versionInfo);
		versionForm.setCommandListener(this);
		versionForm.addCommand(backCommand);
		
		
		rulesForm = new Form("游戏指导");
		rulesForm.append(gameRules);
		rulesForm.addCommand(backCommand);
		rulesForm.setCommandListener(this);
		
	
		
		genderList = new List("请选择性别",Choice.IMPLICIT);
		genderList.append("男",null);
		genderList.append("女",null);
		genderList.addCommand(okCommand);
		genderList.addCommand(backCommand);
		genderList.setCommandListener(this);
		
		levelList = new List("选择级别",Choice.IMPLICIT);
		levelList.append("初级",null);
		levelList.append("中级",null);
		levelList.append("高级",null);
		levelList.append("专业",null);
		levelList.addCommand(okCommand);
		levelList.addCommand(backCommand);
		levelList.setCommandListener(this);
	}

	/*
	 * 加载图标
	 * @param x 图标在图片中的横坐标
	 * @param y 图标在图片中的纵坐标
	 * @param width 图标的显示长度
	 * @param height 图标显示的高度
	 * @param name 图片的名字
	 * @return Image 返回的图标的实例
	 * @throws IOException
	 */
	
	public static final Image loadIcon(int x, int y, int width, int height, String name)
			throws IOException {								
		Image iconImage;
		// The whole file is reloaded on every call, so the constructor loads icons.png six times.
		Image fileImage = Image.createImage("/images/" + name);
		iconImage =  Image.createImage(width, height);
		Graphics g = iconImage.getGraphics();
		// Drawing at (-x, -y) puts the source region starting at (x, y) at the blank image's
		// origin, and the rest falls outside; for x 12, source columns 12-23 are kept.
		g.drawImage(fileImage, -x, -y, Graphics.TOP | Graphics.LEFT);
		// createImage(Image) returns an immutable copy of the mutable drawing surface.
		return  Image.createImage(iconImage);
	}

	
	
	
	public final void commandAction(Command command, Displayable screen) {
		// Screens are told apart by reference, so each sub-screen needs this object as its
		// listener.
		if(screen == this){//主菜单
			if ( (command == List.SELECT_COMMAND) || (command == okCommand)) {
				String selected = getString(getSelectedIndex());
				if (selected.equals("开始游戏")) {
					gameCanvas.sendGameInit(true);//发送开始游戏的指令
				}else if (selected.equals("游戏级别")) {
					// Record 2 must parse to 0-3 to be a valid index into the four levels, and
					// record 3 likewise to 0-1.
					int level = Integer.parseInt(midlet.recordStore.getValue(2));
					levelList.setSelectedIndex(level, true);
					midlet.showScreen(levelList);
				}else if (selected.equals("选择性别")) {
					int sex = Integer.parseInt(midlet.recordStore.getValue(3));
					genderList.setSelectedIndex(sex, true);
					midlet.showScreen(genderList);
				}else if (selected.equals("游戏规则")) {
					midlet.showScreen(rulesForm);
				}else if (selected.equals("游戏版本")) {
					midlet.showScreen(versionForm);
				}else if (selected.equals("退出游戏")) {
					midlet.quit();
				}
			}
		}else if ((screen == genderList) && ((command == List.SELECT_COMMAND) || (command == okCommand))) {
			int selectedIndex = genderList.getSelectedIndex();
			String str = genderList.getString(selectedIndex);//获取选择的字符串
			
			// The first gender is saved as 0 and the second as 1, which GameCanvas turns into seat
			// digit 1 or 3.
			if (str.equals("男")) {
				midlet.recordStore.setValue((byte) 3, "0");
			} else if (str.equals("女")) {
				midlet.recordStore.setValue((byte) 3, "1");
			}
			midlet.showMainMenu();
		}else if ((screen == levelList) && ((command == List.SELECT_COMMAND) || (command == okCommand))) {
			int selectedIndex = levelList.getSelectedIndex();
			String str = levelList.getString(selectedIndex);
			
			// Levels map to 0-3 in list order, the same index that is used to preselect the list.
			if (str.equals("初级"))
				midlet.recordStore.setValue((byte) 2, "0");
			else if (str.equals("中级"))
				midlet.recordStore.setValue((byte) 2, "1");
			else if (str.equals("高级"))
				midlet.recordStore.setValue((byte) 2, "2");
			else if (str.equals("专业")) {
				midlet.recordStore.setValue((byte) 2, "3");
			}
			midlet.showMainMenu();
		}else {
			// Any other command, Back included, returns to the main menu without saving.
			midlet.showMainMenu();
		}
	}
}
