/*
 * Drives the main menu by item index: 1 the level list, 2 the gender list, 3 and 4 the rules and
 * version forms, 5 exit. Each list opens on the stored choice; selecting an item saves it to the
 * record store, while back leaves the record unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and the screens it opens. */
public class MainMenuTest extends GameHarness {

	@Test
	public void levelListOpensOnTheSavedLevelAndSavesTheChoice() throws Exception {
		GameMIDlet midlet = start("memory");
		MainMenu menu = midlet.mainMenu;
		select(menu, 1);
		shows(menu.levelList);
		assertEquals(0, menu.levelList.getSelectedIndex());
		select(menu.levelList, 3);
		assertEquals("3", midlet.recordStore.getValue(2));
		shows(menu);

		select(menu, 1);
		assertEquals(3, menu.levelList.getSelectedIndex());
		menu.levelList.setSelectedIndex(1, true);
		display().commandAction(menu.backCommand, menu.levelList);
		assertEquals("3", midlet.recordStore.getValue(2));
		shows(menu);
	}

	@Test
	public void genderListOpensOnTheSavedGenderAndSavesTheChoice() throws Exception {
		GameMIDlet midlet = start("memory");
		MainMenu menu = midlet.mainMenu;
		select(menu, 2);
		assertEquals(0, menu.genderList.getSelectedIndex());
		menu.genderList.setSelectedIndex(1, true);
		display().commandAction(menu.okCommand, menu.genderList);
		assertEquals("1", midlet.recordStore.getValue(3));

		select(menu, 2);
		assertEquals(1, menu.genderList.getSelectedIndex());
		menu.genderList.setSelectedIndex(0, true);
		display().commandAction(menu.backCommand, menu.genderList);
		assertEquals("1", midlet.recordStore.getValue(3));
	}

	@Test
	public void rulesAndVersionScreensGoBackToTheMenu() throws Exception {
		MainMenu menu = start("memory").mainMenu;
		Form[] screens = { menu.rulesForm, menu.versionForm };
		for (int i = 0; i < screens.length; i++) {
			select(menu, 3 + i);
			shows(screens[i]);
			display().commandAction(menu.backCommand, screens[i]);
			shows(menu);
		}
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		GameMIDlet midlet = start("memory");
		select(midlet.mainMenu, 5);
		// After exit the bridge's current MIDlet is no longer this one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	/** A resume after a pause keeps the screen and the one request thread. */
	@Test
	public void resumeKeepsTheScreenAndTheRequestThread() throws Exception {
		GameMIDlet midlet = start("memory");
		NetworkThread network = midlet.network;
		select(midlet.mainMenu, 1);
		shows(midlet.mainMenu.levelList);
		// pauseApp then startApp on the same MIDlet; flush lets any screen change queued by
		// startApp happen before the checks.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		flush();
		assertSame(network, midlet.network);
		assertSame(midlet.mainMenu.levelList, display().getCurrent());
	}

	@Test
	public void levelAndGenderOutlastARestart() throws Exception {
		GameMIDlet midlet = start("file");
		// File records may hold values from earlier runs, so new ones are derived from them: level
		// 3 gives (3 + 1) % 4 = 0 and gender 1 gives 1 − 1 = 0, always differing from what was
		// stored.
		String level = String.valueOf((Integer.parseInt(midlet.recordStore.getValue(2)) + 1) % 4);
		String gender = String.valueOf(1 - Integer.parseInt(midlet.recordStore.getValue(3)));
		select(midlet.mainMenu, 1);
		select(midlet.mainMenu.levelList, Integer.parseInt(level));
		select(midlet.mainMenu, 2);
		select(midlet.mainMenu.genderList, Integer.parseInt(gender));
		// Exit before restarting, so the next Headless run starts the MIDlet afresh on the same
		// file store.
		select(midlet.mainMenu, 5);

		midlet = restart("file");
		assertEquals(level, midlet.recordStore.getValue(2));
		assertEquals(gender, midlet.recordStore.getValue(3));
	}
}
