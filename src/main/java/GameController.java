/*
 * Keeps the display and menu screen it is given; start() makes that menu the current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 游戏控制: starts the game on the main menu.
 */
public final class GameController {

	private Display display;
	private Displayable menu;

	public GameController(Display display, Displayable menu) {
		this.display = display;
		this.menu = menu;
	}

	public final void start() {
		display.setCurrent(menu);
	}
}
