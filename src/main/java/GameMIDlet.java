/*
 * Entry point that wires the game together. startApp takes the Display and lets the Server-URL
 * application property replace serverUrl. initGame then creates the request thread, record store,
 * main menu and controller in that order, and the controller starts only if none of them threw.
 * Other objects reach each other through the public fields; for example, the request thread calls
 * responseScreen and tableCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  public Display display;
  public GameController controller;
  public GameCanvas responseScreen;
  public MainMenu mainMenu;

  public NetworkThread network;
  public BlackjackCanvas tableCanvas;
  public GameRecordStore recordStore;
  public boolean initFailed;
  public String version = "60";

  public static String serverUrl = "http://203.0.113.79:7777/";
  public static String clientVersion = "101";

  public final void pauseApp()
  {

  }

  public final void destroyApp(boolean unconditional)
  {

  }

  public final void startApp()
  {
    // A resume after pauseApp finds the game and its request thread running: nothing to redo.
    if (network != null)
      return;
    display = Display.getDisplay(this);
    // The JAD attribute Server-URL, when set, points the game at another server.
    if (getAppProperty("Server-URL") != null)
      serverUrl = getAppProperty("Server-URL");
    this.initGame();

    if(!initFailed)
      controller.start();
  }

  private final void initGame()
  {
    initFailed = false;

    try
    {
      System.gc();
      network = new NetworkThread(this);
      recordStore = new GameRecordStore("wapxfblackjack");
      mainMenu = new MainMenu(this);

      controller = new GameController(display, mainMenu);
    }
    catch (Exception e)
    {
      // Any exception here leaves initFailed set, so startApp skips controller.start.
      initFailed = true;
    }
 }

  public final void quit()
  {
    notifyDestroyed();
  }

  public final void showMainMenu()
  {
    display.setCurrent(mainMenu);
  }

  public final void showScreen(Displayable screen)
  {
    display.setCurrent(screen);
  }
}
